package app.ble;

import android.os.SystemClock;

import java.util.Map;

import unnamed.Invokable;
import unnamed.NoResult;

public final class MapTickListener<T> implements TickListener<Void> {
    private final Invokable<Long, NoResult> action;
    private final Map<String, T> entries;

    public MapTickListener(Map<String, T> entries, Invokable<? super Long, NoResult> action) {
        this.entries = entries;
        this.action = (Invokable<Long, NoResult>)action;
    }

    public final Map<String, T> getEntries() {
        return this.entries;
    }

    public final Invokable<Long, NoResult> getAction() {
        return this.action;
    }

    @Override
    public void onTick(Void data) {
        if (!this.entries.isEmpty()) {
            this.action.invoke(SystemClock.elapsedRealtime());
        }

    }
}
