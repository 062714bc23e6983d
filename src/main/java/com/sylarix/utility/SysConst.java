/*
 * Loads settings once, when the class is initialised, from the class-path resource
 * SysConst.properties, and answers every lookup from that one shared table.
 */
package com.sylarix.utility;

import java.io.InputStream;
import java.util.Properties;

/**
 * 系统常量: the values are read once from SysConst.properties on the class path.
 */
public class SysConst
{
    private static Properties properties = new Properties();

    static
    {
        try
        {
            InputStream in = SysConst.class.getResourceAsStream("/SysConst.properties");
            properties.load(in);
            in.close();
        }
        catch(Exception e)
        {
            // Any load failure aborts class initialisation, including a missing resource, which
            // makes load throw on the null stream.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String getProperty(String key)
    {
        // Returns null for an absent key.
        return properties.getProperty(key);
    }
}
