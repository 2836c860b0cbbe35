/*
 * Describes a server environment by its type, retry count, cooldown, maximum polling time and a
 * pinned flag, and turns it into a comma-separated string and back. buildRequest opens an HTTP
 * connection to a URL, using the method named by the mode and the polling time as the timeout.
 */
package app.ble;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A server environment: its type and how requests to it are retried and timed out.
 */
public class EnvironmentBase implements ReportConfig {

    private static final int DEFAULT_RETRY_COUNT = 3;
    private static final int DEFAULT_COOLDOWN_MS = 1000;
    private static final int DEFAULT_MAX_POLLING_MS = 30000;

    private final EnvironmentType type;
    private final int retryCount;
    private final int cooldownPeriod;
    private final int maxPollingTime;
    private final boolean pinned;

    public EnvironmentBase(EnvironmentType type, int retryCount, int cooldownPeriod, int maxPollingTime, boolean pinned) {
        this.type = type;
        this.retryCount = retryCount;
        this.cooldownPeriod = cooldownPeriod;
        this.maxPollingTime = maxPollingTime;
        this.pinned = pinned;
    }

    /** Kotlin default-argument constructor: each set bit of mask (1 type ... 16 pinned) takes that default. */
    public EnvironmentBase(EnvironmentType type, int retryCount, int cooldownPeriod, int maxPollingTime, boolean pinned,
                           int mask, ConfigBuilderMarker marker) {
        // Example: mask 6 keeps type, maxPollingTime and pinned but takes retry count 3 and
        // cooldown 1000 ms. Bit 16 forces pinned to false, its default.
        this((mask & 1) != 0 ? EnvironmentType.DEFAULT : type, (mask & 2) != 0 ? DEFAULT_RETRY_COUNT : retryCount,
                (mask & 4) != 0 ? DEFAULT_COOLDOWN_MS : cooldownPeriod, (mask & 8) != 0 ? DEFAULT_MAX_POLLING_MS : maxPollingTime,
                (mask & 16) == 0 && pinned);
    }

    /**
     * Reads toString's format back, so "DEFAULT,3,1000,30000,false" gives the default environment.
     * Fewer than five fields throw ArrayIndexOutOfBoundsException, a bad number throws
     * NumberFormatException and an unknown type throws IllegalArgumentException.
     */
    static EnvironmentBase fromString(String text) {
        String[] parts = text.split(",");
        return new EnvironmentBase(EnvironmentType.valueOf(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]), Boolean.parseBoolean(parts[4]));
    }

    @Override
    public HttpURLConnection buildRequest(String url, Mode mode) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(mode.name());
        // maxPollingTime, in milliseconds, bounds both connecting and each read; for
        // HttpURLConnection a value of 0 means no timeout.
        connection.setConnectTimeout(maxPollingTime);
        connection.setReadTimeout(maxPollingTime);
        return connection;
    }

    @Override
    public String toString() {
        // The field order must match the order fromString parses.
        return type + "," + retryCount + "," + cooldownPeriod + "," + maxPollingTime + "," + pinned;
    }
}
