/*
 * Binds an in-process ISrvLogRemote in an RMI registry on a free port and points logcenter.port at
 * it, so ClientProxy.getObject finds it there; each call is recorded as code [logs]. Tests send
 * logs through LoggerUtils or the remote container and compare the recorded calls.
 */
package com.jalnovia.logger.async.container;

import static org.junit.Assert.assertEquals;

import com.jalnovia.logger.manager.LoggerContainerManager;
import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;
import com.jalnovia.logger.utils.LoggerUtils;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * REMOTE mode against a log center that this test binds in an RMI registry on this machine.
 */
public class RemoteModeTest {

    private static final String CODE = "AI.ZJ.SRV_REMOTE_LOG";

    // each call as "code [logs]"
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static ISrvLogRemote center;

    @BeforeClass
    public static void startCenter() throws Exception {
        // Port 0 asks the system for a free port, which is then released so the registry can take
        // it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The exported stub names localhost, so callers dial the loopback address.
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty("logcenter.port", String.valueOf(port));

        // Held in a static field so the exported object stays reachable for the whole run.
        center = new ISrvLogRemote() {
            @Override
            public void log(String code, List<String> logs) {
                calls.add(code + " " + logs);
            }
        };
        LocateRegistry.createRegistry(port).rebind(ISrvLogRemote.class.getName(),
                UnicastRemoteObject.exportObject(center, 0));
    }

    @Before
    public void clearCalls() {
        // calls is static, so clearing it keeps one test's calls out of the next.
        calls.clear();
    }

    @Test
    public void remoteLogReachesTheCenter() {
        LoggerUtils.addLog(CODE, "hello@@remote");

        // There is no wait before the assertion, so the call must already have been made when
        // addLog returns.
        assertEquals(Arrays.asList(CODE + " [hello@@remote]"), calls);
    }

    @Test
    public void remoteContainerSendsOneCallPerCodeInArrivalOrder() throws Exception {
        String other = "AI.ZJ.OTHER_REMOTE_LOG";
        // The logs of two codes are interleaved; the test expects one call per code, each holding
        // that code's logs in insertion order.
        LoggerContainerManager.get2RemoteContainer().insert(new CachedLog(CODE, "a1"));
        LoggerContainerManager.get2RemoteContainer().insert(new CachedLog(other, "b1"));
        LoggerContainerManager.get2RemoteContainer().insert(new CachedLog(CODE, "a2"));
        LoggerContainerManager.get2RemoteContainer().insert(new CachedLog(other, "b2"));

        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(200);
        }
        List<String> received = new ArrayList<String>(calls);
        // Sorting drops the order between the two calls; OTHER sorts before SRV.
        Collections.sort(received);
        assertEquals(Arrays.asList(other + " [b1, b2]", CODE + " [a1, a2]"), received);
    }
}
