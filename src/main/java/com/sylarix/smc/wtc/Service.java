/*
 * Remote interface of the WTC session bean: request sends a package for a child process and
 * returns the reply body, and the getters read the results of the bean's last request.
 */
package com.sylarix.smc.wtc;

import com.sylarix.utility.error.UserException;

public interface Service extends javax.ejb.EJBObject
{
    public String request(String childProcessName, String requestPackage) throws UserException, Exception , java.rmi.RemoteException;
    public String getResponsePackage() throws java.rmi.RemoteException;
    public int getErrorCatalog() throws Exception , java.rmi.RemoteException;
    public int getErrorNo() throws Exception , java.rmi.RemoteException;
    public String getErrorModule() throws Exception , java.rmi.RemoteException;
    public String getErrorMessage() throws Exception , java.rmi.RemoteException;
}
