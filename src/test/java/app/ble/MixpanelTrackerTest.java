/*
 * Follows events into the Mixpanel client and checks the server-driven event filter. The first
 * test tracks events through the real tracker, points uploads at a local port and reads the
 * client's own SQLite store to see which events were queued. The second runs a one-shot local HTTP
 * server whose list of allowed events takes effect once the main looper has delivered it.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.EventParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Statistics: events filtered by the server's list and sent to the Mixpanel client's event store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MixpanelTrackerTest {
    // Mixpanel's crash tracking becomes the process's uncaught-exception handler and, with none before it, ends the
    // process: on the JVM that would end the whole run when a later test's background thread fails. Put it back.
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after every test, so a handler installed by the Mixpanel client never outlives the test
     * that created it.
     */
    @After
    public void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void trackedEventReachesMixpanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The last argument is set two hours before now.
        ClientConfig config = new ClientConfig("Acme", "Phone", "14", "1.0", "fcm", "none", "op", "token", "",
                true, false, false, true, System.currentTimeMillis() - 7_200_000L);
        MixpanelTracker tracker = new MixpanelTracker(app, config, new DeviceInfoStore(app), "project",
                new EventParameters(3), Arrays.asList(new LoggingEventProcessor(), new CachingEventFilter()));
        // Uploads go to port 9 on loopback, so queued events are not sent anywhere and stay in the
        // local store.
        MixpanelTracker.getMixpanel(tracker).setServerURL("http://127.0.0.1:9");

        tracker.track(new CodeEvent(42));
        tracker.track(new IntPairParams(1, 2)); // held back: no dropped event cached to complete

        List<String> events = new ArrayList<>();
        // The Mixpanel client writes events from its own worker thread into this database, so the
        // test polls it.
        File db = app.getDatabasePath("mixpanel");
        // Polls up to 100 times at 100 ms, about 10 s. The list is cleared each time, so it always
        // holds the latest full read of the table.
        for (int i = 0; i < 100 && !events.contains("code"); i++) {
            Thread.sleep(100);
            events.clear();
            if (!db.exists()) continue;
            SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = d.rawQuery("SELECT data FROM events", null)) {
                while (c.moveToNext()) events.add(new JSONObject(c.getString(0)).getString("event"));
            } catch (Exception tableNotYetThere) {
                // the worker creates the table with the first event
            } finally {
                d.close();
            }
        }
        // The list is the failure message, showing what was stored when "code" never arrived.
        assertTrue(events.toString(), events.contains("code"));
        assertFalse(events.contains("int_pair"));

    }

    @Test
    public void serverListDecidesWhichEventsPass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, and the backlog of 1 is enough because the reporter makes a
        // single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread http = new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Skips the request line and headers up to the blank line, then replies with a
                    // fixed body that allows only "code".
                    while (!in.readLine().isEmpty()) { }
                    byte[] body = "{\"events\":[\"code\"]}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            http.start();
            List<Event> events = Arrays.asList(new CodeEvent(1), new IntPairParams(1, 2));
            // Runnable::run makes the reporter's executor run its work on the calling thread.
            EventReporter reporter = new EventReporter(app, "app", DeviceInfoStore.getSharedPrefs(app),
                    new EnvironmentBase(null, 0, 0, 0, false, 31, null), "http://127.0.0.1:" + server.getLocalPort() + "/events", Runnable::run);
            // Before the server's list is in effect, every event passes.
            assertEquals(2, reporter.filter(events).size());
            // Waits for the server thread to answer, then idles the main looper so the fetched
            // list is applied.
            http.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            // Once the list is applied, only the listed "code" event passes, and int_pair is
            // dropped.
            List<Event> passed = reporter.filter(events);
            assertEquals(1, passed.size());
            assertTrue(passed.get(0) instanceof CodeEvent);
        }
    }
}
