package unnamed;

/**
 * Logger under the name some callers use, with its error lines tagged by the calling class.
 */
public final class ErrorLogger extends Logger {
    public static void error(Class<?> caller, String method, Throwable t) { tag(caller.getSimpleName()).error(t, method); }

    public static void error(Class<?> caller, String method, String message) { tag(caller.getSimpleName()).error(method + ": " + message); }

    public static void logError(Class<?> caller, String method, Throwable t) { tag(caller.getSimpleName()).error(t, method); }

    public static void logError(String message) { tag(null).error(message); }

    public static void logException(Class<?> caller, String method, Throwable t) { tag(caller.getSimpleName()).error(t, method); }

    public static void logException(Throwable t) { tag(null).exception(t); }
}
