/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** Values the app adds to the statistics events. */
public class EventParameters {
    private final Number customEventValue;

    public EventParameters(Number customEventValue) {
        this.customEventValue = customEventValue;
    }

    public Number customEventValue() {
        return customEventValue;
    }
}
