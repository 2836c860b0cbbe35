package app.ble;

/** How a trigger wants a reader opened: over BLE, over the network (triggered: asked for by the trigger), or not. */
public enum OpeningFlag {
    BLE_OPENING, NETWORK_OPENING, NETWORK_OPENING_TRIGGERED, NO_OPENING
}
