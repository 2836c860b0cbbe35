package com.zenlatia.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * J21, vendor salto (the JustIN SDK through SaltoManager): from the app's start, the stay's portal door link opens
 * LockActivity; a tap with no lock in range shows "no door found", a tap once the door's lock is in range opens it;
 * both door events reach sites/track.
 */
@RunWith(AppRunner.class)
public class JustinLockTest {

    @After
    public void tearDown() {
        System.clearProperty("justin.locks");
    }


    @Test
    public void portalDoorLinkOpensTheJustinLockInRange() throws Exception {
        int failsBefore = LockScreens.doorEvents("doorfail", "EV2"), opensBefore = LockScreens.doorEvents("dooropen", "EV2");
        LockActivity screen = LockScreens.fromPortal("CHENES-3003");
        TextView hint = screen.findViewById(R.id.no_door_found_message);

        screen.findViewById(R.id.btn_open_door).performClick();
        assertTrue(StartApp.runUntil(() -> hint.getVisibility() == View.VISIBLE, 3000));
        assertEquals(screen.getString(R.string.label_doorlock_no_door_found), hint.getText().toString());
        assertEquals(screen.getString(R.string.label_offline_retry), LockScreens.button(screen));

        // The door's lock comes in range: it accepts the key the portal gave for this door.
        String payload = new String(Base64.decode(screen.getIntent().getStringExtra("jsonString"), 0), StandardCharsets.UTF_8);
        System.setProperty("justin.locks", new JSONObject(payload).getString("value"));
        // A permission prompt pauses and resumes the screen; Bluetooth then turning on rescans and finds the lock.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        String ready = screen.getString(R.string.label_doorlock_touch_to_open);
        assertTrue(StartApp.runUntil(() -> ready.equals(LockScreens.button(screen)), 3000));
        screen.findViewById(R.id.btn_open_door).performClick();
        String open = screen.getString(R.string.label_doorlock_door_is_open);
        assertTrue(StartApp.runUntil(() -> open.equals(LockScreens.info(screen)), 3000));
        assertTrue(StartApp.runUntil(() -> LockScreens.doorEvents("dooropen", "EV2") == opensBefore + 1, 5000));
        assertEquals(AppRunner.backend().doorEvents(), failsBefore + 1, LockScreens.doorEvents("doorfail", "EV2"));
    }

    /** Started without its door data (nor a vendor), the lock screen closes. */
    @Test
    public void lockScreenWithoutDoorDataCloses() {
        assertTrue(Robolectric.buildActivity(LockActivity.class).setup().get().isFinishing());
    }
}
