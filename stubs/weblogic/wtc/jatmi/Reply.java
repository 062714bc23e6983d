/*
 * Stand-in for WebLogic's WTC API, which is not to be had here: what a service call returns.
 */
package weblogic.wtc.jatmi;

public class Reply
{
    private Object replyBuffer;

    public Reply(Object replyBuffer)
    {
        this.replyBuffer = replyBuffer;
    }

    public Object getReplyBuffer()
    {
        return replyBuffer;
    }
}
