/*
 * Tests ServiceBean.request against an in-memory Tuxedo domain bound in a Jetty JNDI context,
 * creating each bean the way ServiceExample.create does from the deployment descriptor. Before
 * each test, ServiceConfig is reloaded with force from the file named by SERVICE_CONFIG_FILE, and
 * the Domain of this test instance is rebound under the factory name. The tests fix the request
 * buffer as user function and data joined by the data delimiter. They also fix the reply as a
 * message count, four fields per message (catalog, number, module, text), then the body, plus the
 * error codes for bad replies and the release of connections.
 */
package com.sylarix.smc.wtc;

import static org.junit.Assert.*;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sylarix.smc.ServiceConfig;
import com.sylarix.utility.SysConst;
import com.sylarix.utility.error.UserException;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TypedString;

public class ServiceBeanTest
{
    /**
     * The Tuxedo domain of these tests: keeps what each call sends and answers with the set reply.
     */
    static class Domain implements TuxedoConnectionFactory, TuxedoConnection
    {
        /**
         * reply is what the next tpcall answers, and null makes it throw; service and buffer
         * record the last call.
         */
        String reply, service, buffer;
        /**
         * Rises on each connection handed out and falls on each tpterm, so 0 means every
         * connection taken was terminated.
         */
        int open;

        public TuxedoConnection getTuxedoConnection()
        {
            open++;
            return this;
        }

        public Reply tpcall(String service, TypedString data, int flags)
        {
            this.service = service;
            this.buffer = data.toString();
            if(reply == null) throw new IllegalStateException("service failed");
            return new Reply(new TypedString(reply));
        }

        public void tpterm()
        {
            open--;
        }
    }

    private Domain domain = new Domain();

    @BeforeClass
    public static void naming()
    {
        // Jetty's in-memory naming lets tests bind and unbind the factory under the name the bean
        // looks up.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
    }

    @Before
    public void setUp() throws Exception
    {
        ServiceConfig.init(SysConst.getProperty("SERVICE_CONFIG_FILE"), true);
        // rebind rather than bind, since an earlier test's Domain may still be bound under this
        // name.
        new InitialContext().rebind("tuxedo.services.TuxedoConnection", domain);
    }

    private String request(ServiceBean bean, String reply) throws Exception
    {
        domain.reply = reply;
        return bean.request("QueryAccount", "abc");
    }

    @Test
    public void requestSendsToConfiguredServiceAndReturnsBody() throws Exception
    {
        ServiceBean bean = ServiceExample.create();
        // Reply "0|hello" has zero messages, so the rest is the body and the error catalog and
        // number stay 0.
        assertEquals("hello", request(bean, "0|hello"));
        assertEquals("ACCTSVC", domain.service);
        // Expects child QueryAccount to resolve to service ACCTSVC and user function qryacct,
        // joined to the data "abc".
        assertEquals("qryacct~abc", domain.buffer);
        assertEquals(0, bean.getErrorCatalog());
        assertEquals(0, bean.getErrorNo());
    }

    @Test
    public void requestReEncodesPackageWhenBothCodingsAreSet() throws Exception
    {
        System.setProperty("Service.request.FromCoding", "UTF-8");
        System.setProperty("Service.request.ToCoding", "ISO-8859-1");
        domain.reply = "0|ok";
        try
        {
            ServiceExample.create().request("QueryAccount", "\u00e9");
            // é in UTF-8 is the bytes C3 A9; read as ISO-8859-1 they become the two characters Ã
            // and ©.
            assertEquals("qryacct~\u00c3\u00a9", domain.buffer);
        }
        finally
        {
            // Cleared in finally because system properties outlive the test and would re-encode
            // later requests.
            System.clearProperty("Service.request.FromCoding");
            System.clearProperty("Service.request.ToCoding");
        }
    }

    @Test
    public void messagesGiveBodyAndFirstMessageHead() throws Exception
    {
        ServiceBean bean = ServiceExample.create();
        // Two messages of four fields precede the body; the getters report only the first, catalog
        // 1, number 5.
        assertEquals("body", request(bean, "2|1|5|m1|t1|2|7|m2|t2|body"));
        assertEquals(1, bean.getErrorCatalog());
        assertEquals(5, bean.getErrorNo());
        assertEquals("m1", bean.getErrorModule());
        assertEquals("t1", bean.getErrorMessage());
    }

    @Test
    public void catalogMinus3ThrowsWithJoinedModulesAndTexts() throws Exception
    {
        try
        {
            // Catalog -3 in the first message is expected to raise a UserException whose module
            // and text join both messages with "->".
            request(ServiceExample.create(), "2|-3|9|m1|t1|1|7|m2|t2|");
            fail();
        }
        catch(UserException e)
        {
            assertEquals("[-3][9][m1->m2] t1->t2", e.getMessage());
        }
    }

    @Test
    public void eachBeanKeepsItsOwnLastReply() throws Exception
    {
        ServiceBean first = ServiceExample.create();
        ServiceBean second = ServiceExample.create();
        // Each bean keeps its own reply state, so the second request must not overwrite the first
        // bean's number 9.
        request(first, "1|2|9|acct|low|x");
        request(second, "0|y");
        assertEquals(9, first.getErrorNo());
        assertEquals(0, second.getErrorNo());
    }

    /**
     * Checks only the prefix with catalog, number and module, not the text that follows.
     */
    private void assertError(String reply, String message) throws Exception
    {
        try
        {
            request(ServiceExample.create(), reply);
            fail();
        }
        catch(UserException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void malformedReplyOrNoFactoryGiveErrors() throws Exception
    {
        // A reply with no delimiter gives -1001, a non-numeric message count -1002, and no factory
        // in naming -1006.
        assertError("hello", "[-98][-1001][ServiceBean.request]");
        assertError("x|hello", "[-98][-1002][ServiceBean.request]");
        new InitialContext().unbind("tuxedo.services.TuxedoConnection");
        assertError("0|hello", "[-98][-1006][ServiceBean.request]");
    }

    @Test
    public void failedRequestReleasesConnection() throws Exception
    {
        try
        {
            // An unknown child and a throwing service must both leave open at 0, so any connection
            // taken is terminated.
            ServiceExample.create().request("NoSuchChild", "abc");
            fail();
        }
        catch(NullPointerException e) {}
        try
        {
            // A null reply makes Domain.tpcall throw, and the bean is expected to pass that
            // exception on unchanged.
            request(ServiceExample.create(), null);
            fail();
        }
        catch(IllegalStateException e) {}
        assertEquals(0, domain.open);
    }

    @Test
    public void correctDropsUnpairedHighByteAndKeepsPairs() throws Exception
    {
        // B0 is followed by ASCII 41, so B0 is dropped. D5 CB form a pair and stay. The trailing
        // B1 has no partner and is dropped.
        byte[] bytes = {(byte)0xB0, 0x41, (byte)0xD5, (byte)0xCB, 0x42, (byte)0xB1};
        assertArrayEquals(new byte[] {0x41, (byte)0xD5, (byte)0xCB, 0x42}, ServiceExample.create().correct(bytes));
    }
}
