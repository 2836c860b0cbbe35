/*
 * Tracks whether the app process is in the foreground or background, and reports device idle and
 * power-save changes. One static instance, created by init, registers with the process lifecycle
 * owner and with a context broadcast receiver. Its lifecycle callbacks set the state, which is
 * then sent as a local broadcast and passed to registered listeners. Idle-mode broadcasts are read
 * back from PowerManager and forwarded to listeners, while power-save broadcasts are only logged.
 * Until init has run, the static helpers fall back to defaults such as Unknown or false.
 */
package com.brivono.fs.trframework;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LogUtils;
import androidx.lifecycle.LifecycleObserver;

class TRAppLifecycleObserver implements LifecycleObserver {

    public static TRAppLifecycleObserver instance = null;

    /**
     * Must run before the static queries and listener registration have any effect. Each call
     * builds a new observer with its own registrations, and listeners added to an earlier instance
     * are not carried over.
     */
    public static void init(Context context) {
        instance = new TRAppLifecycleObserver(context);
    }

    public static boolean isDeviceLocked() {
        boolean ret = false;
        try {
            // Returns false when init has not run, when no KeyguardManager is available, or when
            // an exception is thrown.
            if ((instance != null) && (instance.context != null)) {
                KeyguardManager km = (KeyguardManager) instance.context.getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    ret = km.isKeyguardLocked();
                }
            }
        } catch (Exception ex) {
            LogUtils.logError(TRAppLifecycleObserver.class, "isDeviceLocked", ex);
        }
        return ret;
    }

    public static String describeDeviceLocked() {
        return isDeviceLocked() ? "true" : "false";
    }

    public static boolean isInBackground() {
        AppState state = TRAppLifecycleObserver.getAppState();
        return (state == AppState.Background);
    }

    public static AppState getAppState() {
        try {
            // Before init, instance is null; the resulting NullPointerException is caught, so
            // Unknown is returned.
            return instance.getState();
        } catch (Exception ex) {
            LogUtils.logError(TRAppLifecycleObserver.class, "getAppState", ex);
        }
        return AppState.Unknown;
    }

    public static String getAppStateName() {
        AppState state = getAppState();
        return state.name();
    }

    public static void registerListener(AppStateListener listener) {
        // Ignored before init, so a listener registered too early never receives events.
        if (instance != null) {
            instance.addListener(listener);
        }
    }

    public static void unregisterListener(AppStateListener listener) {
        if (instance != null) {
            instance.removeListener(listener);
        }
    }

    public interface AppStateListener {
        void onIdleModeChanged(boolean isIdleMode);
        void onAppStateChanged(AppState state);
    }

    /**
     * Starts as Unknown and changes only through setAppState, so it stays Unknown until a start,
     * resume, stop or destroy event arrives.
     */
    public AppState state = AppState.Unknown;
    public final List<AppStateListener> listeners = new ArrayList<>();
    public Context context = null;

    public TRAppLifecycleObserver(Context context) {
        this.context = context;

        // LifecycleRegistry replays events up to the current state to a new observer. If the
        // process is already started, started() runs here at once and the state becomes
        // Foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        registerBroadcastReceiver();
    }

    /**
     * Static bridge that the anonymous receiver uses to route each broadcast to the given
     * instance.
     */
    public static void dispatchBroadcast(TRAppLifecycleObserver instance, Context context, Intent intent) {
        instance.handleBroadcastEvent(context, intent);
    }

    public static void log(String who, String text)
    {
        TRFramework.logEvent(TRAppLifecycleObserver.class, who, text);
    }

    public AppState getState() {
        return state;
    }

    public final String describeIdleMode(Context context)
    {
        String text = "null";
        // Null below API M or when no PowerManager is available, and shown as the text "null".
        Boolean isIdleMode = isDeviceIdle(context);
        if (isIdleMode != null) {
            text = (isIdleMode) ? "true" : "false";
        }
        return text;
    }

    public final String describePowerSaveMode(Context context)
    {
        String text = "null";
        Boolean isIdleMode = isPowerSaveMode(context);
        if (isIdleMode != null) {
            text = (isIdleMode) ? "true" : "false";
        }
        return text;
    }




    public final void handleBroadcastEvent(Context context, Intent intent) {
        try {
            LogUtils.logDebug(getClass(), "handleBroadcastEvent", "", intent);

            log("handleBroadcastEvent", LogUtils.describeIntent(intent));

            if (intent != null) {
                String action = intent.getAction();
                // Actions are compared ignoring case. A null action matches neither branch,
                // because equalsIgnoreCase returns false for null.
                if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equalsIgnoreCase(action)) {
                    Boolean isIdleMode = isDeviceIdle(context);
                    // Listeners are not called when the idle state can't be read.
                    if (isIdleMode != null) {
                        notifyIdleModeChanged(isIdleMode);
                    }

                    log("handleBroadcastEvent", "Idle Mode Changed to: " + describeIdleMode(context));

                } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equalsIgnoreCase(action)) {

                    // Power-save changes reach only the log, never the listeners.
                    log("handleBroadcastEvent", "Power Save Mode Changed to: " + describePowerSaveMode(context));

                }
            }
        } catch (Exception ex) {
            LogUtils.logError(TRAppLifecycleObserver.class, "handleBroadcastEvent", ex);
        }
    }

    public final void registerBroadcastReceiver() {
        try {
            IntentFilter filter = new IntentFilter();

            // The idle-mode action exists from API M and the power-save action from Lollipop. Each
            // is added only where the platform defines it, so on older versions the filter may
            // stay empty and no events arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            }
            
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            }

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    TRAppLifecycleObserver.dispatchBroadcast(TRAppLifecycleObserver.this, context, intent);
                }
            };
            // Uses the context passed to init. If that context is null, the exception is caught
            // and logged, and no receiver is registered.
            this.context.registerReceiver(receiver, filter);
        } catch (Exception ex) {
            LogUtils.logError(TRAppLifecycleObserver.class, "setupBroadcastReceiver", ex);
        }
    }

    public final PowerManager getPowerManager(Context context) {
        PowerManager powerManager = null;
        if (context != null) {
            try {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            } catch (Exception ex) {
                LogUtils.logError(TRAppLifecycleObserver.class, "getPowerManager", ex);
            }
        }

        return powerManager;
    }

    /**
     * Returns a Boolean so callers can tell an unknown state (null) apart from false.
     */
    public final Boolean isDeviceIdle(Context context)
    {
        Boolean ret = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager powerManager = getPowerManager(context);
            if (powerManager != null) {
                ret = powerManager.isDeviceIdleMode();
            }
        }
        return ret;
    }

    public final Boolean isPowerSaveMode(Context context)
    {
        Boolean ret = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = getPowerManager(context);
            if (powerManager != null) {
                ret = powerManager.isPowerSaveMode();
            }
        }
        return ret;
    }



    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void created() {
        logLifecycleEvent("ON_CREATE");
    }

    /**
     * ON_START and ON_RESUME both map to Foreground. On start then resume, setAppState ignores the
     * second call, so listeners hear one change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started() {
        logLifecycleEvent("ON_START");
        setAppState(AppState.Foreground);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed() {
        logLifecycleEvent("ON_RESUME");
        setAppState(AppState.Foreground);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopped() {
        logLifecycleEvent("ON_STOP");
        // ON_STOP and ON_DESTROY both map to Background, and a repeated Background is ignored in
        // the same way.
        setAppState(AppState.Background);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyed() {
        logLifecycleEvent("ON_DESTROY");
        setAppState(AppState.Background);
    }

    public final void logLifecycleEvent(String event) {
        LogUtils.logInfo(TRAppLifecycleObserver.class, "logLifecycleEvent", event);
    }

    public final void setAppState(AppState appState) {
        // Only a real change is logged, broadcast and passed to listeners. The field is assigned
        // first so that broadcastAppState reads the new value.
        if (appState != state) {
            log("changeAppState", "Phone state changed from " + state + " to " + appState);
            state = appState;
            broadcastAppState();
            notifyAppStateChanged(appState);
        }
    }

    /**
     * Shares the instance lock with the notify methods, so adding or removing waits until a
     * delivery loop finishes.
     */
    public synchronized void addListener(AppStateListener appStateListener) {
        listeners.add(appStateListener);
    }

    public synchronized void removeListener(AppStateListener appStateListener) {
        listeners.remove(appStateListener);
    }

    /**
     * Shares the lock with addListener and removeListener so the list is not changed while it is
     * iterated. An exception from a listener is logged and the remaining listeners are skipped for
     * this event.
     */
    public final synchronized void notifyAppStateChanged(AppState appState) {
        try {
            for (AppStateListener listener : listeners) {
                // The lock is held during callbacks and is reentrant. A listener that registers or
                // unregisters on the same thread changes the list mid-iteration, and the
                // ConcurrentModificationException is caught below, ending delivery for this event.
                listener.onAppStateChanged(appState);
            }
        } catch (Exception e) {
            LogUtils.logError(TRAppLifecycleObserver.class, "notifyListenersAppStateChanged", e);
        }
    }

    /**
     * Follows the same locking and exception handling as notifyAppStateChanged.
     */
    public final synchronized void notifyIdleModeChanged(boolean isIdleMode) {
        try {
            for (AppStateListener listener : listeners) {
                listener.onIdleModeChanged(isIdleMode);
            }
        } catch (Exception e) {
            LogUtils.logError(TRAppLifecycleObserver.class, "notifyListenersIdleModeChanged", e);
        }
    }

    public final void broadcastAppState() {
        Intent intent = new Intent("AppStateChanged");
        // Receivers get the state as its enum name string, for example "Background".
        intent.putExtra("ExtraAppState", state.name());
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
