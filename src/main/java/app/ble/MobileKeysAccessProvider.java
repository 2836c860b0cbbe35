/*
 * Supplies its callers with the access manager and the event dispatcher.
 */
package app.ble;

public interface MobileKeysAccessProvider {
    AccessManager getAccessManager();

    EventDispatcher getEventDispatcher();
}
