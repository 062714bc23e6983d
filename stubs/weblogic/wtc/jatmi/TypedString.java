/*
 * Stand-in for WebLogic's WTC API, which is not to be had here: a string buffer sent to or
 * received from a Tuxedo service.
 */
package weblogic.wtc.jatmi;

public class TypedString
{
    private String value;

    public TypedString(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return value;
    }
}
