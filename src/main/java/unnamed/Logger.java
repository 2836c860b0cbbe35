/*
 * Every call builds a Tagged with a tag (null for the static shortcuts) and ends in print. print
 * formats the message once and hands the line to each tree in the shared static list, in install
 * order. With no tree installed, the line is dropped.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's logger: lines go to every installed LogTree, under a tag. Messages with arguments are
 * formatted with String.format. ErrorLogger is this logger under its callers' name.
 */
public class Logger {

    private static final List<LogTree> trees = new ArrayList<>();

    /**
     * Installing the same tree twice makes it receive each line twice.
     */
    public static void install(LogTree tree) {
        synchronized (trees) {
            trees.add(tree);
        }
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return tag(tag);
    }

    public static void log(String message, Object... args) {
        tag(null).log(message, args);
    }

    public static void info(String message, Object... args) {
        tag(null).info(message, args);
    }

    public static void error(Throwable t) {
        tag(null).error(t);
    }

    static void print(int priority, String tag, Throwable t, String message, Object... args) {
        if (message != null && args != null && args.length > 0) {
            // Formatting happens only when arguments are given, so a lone message containing "%"
            // is passed as is. A format that does not match its arguments throws before any tree
            // sees the line.
            message = String.format(message, args);
        }
        // Holding the lock while iterating makes install wait instead of changing the list
        // mid-loop.
        synchronized (trees) {
            for (LogTree tree : trees) {
                tree.log(priority, tag, message, t);
            }
        }
    }

    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void debug(String message, Object... args) {
            print(Log.DEBUG, tag, null, message, args);
        }

        public void info(String message, Object... args) {
            print(Log.INFO, tag, null, message, args);
        }

        public void warn(String message, Object... args) {
            print(Log.WARN, tag, null, message, args);
        }

        public void log(String message, Object... args) {
            print(Log.VERBOSE, tag, null, message, args);
        }

        public void error(String message, Object... args) {
            print(Log.ERROR, tag, null, message, args);
        }

        public void error(Throwable t, String message, Object... args) {
            print(Log.ERROR, tag, t, message, args);
        }

        public void error(Throwable t) {
            // With no message and no arguments nothing is formatted, so LogTree writes only the
            // stack trace.
            print(Log.ERROR, tag, t, null);
        }

        public void exception(Throwable t) {
            print(Log.ERROR, tag, t, null);
        }
    }
}
