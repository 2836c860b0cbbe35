/*
 * Checks that NetworkReceiver posts one EventBus event per change between offline and online, not
 * one per broadcast. Each test registers the test object on the default EventBus and unregisters
 * it afterwards, and collects the NetworkErrorEvent and NetworkRestoredEvent it receives.
 * broadcast() sets the shadow ConnectivityManager's active network and then calls onReceive
 * directly, so no system broadcast delivery is involved.
 */
package com.zenlatia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.NetworkErrorEvent;
import unnamed.NetworkRestoredEvent;

import static org.robolectric.Shadows.shadowOf;

/** Connectivity broadcasts become one event per change between online and offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkReceiverTest {
    /**
     * Events in the order they were posted. JUnit creates a new test instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus chooses the handler by its parameter type, so both overloads can share the name
     * onEvent.
     */
    @Subscribe
    public void onEvent(NetworkErrorEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(NetworkRestoredEvent e) {
        events.add(e);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Without this, the default bus would keep the finished test object registered and it
        // would go on receiving events.
        EventBus.getDefault().unregister(this);
    }

    private void broadcast(NetworkReceiver receiver, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network state is set on the manager, and the intent carries only a placeholder
        // extra.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The "networkInfo" extra only makes the intent's extras non-empty; the last check in the
        // test shows that a broadcast without extras posts nothing.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", "x"));
    }

    @Test
    public void postsOnlyOnAChangeOfState() {
        NetworkReceiver receiver = new NetworkReceiver();
        // Trace: off, off, on, on. The first off posts NetworkErrorEvent, the repeated off posts
        // nothing, the first on posts NetworkRestoredEvent and the second on posts nothing, so two
        // events result.
        broadcast(receiver, false);
        broadcast(receiver, false);
        broadcast(receiver, true);
        broadcast(receiver, true);
        assertEquals(2, events.size());
        assertEquals(NetworkErrorEvent.class, events.get(0).getClass());
        assertEquals(NetworkRestoredEvent.class, events.get(1).getClass());
        // A broadcast without extras is ignored.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, events.size());
    }
}
