package com.zenlatia.lock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;
import com.zenlatia.ui.PortalWebViewActivity;
import com.zenlatia.ui.PortalWebViewFragment;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Brings a guest to LockActivity as the app does (its start, a visit of the stay, the portal's door link) and reads the lock screen. */
public final class LockScreens {
    private LockScreens() {
    }

    /** The next activity the app starts, when it is of the given class. */
    private static Intent started(Class<? extends Activity> activity) throws Exception {
        Intent[] next = new Intent[1];
        StartApp.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(activity.getName()), 8000);
        assertNotNull(activity.getSimpleName() + " not started", next[0]);
        return next[0];
    }

    /** The events of the given type for the given door that the backend stand-in received. */
    public static int doorEvents(String type, String door) {
        return AppRunner.backend().doorEvents().split("\"type\":\"" + type + "\",\"door\":\"" + door + "\"", -1).length - 1;
    }

    /** The host has no audio: each player the lock screen creates gets a 500 ms sound. */
    public static void silentPlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                shadow.setDataSource(DataSource.toDataSource("sound"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Launches the app, logs in to the stay (as a tap on a site does), taps the door link of its portal page; returns the lock screen. */
    public static LockActivity fromPortal(String stayKey) throws Exception {
        silentPlayers();
        int since = AppRunner.backend().requests().size();
        StartApp.launch();
        StartApp.runUntil(() -> AppRunner.backend().requests().subList(since, AppRunner.backend().requests().size()).toString().contains("/v3/sites/welcome"), 15000);
        MainApp.getUser().startVisit(stayKey, "current");
        PortalWebViewActivity portal = Robolectric.buildActivity(PortalWebViewActivity.class, started(PortalWebViewActivity.class)).setup().get();
        WebView web = ((PortalWebViewFragment) portal.getSupportFragmentManager().findFragmentByTag("portalFragment")).webView;
        String page = new String(new URL(MainApp.getUser().getVisit().getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher door = Pattern.compile("href=\"([^\"]*/module/locks/[^\"]*)\"").matcher(page);
        assertTrue(page, door.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, door.group(1)));
        return Robolectric.buildActivity(LockActivity.class, started(LockActivity.class)).setup().get();
    }

    /** The line the lock screen shows over its button (door opened, hold the phone, ...). */
    public static String info(LockActivity lock) {
        return ((TextView) lock.findViewById(R.id.tv_door_info)).getText().toString();
    }

    /** The open button's label. */
    public static String button(LockActivity lock) {
        return ((TextView) lock.findViewById(R.id.tv_open_door_btn_text)).getText().toString();
    }
}
