/*
 * Checks the static loading in ServiceConfig from an XML file. It reads the client process id, and
 * maps each child name to its service process name and user function value. Each test writes its
 * own file into a JUnit temporary folder. ServiceConfig keeps its state between calls, so the
 * second test checks what a later init does with a mapping that is already loaded.
 */
package com.sylarix.smc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceConfigTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a minimal config document with the given client process id and raw serviceProcess
     * markup, then returns its path for init.
     */
    private String config(String clientProcessId, String serviceProcess) throws Exception
    {
        File file = folder.newFile();
        FileWriter out = new FileWriter(file);
        out.write("<config><clientProcessId>" + clientProcessId + "</clientProcessId>" + serviceProcess + "</config>");
        out.close();
        return file.getPath();
    }

    @Test
    public void initReadsMappingAndClientProcessId() throws Exception
    {
        // The padded name attribute ' SVC ' is expected back trimmed as "SVC", and the id text "7"
        // as the int 7.
        ServiceConfig.init(config("7", "<serviceProcess name=' SVC '>\n <child name='a' value='f1'/>\n</serviceProcess>"));
        assertTrue(ServiceConfig.isInited());
        assertEquals(7, ServiceConfig.getClientProcessId());
        assertEquals("SVC", ServiceConfig.getServiceProcessName("a"));
        assertEquals("f1", ServiceConfig.getuserFunctionValue("a"));
    }

    @Test
    public void initKeepsLoadedMappingUntilForced() throws Exception
    {
        ServiceConfig.init(config("1", "<serviceProcess name='SVC'><child name='a' value='f1'/></serviceProcess>"));
        String other = config("2", "<serviceProcess name='OTHER'><child name='b' value='f2'/></serviceProcess>");
        // Without force, a second init leaves the loaded mapping in place, so child a still
        // resolves.
        ServiceConfig.init(other, false);
        assertEquals("SVC", ServiceConfig.getServiceProcessName("a"));
        // Forcing replaces the whole mapping: child b resolves, and looking up the old child a is
        // expected to throw NullPointerException.
        ServiceConfig.init(other, true);
        assertEquals("OTHER", ServiceConfig.getServiceProcessName("b"));
        try
        {
            ServiceConfig.getServiceProcessName("a");
            fail();
        }
        catch(NullPointerException e)
        {
        }
    }
}
