/*
 * Thin wrappers over android.util.Log that tag each line with the caller's simple class name, plus
 * a text form of an Intent.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

/**
 * Log lines of the TR framework's lifecycle and receiver classes, written to android.util.Log.
 */
public final class LogUtils {
    public static void logError(Class<?> caller, String method, Throwable t) { Log.e(caller.getSimpleName(), method, t); }

    public static void logWarning(Class<?> caller, String method, Throwable t) { Log.w(caller.getSimpleName(), method, t); }

    public static void logInfo(Class<?> caller, String method, Object message) { Log.i(caller.getSimpleName(), method + ": " + message); }

    public static void logDebug(Class<?> caller, String method, String message, Object value) {
        // message and value are joined with no separator: "count=" and 3 give "onReceive:
        // count=3".
        Log.d(caller.getSimpleName(), method + ": " + message + value);
    }

    public static String describeIntent(Intent intent) {
        // A null action shows as "null", followed by the text of the extras Bundle.
        return intent == null ? "null" : intent.getAction() + " " + intent.getExtras();
    }
}
