/*
 * Example start, standing in for the EJB container (WebLogic) and its WTC gateway to a Tuxedo
 * domain, which are not to be had here. It does the container's part and no more: binds a WTC
 * connection factory in the in-memory naming service, creates the bean that META-INF/ejb-jar.xml
 * names, sends one request and prints the reply. Its Tuxedo service answers each call with the
 * data that follows the user function and the data delimiter, so the reply is written on the
 * command line:  ServiceExample <childProcessName> <reply>
 */
package com.sylarix.smc.wtc;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sylarix.utility.SysConst;
import com.sylarix.utility.error.UserException;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TypedString;

public class ServiceExample
{
    /**
     * Creates the bean class that the descriptor names, and calls on it what a container calls on
     * create. The bean keeps its session context without reading it; this stand-in has none.
     */
    public static ServiceBean create() throws Exception
    {
        String ejbClass = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(ServiceExample.class.getResourceAsStream("/META-INF/ejb-jar.xml"))
            .getElementsByTagName("ejb-class").item(0).getFirstChild().getNodeValue().trim();
        ServiceBean bean = (ServiceBean)Class.forName(ejbClass).newInstance();
        bean.setSessionContext(null);
        bean.ejbCreate();
        return bean;
    }

    public static void main(String[] args) throws Exception
    {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
        new InitialContext().bind("tuxedo.services.TuxedoConnection", new TuxedoConnectionFactory()
        {
            public TuxedoConnection getTuxedoConnection()
            {
                return new TuxedoConnection()
                {
                    public Reply tpcall(String service, TypedString data, int flags)
                    {
                        String buffer = data.toString();
                        String delimiter = SysConst.getProperty("PACKAGE_DATA_DELIMITER");
                        return new Reply(new TypedString(buffer.substring(buffer.indexOf(delimiter) + delimiter.length())));
                    }

                    public void tpterm() {}
                };
            }
        });

        ServiceBean bean = create();
        try
        {
            System.out.println("body: " + bean.request(args[0], args[1]));
            System.out.println("head: " + bean.getErrorCatalog() + "|" + bean.getErrorNo() + "|"
                + bean.getErrorModule() + "|" + bean.getErrorMessage());
        }
        catch(UserException e)
        {
            System.out.println(e);
        }
    }
}
