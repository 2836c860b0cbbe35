package com.zenlatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.commons.TrackWorker;
import com.zenlatia.model.User;
import com.zenlatia.notification.FcmListenerService;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.PortalWebViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionEvent;
import unnamed.DoorLockListener;
import unnamed.DoorLockManager;
import unnamed.OfflineFragment;

/** J23-J25: push messages, network change and the analytics upload, in the running app. */
@RunWith(AppRunner.class)
public class PushNetworkJobsTest {

    /** A field of the backend stand-in (outside the sandbox) or of one of its devices; "requests" is its request log. */
    static Object backend(String device, String field) {
        try {
            // Loading AppRunner through the system class loader reaches the copy outside the
            // Robolectric sandbox, which holds the backend. A copy loaded by the sandbox would be
            // a separate class with its own statics.
            Object b = Class.forName("com.touchcamp.AppRunner", true, ClassLoader.getSystemClassLoader()).getMethod("backend").invoke(null);
            // The request log is read through its public method, not through a field.
            if (field.equals("requests")) return b.getClass().getMethod("requests").invoke(b);
            Object o = b;
            if (device != null) {
                Field f = b.getClass().getDeclaredField("devices");
                f.setAccessible(true);
                // The devices map is keyed by the device key the tests pass, User.getId(). A key
                // that is not in the map gives null, and the getClass call below then throws a
                // NullPointerException.
                o = ((Map<?, ?>) f.get(b)).get(device);
            }
            // getDeclaredField finds only fields declared on that exact class, not inherited ones;
            // setAccessible allows reading private fields.
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception lets the runUntil lambdas call this method directly.
            throw new IllegalStateException(e);
        }
    }

    static long served(String path) {
        // This is a substring match on each log entry. Entries can carry a status suffix, for
        // example "/locksprovider/register -> 409", which lets tests count replies by status as
        // well.
        return ((List<?>) backend(null, "requests")).stream().filter(r -> r.toString().contains(path)).count();
    }

    static MainActivity home() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        // Waits up to 15 s for the welcome request and a user id. The extra 300 ms after that lets
        // the callbacks that follow run.
        StartApp.runUntil(() -> served("/v3/sites/welcome") > 0 && User.getId() != null, 15000);
        StartApp.runUntil(() -> false, 300);
        return main;
    }

    public static FcmListenerService deliver(String... kv) {
        Map<String, String> data = new HashMap<>();
        // The arguments are key/value pairs: deliver("update_locks", "onity") gives
        // {update_locks=onity}. An odd count throws ArrayIndexOutOfBoundsException at the last
        // key.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service for each call, created through Robolectric so that its onCreate runs.
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void connectivity(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline means no active network at all, not a disconnected NetworkInfo. sendBroadcast
        // goes through the app's registered receivers, unlike the direct onReceive call in
        // NetworkReceiverTest.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    @Test
    public void pushTokenUpdatesTheDeviceAndAMessageOpensItsTarget() throws Exception {
        MainActivity main = home();
        Robolectric.buildService(FcmListenerService.class).create().get().onNewToken("token-h13");
        // The backend stores the token in the "fcm" field of the device keyed by the user id.
        assertTrue(StartApp.runUntil(() -> "token-h13".equals(backend(User.getId(), "fcm")), 5000));

        deliver("content", "c", "target", "book", "subtitle", "Your stay", "message", "Book your next stay", "id_message", "12");
        // The test expects the value of id_message, 12, to be used as the notification id.
        Notification n = shadowOf(notifications()).getNotification(12);
        assertEquals("Your stay", shadowOf(n).getContentTitle().toString());
        assertEquals("Book your next stay", shadowOf(n).getContentText().toString());
        // From SDK 31 on, a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE throws.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        n.contentIntent.send();
        // send() records the started activity on the application shadow. The next line expects it
        // to be MainActivity.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        main.onNewIntent(tap); // singleTop: the running home gets the tap
        StartApp.runUntil(() -> false, 300);
        // Target "book" is expected to push a back-stack entry named "bookingSearch" on top.
        assertEquals("bookingSearch", main.getSupportFragmentManager()
                .getBackStackEntryAt(main.getSupportFragmentManager().getBackStackEntryCount() - 1).getName());

        // A message for the home clears every screen opened over it.
        for (String screen : new String[] {"searchText", "sitesList"}) EventBus.getDefault().post(new ActionEvent(screen));
        StartApp.runUntil(() -> false, 300);
        // With bookingSearch and the two screens just opened, there are at least three entries.
        assertTrue(main.getSupportFragmentManager().getBackStackEntryCount() >= 3);
        deliver("content", "c", "target", "home", "message", "Welcome back", "id_message", "13");
        shadowOf(notifications()).getNotification(13).contentIntent.send();
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StartApp.runUntil(() -> false, 300);
        // Target "home" is expected to pop back to a single entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void messageWithoutContentOpensTheMessageByIdAndOtherLockPushesShowNothing() throws Exception {
        deliver("subtitle", "News", "id_message", "7");
        Intent open = shadowOf(shadowOf(notifications()).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // With no content and no target, the saved intent carries id_message, 7, as the messageId
        // extra and has no target.
        assertEquals(7, open.getIntExtra("messageId", 0));
        assertFalse(open.hasExtra("target"));

        // With debugMode set, the same kind of message opens PortalWebViewActivity instead. The
        // finally block resets the static flag even if deliver throws.
        MainApp.debugMode = true;
        try {
            deliver("id_message", "8");
        } finally {
            MainApp.debugMode = false;
        }
        Intent portal = shadowOf(shadowOf(notifications()).getNotification(8).contentIntent).getSavedIntent();
        assertEquals(PortalWebViewActivity.class.getName(), portal.getComponent().getClassName());

        deliver("update_locks", "unknown-vendor");
        deliver("update_locks", "onity");
        // The two notifications are 7 and 8 from earlier in this test; neither lock push adds one.
        assertEquals(2, shadowOf(notifications()).size());
    }

    /** J22: the stay's site login runs checkSetup, which sets the endpoint up with the backend's invitation code. */
    @Test
    public void lockPushRefreshesTheMobileKeysOfTheStay() throws Exception {
        home();
        long invitations = served("/locksprovider/register");
        MainApp.getUser().startVisit("LAC-2002", "current");
        assertTrue(StartApp.runUntil(() -> DoorLockManager.getInstance().mobileKeysApi != null
                && DoorLockManager.getInstance().isSetupComplete(), 5000));
        // Starting the visit of LAC-2002 is expected to cause exactly one register request.
        assertEquals(invitations + 1, served("/locksprovider/register"));
        List<String> doorList = new java.util.ArrayList<>();
        DoorLockManager.getInstance().setListCallback(new DoorLockListener() {
            public void onDoorFound(String message) { doorList.add(message); }
            public void onDoorLost() { doorList.add("door"); }
        });
        deliver("update_locks", "assaabloy");
        // The lock refresh updates the endpoint and lists the stay's key: a door can be opened.
        assertTrue(StartApp.runUntil(() -> !doorList.isEmpty(), 5000));
        // The list ["door"] means one onDoorLost call and no onDoorFound call.
        assertEquals(List.of("door"), doorList);
        // A lock push posts no notification.
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** J22 error path: a stay without a mobile key gets no invitation code (409), so the endpoint stays unset. */
    @Test
    public void lockPushForAStayWithoutMobileKeyFindsNoDoor() throws Exception {
        home();
        long logins = served("/v3/sites/login");
        MainApp.getUser().startVisit("LAC", "current");
        // The test waits for a login request newer than the baseline and for the visit to be set
        // before it pushes.
        assertTrue(StartApp.runUntil(() -> served("/v3/sites/login") > logins && MainApp.getUser().getVisit() != null, 5000));
        List<String> doorList = new java.util.ArrayList<>();
        DoorLockManager.getInstance().setListCallback(new DoorLockListener() {
            public void onDoorFound(String message) { doorList.add(message); }
            public void onDoorLost() { doorList.add("door"); }
        });
        // Baseline count of register requests the backend refused with 409, so that only the
        // refusal caused by this push is waited for.
        long refused = ((List<?>) backend(null, "requests")).stream().filter(r -> r.toString().contains("/locksprovider/register -> 409")).count();
        deliver("update_locks", "assaabloy");
        assertTrue(StartApp.runUntil(() -> ((List<?>) backend(null, "requests")).stream()
                .filter(r -> r.toString().contains("/locksprovider/register -> 409")).count() > refused, 5000));
        StartApp.runUntil(() -> false, 200);
        // onDoorFound is expected to be called with "No door found".
        assertEquals(List.of("No door found"), doorList);
        assertEquals("Conflict", ShadowToast.getTextOfLatestToast()); // the reply's HTTP reason, as the code shows it
        // After the refusal, setup is still incomplete.
        assertFalse(DoorLockManager.getInstance().isSetupComplete());
    }

    @Test
    public void offlineShowsTheOfflineScreenAndOnlineSendsTheQueuedDoorEvents() throws Exception {
        MainActivity main = home();
        connectivity(false);
        StartApp.runUntil(() -> false, 300);
        // Offline, fragment_main is expected to hold OfflineFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof OfflineFragment);

        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("doorlockEvents", "[{\"door\":\"h13-305\",\"status\":\"opened\"}]").apply();
        connectivity(true);
        // Back online, the queue is expected to be replaced by "[]" within 5 s, and the event to
        // reach the backend under the user's device.
        assertTrue(StartApp.runUntil(() -> "[]".equals(PreferenceManager.getDefaultSharedPreferences(main).getString("doorlockEvents", null)), 5000));
        assertTrue(backend(User.getId(), "events").toString().contains("h13-305"));
    }

    @Test
    public void offlineWhileTheHomeIsInTheBackgroundShowsTheOfflineScreenOnReturn() throws Exception {
        // Built directly, not through launch(), so that this test controls the activity's
        // lifecycle itself.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.runUntil(() -> served("/v3/sites/welcome") > 0, 15000);
        home.pause().stop(); // state saved: a plain commit would throw and the offline screen never show
        connectivity(false);
        StartApp.runUntil(() -> false, 300);
        home.start().resume();
        // The offline screen is expected once the activity is started and resumed again.
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof OfflineFragment);
    }

    @Test
    public void trackedScreenViewsAreUploadedByTheScheduledJob() throws Exception {
        MainActivity main = home();
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The test takes the first pending job and expects it to be the TrackWorker job with any
        // network type.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(TrackWorker.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        File track = new File(main.getFilesDir(), "trackdata/track");
        // Each line of the track file is "tag:json"; the home screen view is expected to be
        // written first.
        assertTrue(new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8).startsWith("screen_view:{\"screen_name\":\"Home\""));

        // Splitting on "Home" gives one more part than there are occurrences, except for a
        // trailing one: "a Home b Home c" gives 3. Only a growth in this length is checked, not an
        // exact count.
        int before = backend(null, "tracked").toString().split("Home").length;
        // onStartJob is expected to return false; the upload is waited for afterwards, and the
        // uploaded file is deleted.
        assertFalse(Robolectric.buildService(TrackWorker.class).create().get().onStartJob(null));
        assertTrue(StartApp.runUntil(() -> backend(null, "tracked").toString().split("Home").length > before, 5000));
        assertFalse(track.exists());
    }

    @Test
    public void anEmptyTrackFileIsKeptAndALineWithoutJsonSendsAnEmptyObject() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trackdata");
        folder.mkdirs();
        File empty = new File(folder, "empty"), tagOnly = new File(folder, "tag");
        empty.createNewFile();
        // A line whose tag has no JSON after the colon.
        Files.write(tagOnly.toPath(), "closeportal:\n".getBytes(StandardCharsets.UTF_8));
        int before = backend(null, "tracked").toString().split("closeportal").length;
        new TrackWorker().processTrackFiles();
        assertTrue(StartApp.runUntil(() -> backend(null, "tracked").toString().split("closeportal").length > before, 5000));
        // A line without JSON is expected to be sent with data "{}".
        assertTrue(backend(null, "tracked").toString().contains("{\"event\":\"closeportal\",\"data\":\"{}\""));
        assertTrue(empty.exists());
        // The empty file is left in place, while the processed file is deleted.
        assertFalse(tagOnly.exists());
    }
}
