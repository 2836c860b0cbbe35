/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** Extra information on a reader connection event. */
public enum ReaderConnectionInfoType {
    INFO_NO_INFO
}
