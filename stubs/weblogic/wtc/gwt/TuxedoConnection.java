/*
 * Stand-in for WebLogic's WTC API, which is not to be had here: a connection to the Tuxedo
 * domain. Only the members that the project calls; whoever binds the factory answers the calls.
 */
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TypedString;

public interface TuxedoConnection
{
    public Reply tpcall(String service, TypedString data, int flags);
    public void tpterm();
}
