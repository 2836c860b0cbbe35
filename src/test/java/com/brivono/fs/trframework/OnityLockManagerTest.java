package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.brivono.trserver.TrSyncServer;
import com.zenlatia.lock.LockActivity;
import com.zenlatia.lock.LockScreens;
import com.zenlatia.PushNetworkJobsTest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J21, vendor onity: from the app's start, the stay's portal door link opens LockActivity; the
 * Onity key it carries authorizes OnityLockManager's TRFramework at the TR sync server stand-in, whose autosync brings
 * the door credentials; a tap before the lock is in range fails, then discovery finds the lock (a GATT peer) and a tap
 * opens it; the door events reach sites/track.
 */
@RunWith(AppRunner.class)
public class OnityLockManagerTest {
    private TrSyncServer server;

    @Before
    public void setUp() throws Exception {
        // A framework another test's visit left (the sandbox keeps statics; a new app process has none).
        TRFramework stale = TRFramework.getInstance();
        if (stale != null) {
            stale.closeDevices();
            TRFramework.resetSharedFramework(TrTestSupport.app());
        }
        TrTestSupport.enableBluetooth();
        server = TrTestSupport.startServer();
        // The TR sync server the portal names in the Onity key it gives (the backend stand-in's setting).
        System.setProperty("touchcamp.trsync", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("touchcamp.trsync");
        TRFramework framework = TRFramework.getInstance();
        if (framework != null) {
            framework.closeDevices();
            TrTestSupport.await(() -> framework.getActiveSync() == null && !framework.isAuthInProgress());
            TRFramework.resetSharedFramework(TrTestSupport.app());
        }
        server.stop();
    }


    @Test
    public void portalDoorLinkOpensTheOnityLockOnceDiscovered() throws Exception {
        int failsBefore = LockScreens.doorEvents("doorfail", "A12"), opensBefore = LockScreens.doorEvents("dooropen", "A12");
        LockActivity screen = LockScreens.fromPortal("PINS-1001");
        TrTestSupport.await(() -> TRFramework.getInstance().isAuthorized() && TRFrameworkDatabase.getInstance().count("tr_cookie", null, null) == 5);
        assertTrue(server.log.toString(), TRFramework.getInstance().isAuthorized() && server.log.contains("/tr/sync"));

        // A tap before any lock is in range: the screen offers a retry and the failure is tracked.
        screen.findViewById(R.id.btn_open_door).performClick();
        assertEquals(screen.getString(R.string.label_offline_retry), LockScreens.button(screen));
        TrTestSupport.await(() -> LockScreens.doorEvents("doorfail", "A12") == failsBefore + 1);
        assertEquals(failsBefore + 1, LockScreens.doorEvents("doorfail", "A12"));

        // Bluetooth is switched off and on again: the restarted scan first offers to find the door.
        for (boolean on : new boolean[] {false, true}) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
            screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        String find = screen.getString(R.string.label_doorlock_find_my_door);
        TrTestSupport.await(() -> find.equals(LockScreens.button(screen)));
        assertEquals(find, LockScreens.button(screen));

        LockPeer lock = new LockPeer("00:11:22:33:44:77", TrTestSupport.SERIAL, TrTestSupport.SYSTEM_CODE, TrTestSupport.KPIN, TrTestSupport.PDA_KEY, TrTestSupport.PIN, true);
        String ready = screen.getString(R.string.label_doorlock_touch_to_open);
        for (int i = 0; i < 20 && !ready.equals(LockScreens.button(screen)); i++) {
            lock.advertise(-50);
            TrTestSupport.await(() -> ready.equals(LockScreens.button(screen)));
        }
        assertEquals(ready, LockScreens.button(screen));
        screen.findViewById(R.id.btn_open_door).performClick();
        String open = screen.getString(R.string.label_doorlock_door_is_open);
        TrTestSupport.await(() -> open.equals(LockScreens.info(screen)));
        assertEquals(open, LockScreens.info(screen));
        assertEquals(1, lock.opens);
        TrTestSupport.await(() -> LockScreens.doorEvents("dooropen", "A12") == opensBefore + 1);
        assertEquals(AppRunner.backend().doorEvents(), opensBefore + 1, LockScreens.doorEvents("dooropen", "A12"));

        // J23: an "update_locks" push for onity syncs the door credentials again.
        TrTestSupport.await(() -> TRFramework.getInstance().getActiveSync() == null);
        int syncs = Collections.frequency(server.log, "/tr/sync");
        PushNetworkJobsTest.deliver("update_locks", "onity");
        TrTestSupport.await(() -> Collections.frequency(server.log, "/tr/sync") > syncs);
        assertTrue(server.log.toString(), Collections.frequency(server.log, "/tr/sync") > syncs);
    }
}
