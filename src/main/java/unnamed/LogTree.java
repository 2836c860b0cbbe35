package unnamed;

import android.util.Log;

/**
 * Where Logger writes its lines: the device log, one line per call, the stack trace appended.
 */
public class LogTree {

    protected void log(int priority, String tag, String message, Throwable t) {
        if (t != null) {
            message = (message == null || message.isEmpty() ? "" : message + "\n") + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? "App" : tag, message == null ? "" : message);
    }
}
