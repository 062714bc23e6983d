/*
 * Stand-in for WebLogic's WTC API, which is not to be had here: the factory that the container
 * binds in naming. Only the member that the project calls.
 */
package weblogic.wtc.gwt;

public interface TuxedoConnectionFactory
{
    public TuxedoConnection getTuxedoConnection();
}
