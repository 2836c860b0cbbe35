/*
 * Holds one SLF4J logger named "MobileKeys", created at class load and shared by all callers.
 */
package app.ble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SDK's shared logger.
 */
public final class LoggerHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger("MobileKeys");

    private LoggerHolder() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
