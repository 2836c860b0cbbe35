/*
 * Supplies a no-argument Kotlin function that creates a new Android Handler on each call, with a
 * shared instance for reuse.
 */
package app.ble;

import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


public final class HandlerFactory extends Lambda<Handler> implements Function0<Handler> {

    public static final HandlerFactory instance = new HandlerFactory();

    public HandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        // The no-argument Handler binds to the calling thread's Looper, so invoke must run on a
        // thread that has one.
        return new Handler();
    }

}
