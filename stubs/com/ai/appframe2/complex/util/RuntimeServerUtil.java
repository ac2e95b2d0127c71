package com.ai.appframe2.complex.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the application framework's runtime utility, which no registry serves. It keeps
 * only getServerName(): the system property appServerName, else this machine's host name.
 */
public class RuntimeServerUtil {

    public static String getServerName() {
        String name = System.getProperty("appServerName");
        if (StringUtils.isNotBlank(name)) {
            return name;
        }

        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
