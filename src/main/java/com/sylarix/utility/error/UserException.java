package com.sylarix.utility.error;

/**
 * 用户异常: an error catalog and number, the module that raised it, its text and its detail, all
 * carried in the message.
 */
public class UserException extends Exception
{
    public UserException(int catalog, int no, String module)
    {
        this(catalog, no, module, "", "");
    }

    public UserException(int catalog, int no, String module, String message)
    {
        this(catalog, no, module, message, "");
    }

    public UserException(int catalog, int no, String module, String message, String detail)
    {
        super("[" + catalog + "][" + no + "][" + module + "] " + message + detail);
    }
}
