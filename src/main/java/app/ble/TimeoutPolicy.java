package app.ble;

/** How long a command waits for a busy runner, and how often it looks again. */
public final class TimeoutPolicy {
    private final long timeoutMillis;
    private final long retryMillis;

    public TimeoutPolicy(long timeoutMillis, long retryMillis) {
        this.timeoutMillis = timeoutMillis;
        this.retryMillis = retryMillis;
    }

    public static TimeoutPolicy defaultTimeout() {
        return new TimeoutPolicy(30000L, 100L);
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public long getRetryMillis() {
        return retryMillis;
    }
}
