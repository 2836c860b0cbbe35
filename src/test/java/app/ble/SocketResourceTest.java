/*
 * Runs SocketResource against loopback ServerSockets. One test drives SessionRunner through a
 * network session and checks the order of the host callbacks when the run fails; another shows a
 * reader URI with a path still connects to its host and port; the last shows a refused connection
 * surfacing as a SeosResourceException.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.SeosResourceException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosSession;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A network reader session over a loopback socket: the channel opens; reading stops at the hidden socket method names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketResourceTest {

    @Test
    public void networkSessionConnectsThenStopsAtTheHiddenMethodName() throws Exception {
        // Host callbacks in call order; the event methods return null because only their order is
        // checked.
        List<String> hostCalls = new ArrayList<>();
        SessionHost host = new SessionHost() {
            public Object openedEvent() { hostCalls.add("opened"); return null; }
            public Object closedEvent() { hostCalls.add("closed"); return null; }
            public Object failedEvent(StatusWord statusWord) { hostCalls.add("failed"); return null; }
            public void endSession() { hostCalls.add("end"); }
            public void restorePolicy(ConnectionPolicy policy) { }
            public EventDispatcher getEventDispatcher() { return null; }
        };
        // Reports the endpoint as set up and opens a new SeosSession for each reader session.
        MobileKeys keys = new MobileKeys() {
            public void applicationStartup(MobileKeysCallback callback) { }
            public void endpointSetup(MobileKeysCallback callback, String code, EndpointSetupConfiguration configuration) { }
            public void endpointUpdate(MobileKeysCallback callback) { }
            public boolean isEndpointSetupComplete() { return true; }
            public List<MobileKey> listMobileKeys() { return new ArrayList<>(); }
            public ReaderSession openReaderSession() { return new SeosSession(); }
            public void scheduleReadback() { }
        };
        // Port 0 lets the system choose a free port; the socket binds to loopback only with a
        // backlog of one.
        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketResource resource = new SocketResource(new NetworkParameters(2000, 2000),
                    Uri.parse("seos://127.0.0.1:" + reader.getLocalPort()), 256);
            // The reader side sends four header bytes of a SELECT, then blocks reading until the
            // phone side closes; the exception is ignored because the phone may close first.
            Thread readerSide = new Thread(() -> {
                try (Socket accepted = reader.accept()) {
                    accepted.getOutputStream().write(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00});
                    accepted.getInputStream().read();
                } catch (Exception ignored) {
                    // the phone side ends the connection
                }
            });
            readerSide.start();
            try {
                SessionRunner.runSession(keys, host, resource);
                fail();
            } catch (Exception e) {
                // runSession lets the ClassNotFoundException through rather than wrapping it.
                assertTrue(e instanceof ClassNotFoundException);
            }
            // Even though the session fails, the host sees opened, then end, then closed.
            assertEquals(List.of("opened", "end", "closed"), hostCalls);
        }
    }

    @Test
    public void readerUriWithAPathConnectsToItsHost() throws Exception {
        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The "/reader" path does not change where it connects: open() reaches the listening
            // port, and accept() confirms the connection.
            new SocketResource(new NetworkParameters(2000, 2000),
                    Uri.parse("seos://127.0.0.1:" + reader.getLocalPort() + "/reader"), 256).open();
            reader.accept().close();
        }
    }

    @Test
    public void unreachableReaderIsAResourceError() throws Exception {
        int port;
        // The port is bound and then released, so nothing listens there and the later connect is
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        SocketResource resource = new SocketResource(new NetworkParameters(500, 500), Uri.parse("seos://127.0.0.1:" + port), 256);
        try {
            resource.open();
            fail();
        } catch (SeosResourceException e) {
            // open() wraps the refusal, a java.net.ConnectException, as the cause of a
            // SeosResourceException.
            assertEquals(java.net.ConnectException.class, e.getCause().getClass());
        }
    }
}
