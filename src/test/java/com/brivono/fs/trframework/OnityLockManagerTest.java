package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivono.trserver.TrSyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.DoorLockListener;
import unnamed.MessageListener;
import unnamed.OnityLockManager;

/** The app's OnityLockManager: key load (authorize + sync), scanning and the open command, through TRFramework. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnityLockManagerTest {
    private TrSyncServer server;

    @After
    public void tearDown() throws Exception {
        TrTestSupport.await(() -> TRFramework.getInstance().getActiveSync() == null);
        TRFramework.resetSharedFramework(TrTestSupport.app());
        server.stop();
    }

    @Test
    public void loadKeyScanAndOpen() throws Exception {
        TrTestSupport.enableBluetooth();
        server = TrTestSupport.startServer();
        TrTestSupport.app().getSharedPreferences(OnityLockManager.PREFS, 0).edit().putString("authCode", TrTestSupport.AUTH_CODE)
                .putString("syncUrl", server.baseUrl()).putString("pin", TrTestSupport.PIN).commit();
        OnityLockManager manager = OnityLockManager.getInstance();
        manager.initialize(TrTestSupport.app());
        manager.loadKey();
        TrTestSupport.await(() -> TRFramework.getInstance().isAuthorized() && TRFramework.getInstance().getActiveSync() == null);
        manager.refreshConfig();
        TrTestSupport.await(() -> TRFrameworkDatabase.getInstance().count("tr_cookie", null, null) == 5);

        LockPeer lock = new LockPeer("00:11:22:33:44:77", TrTestSupport.SERIAL, TrTestSupport.SYSTEM_CODE, TrTestSupport.KPIN, TrTestSupport.PDA_KEY, TrTestSupport.PIN, true);
        boolean[] usable = new boolean[1];
        manager.setDoorListener(new DoorLockListener() {
            @Override public void onDoorFound(String message) { }
            @Override public void onDoorLost() { usable[0] = true; }
        });
        manager.startScanning();
        for (int i = 0; i < 20 && !usable[0]; i++) {
            lock.advertise(-50);
            TrTestSupport.await(() -> usable[0]);
        }
        assertTrue(usable[0]);

        boolean[] finished = new boolean[1];
        manager.setMessageListener(new MessageListener() {
            @Override public void onMessage(String message) { }
            @Override public void onFinished() { finished[0] = true; }
        });
        manager.sendOpenCommand();
        TrTestSupport.await(() -> finished[0]);
        assertTrue(finished[0]);
        assertEquals(1, lock.opens);
        manager.shutdown();
    }
}
