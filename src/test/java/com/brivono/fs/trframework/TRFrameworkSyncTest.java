/*
 * Runs TRFramework's account cycle in Robolectric against a TrSyncServer. The test inits the
 * framework, is refused with a wrong PIN and then accepted with the right one, and runs a manual
 * credentials sync. It then makes two queries, resets, and inits a fresh framework. Callbacks set
 * one-element arrays, and TrTestSupport.await pumps the main looper until they change, so each
 * step waits for the asynchronous one before it. Before the sync and before the reset, the test
 * waits for getActiveSync to be null so that neither meets a sync already running.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivono.trserver.TrSyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs init, authorize (a wrong PIN refused), sync, queries and reset against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TRFrameworkSyncTest {
    private TrSyncServer server;

    /**
     * server stays null when the test fails before startServer, and then stop is skipped.
     */
    @After
    public void tearDown() throws Exception {
        TRFramework.resetSharedFramework(TrTestSupport.app());
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initAuthorizeAndSyncStoresCookies() throws Exception {
        server = TrTestSupport.startServer();
        assertNull(TRFramework.initFramework(TrTestSupport.app(), "secret"));

        // 9999 differs from the registered PIN 1234, so the framework must answer BadPin and stay
        // unauthorized.
        TRError wrongPin = TrTestSupport.authorize(server, "9999");
        assertEquals(TRFrameworkErrorCode.TRFrameworkErrorBadPin, wrongPin.getErrorCode());
        assertTrue(!TRFramework.getInstance().isAuthorized());

        assertNull(TrTestSupport.authorize(server, TrTestSupport.PIN));
        assertTrue(TRFramework.getInstance().isAuthorized());

        boolean[] synced = new boolean[1];
        SyncRequest request = SyncRequest.createManual(SyncType.TRSyncTypeCredentials);
        request.callback = e -> synced[0] = e == null;
        TrTestSupport.await(() -> TRFramework.getInstance().getActiveSync() == null);
        TRFramework.getInstance().executeSync(request);
        TrTestSupport.await(() -> synced[0]);
        assertTrue(synced[0]);
        TRFrameworkDatabase db = TRFrameworkDatabase.getInstance();
        // The registration holds five cookies (identity, config, lock key, door, site key), and
        // exactly one of them is a type 52 door cookie for serial 1001.
        assertEquals(5, db.count("tr_cookie", null, null));
        assertEquals(1, db.getCookies52(TrTestSupport.SERIAL).size());
        assertTrue(db.hasValidConfigCookie());

        // Queries, then reset: the database is dropped, so a new framework starts unauthorized, and
        // the discarded framework and its scanner no longer hear app state changes.
        assertTrue(TRFramework.getInstance().getAvailableDevices().isEmpty());
        // 555 is the value written at offset 4 of the identity cookie.
        assertEquals("555", TRFramework.getInstance().getInstallationId());
        TrTestSupport.await(() -> TRFramework.getInstance().getActiveSync() == null);
        TRFramework discarded = TRFramework.getInstance();
        assertNull(TRFramework.resetSharedFramework(TrTestSupport.app()));
        assertNull(TRFramework.getInstance());
        // Both the lifecycle listener and the device manager must leave the observer's list, or
        // the discarded objects would still be called.
        assertFalse(TRAppLifecycleObserver.instance.listeners.contains(discarded.lifecycleListener));
        assertFalse(TRAppLifecycleObserver.instance.listeners.contains(discarded.deviceManager));
        // Init after the reset must succeed, yet the new instance must start unauthorized.
        assertNull(TRFramework.initFramework(TrTestSupport.app(), "secret"));
        assertTrue(!TRFramework.getInstance().isAuthorized());
    }
}
