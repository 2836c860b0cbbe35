/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** A value the app hands to the SDK, such as its push id. */
public final class ApplicationProperty {
    public enum Key {
        PUSH_ID
    }

    private final Key key;
    private final String value;

    public ApplicationProperty(Key key, String value) {
        this.key = key;
        this.value = value;
    }

    public Key key() {
        return key;
    }

    public String value() {
        return value;
    }
}
