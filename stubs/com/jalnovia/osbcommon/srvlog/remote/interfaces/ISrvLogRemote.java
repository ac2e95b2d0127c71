package com.jalnovia.osbcommon.srvlog.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the remote log center's interface, which no registry serves: one call carries the
 * logs of one code.
 */
public interface ISrvLogRemote extends Remote {

    void log(String code, List<String> logs) throws RemoteException;
}
