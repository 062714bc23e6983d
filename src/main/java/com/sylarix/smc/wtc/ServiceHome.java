/*
 * Home interface whose create returns a remote Service for the session bean.
 */
package com.sylarix.smc.wtc;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceHome extends EJBHome
{
    public Service create() throws CreateException, RemoteException;
}
