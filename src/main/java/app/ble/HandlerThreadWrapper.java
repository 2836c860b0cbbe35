/*
 * Starts a named HandlerThread and wraps a Handler around its looper, so posted, delayed and
 * removed tasks all run in order on that single thread until it quits.
 */
package app.ble;

import android.os.Handler;
import android.os.HandlerThread;

/** A started HandlerThread and its Handler: the thread all BLE work of the SDK runs on. */
public final class HandlerThreadWrapper implements BleScheduler {
    private final HandlerThread thread;
    private final Handler handler;

    private HandlerThreadWrapper(HandlerThread thread) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * The thread must be started before the Handler is built, because getLooper has no looper to
     * return for a thread that has not started.
     */
    public static HandlerThreadWrapper startNew(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new HandlerThreadWrapper(thread);
    }

    @Override
    public boolean post(Runnable task) {
        return handler.post(task);
    }

    @Override
    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * Behaves the same as post and returns false when the looper is quitting and the task will not
     * run.
     */
    public boolean submit(Runnable task) {
        return handler.post(task);
    }

    public boolean quit() {
        // quitSafely still runs tasks that are already due, but drops delayed tasks not yet due
        // and refuses new posts.
        return thread.quitSafely();
    }
}
