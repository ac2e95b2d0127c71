package com.jalnovia.appframe.ext.exeframe.remote.client;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Stand-in for the remote client proxy, which no registry serves. getObject looks the interface
 * up by its name in the Java RMI registry at the system properties logcenter.host and
 * logcenter.port, by default localhost and 1099.
 */
public class ClientProxy {

    public static Object getObject(Class<?> clazz) throws Exception {
        String host = System.getProperty("logcenter.host", "localhost");
        int port = Integer.parseInt(System.getProperty("logcenter.port", String.valueOf(Registry.REGISTRY_PORT)));
        return LocateRegistry.getRegistry(host, port).lookup(clazz.getName());
    }
}
