/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** What happened to a reader connection. */
public enum ReaderConnectionEventType {
    OPENED, CLOSED, INFO
}
