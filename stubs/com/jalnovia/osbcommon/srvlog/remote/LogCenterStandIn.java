package com.jalnovia.osbcommon.srvlog.remote;

import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * Stand-in for the remote log center, a server these machines don't have. It starts a Java RMI
 * registry on logcenter.port (by default 1099), binds an ISrvLogRemote under the interface's
 * name, and prints each log it receives with its code. It runs until it is stopped.
 */
public class LogCenterStandIn implements ISrvLogRemote {

    // kept here so the exported object is never collected
    private static LogCenterStandIn center = null;

    @Override
    public void log(String code, List<String> logs) {
        for (String log : logs) {
            System.out.println(new StringBuilder(code).append(" ").append(log).toString());
        }
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("logcenter.host", "localhost");
        int port = Integer.parseInt(System.getProperty("logcenter.port", String.valueOf(Registry.REGISTRY_PORT)));
        // the stub handed to clients names this host
        System.setProperty("java.rmi.server.hostname", host);

        center = new LogCenterStandIn();
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind(ISrvLogRemote.class.getName(), UnicastRemoteObject.exportObject(center, 0));
        System.out.println(new StringBuilder("log center stand-in bound on port ").append(port).toString());
        // waits until stopped, also where the launcher ends the JVM once main returns
        Thread.currentThread().join();
    }
}
