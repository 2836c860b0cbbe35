/*
 * On each tick, calls the action with the current elapsed-realtime clock, but only while the map
 * has entries; the map is kept as given, so the caller's later additions and removals decide
 * whether ticks do anything.
 */
package app.ble;

import android.os.SystemClock;

import java.util.Map;

import unnamed.Invokable;
import kotlin.Unit;

public final class MapTickListener<T> implements TickListener<Void> {
    private final Invokable<Long, Unit> action;
    private final Map<String, T> entries;

    public MapTickListener(Map<String, T> entries, Invokable<? super Long, Unit> action) {
        this.entries = entries;
        this.action = (Invokable<Long, Unit>)action;
    }

    public final Map<String, T> getEntries() {
        return this.entries;
    }

    public final Invokable<Long, Unit> getAction() {
        return this.action;
    }

    @Override
    public void onTick(Void data) {
        if (!this.entries.isEmpty()) {
            this.action.invoke(SystemClock.elapsedRealtime());
        }

    }
}
