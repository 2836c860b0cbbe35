/*
 * Sleeps without throwing; on interruption it logs the reason and restores the thread's interrupt
 * flag.
 */
package unnamed;

/**
 * Blocks the calling thread for a while.
 */
public final class SleepUtils {
    public static void pause(String reason, long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            AppLogger.debug(SleepUtils.class, "pause", reason + " interrupted");
            Thread.currentThread().interrupt();
        }
    }
}
