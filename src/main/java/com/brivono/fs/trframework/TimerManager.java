/*
 * Keeps at most one pending timer per name in a static map and posts ticks to one shared
 * main-looper Handler. start replaces any timer of the same name. fire first checks that the map
 * still holds this instance, so the posted tick of a cancelled or replaced timer does nothing.
 * One-shot timers remove themselves before their callback; repeating ones repost first.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Named timers on the main looper. Scheduling a name again replaces its timer.
 */
public class TimerManager {
    public interface TimerCallback {
        void onTimer(TimerManager timer, Object userInfo);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final HashMap<String, TimerManager> TIMERS = new HashMap<>();

    public final String name;
    public final long interval;
    public final boolean repeat;
    public final Object userInfo;
    private final TimerCallback callback;
    private final Runnable tick = this::fire;

    public TimerManager(String name, long interval, boolean repeat, Object userInfo, TimerCallback callback) {
        this.name = name;
        this.interval = interval;
        this.repeat = repeat;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    public static TimerManager schedule(String name, long delay, Object userInfo, TimerCallback callback) {
        TimerManager timer = new TimerManager(name, delay, false, userInfo, callback);
        timer.start();
        return timer;
    }

    public static synchronized void cancel(String name) {
        TimerManager timer = TIMERS.remove(name);
        if (timer != null) {
            HANDLER.removeCallbacks(timer.tick);
        }
    }

    public static synchronized TimerManager getTimer(String name) { return TIMERS.get(name); }

    public void start() {
        synchronized (TimerManager.class) {
            cancel(name);
            TIMERS.put(name, this);
        }
        // A negative interval posts the tick at once.
        HANDLER.postDelayed(tick, Math.max(0, interval));
    }

    private void fire() {
        synchronized (TimerManager.class) {
            if (TIMERS.get(name) != this) {
                return;
            }
            if (repeat) {
                // Repeats are at least 1 ms apart, so a zero interval cannot flood the looper.
                HANDLER.postDelayed(tick, Math.max(1, interval));
            } else {
                TIMERS.remove(name);
            }
        }
        // The callback runs outside the lock, so it may schedule or cancel timers, even under its
        // own name.
        callback.onTimer(this, userInfo);
    }
}
