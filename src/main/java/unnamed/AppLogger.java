/*
 * Static logging calls that take a caller class, a tag or duration, and a message or throwable;
 * every method body is empty, so calling them has no effect.
 */
package unnamed;

/**
 * Logging entry points; all of them are no-ops.
 */
public final class AppLogger
{
	static
	{
		// Runs once when the class is first loaded; the created channel is not stored anywhere.
		new LogChannel("AppLog");
	}
	
	public static void logTimed(Class caller, long millis, String message)
	{
	}
	
	public static void debug(Class caller, String tag, String message)
	{
	}

	public static void debugWithCause(Class caller, String tag, String message, Throwable e)
	{
	}
	
	public static void debugCause(Class caller, String tag, Throwable e)
	{
	}
	
	public static void info(Class caller, String tag, String message)
	{
	}

	public static void infoWithCause(Class caller, String tag, String message, Throwable e)
	{
	}

	public static void infoCause(Class caller, String tag, Throwable t)
	{
	}
}
