/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** Makes the signal filter of each reader. */
public class SignalFilterCreator {
    public SignalFilter createFilter(String readerAddress) {
        return new AmnesiacArmaSignalFilter(0.6D, 2000L);
    }
}
