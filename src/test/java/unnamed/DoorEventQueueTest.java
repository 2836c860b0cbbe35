/*
 * Runs LockActivity under AppRunner with a network state set through the ConnectivityManager
 * shadow, and reads the door-event queue directly from default preferences as a JSON array string.
 * The first test records an event offline, then calls NetworkReceiver.onReceive by hand and waits
 * for the queue to read []. The second sets the justin.locks system property to k1 and checks
 * which event types a wrong key and then the right key leave in the queue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.Api;
import com.zenlatia.MainApp;
import com.zenlatia.NetworkReceiver;
import com.zenlatia.lock.LockActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J21/J24: LockActivity opens a Salto door through SaltoManager; door events recorded offline are queued, and NetworkReceiver sends the queue to sites/track once online. */
@RunWith(AppRunner.class)
public class DoorEventQueueTest {

    /**
     * Both the detailed and the plain state are set, so any check on the network sees the same
     * answer.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Null until something has been queued.
     */
    private static String queue() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("doorlockEvents", null);
    }

    /** Opens LockActivity with a Salto door payload (door D12) as the portal link or the current-stay dialog does. */
    private static LockActivity launch(String key, boolean openDoorImmediately) {
        Context app = RuntimeEnvironment.getApplication();
        // The key goes in the value field; the JSON is Base64-encoded with NO_WRAP and passed as
        // the jsonString extra.
        String json = "{\"value\":\"" + key + "\",\"vendor\":\"salto\",\"door\":\"D12\",\"room\":\"12\",\"message\":\"Room 12\",\"image\":\""
                + Api.apiBaseUrl + "/img/room.png\",\"theme\":{\"buttonBackgroundColor\":\"#112233\",\"buttonBorderRadius\":\"12px\",\"buttonTextColor\":\"#ffffff\"}}";
        Intent intent = new Intent(app, LockActivity.class).putExtra("openDoorImmediately", openDoorImmediately)
                .putExtra("jsonString", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Only create() runs, so the door work done in onCreate happens without starting or
        // resuming the activity.
        return Robolectric.buildActivity(LockActivity.class, intent).create().get();
    }

    @Test
    public void eventRecordedOfflineIsQueuedThenSentWhenOnline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device secret is set first because lock data is stored encrypted with it.
        MainApp.getUser().setSecret("device-secret");
        setOnline(false);
        // With openDoorImmediately false, opening the activity alone still records one door event.
        launch("k1", false);
        JSONArray queued = new JSONArray(queue());
        assertEquals(1, queued.length());
        assertEquals("door", queued.getJSONObject(0).getString("type"));
        assertEquals("D12", queued.getJSONObject(0).getString("door"));

        setOnline(true);
        // Delivers the connectivity broadcast by calling onReceive directly now that the network
        // reads as online.
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", "x"));
        // The queue is emptied when sites/track (the backend stand-in) has answered.
        assertTrue(StartApp.runUntil(() -> "[]".equals(queue()), 10000));
    }

    @Test
    public void saltoDoorOpensWithItsKeyAndAnotherKeyShowsTheWrongDoor() throws Exception {
        MainApp.getUser().setSecret("device-secret");
        System.setProperty("justin.locks", "k1");
        com.zenlatia.lock.LockScreens.silentPlayers();
        setOnline(false);
        LockActivity wrong = launch("k2", true);
        // Pumps the looper briefly so the door attempt finishes before the screen is read.
        StartApp.runUntil(() -> false, 200);
        TextView hint = wrong.findViewById(R.id.no_door_found_message);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(wrong.getString(R.string.label_doorlock_wrong_door), hint.getText().toString());

        LockActivity right = launch("k1", true);
        StartApp.runUntil(() -> false, 200);
        assertEquals(right.getString(R.string.label_doorlock_door_is_open), ((TextView) right.findViewById(R.id.tv_door_info)).getText().toString());
        JSONArray queued = new JSONArray(queue());
        // Offline, both launches queue their events: the wrong key leaves door then doorfail, the
        // right key door then dooropen.
        assertEquals("[door, doorfail, door, dooropen]", typesOf(queued));
        assertEquals("3", queued.getJSONObject(1).getString("message"));
        System.clearProperty("justin.locks");
    }

    /**
     * Builds the same "[a, b]" form as a List's toString, so the whole sequence compares as one
     * string.
     */
    private static String typesOf(JSONArray events) throws Exception {
        StringBuilder types = new StringBuilder("[");
        for (int i = 0; i < events.length(); i++) types.append(i > 0 ? ", " : "").append(events.getJSONObject(i).getString("type"));
        return types.append("]").toString();
    }
}
