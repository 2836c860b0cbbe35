/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/** A reader connection event of an NFC (HCE) opening. */
public final class HceConnectionEvent {
    private final Reader reader;
    private final ReaderConnectionEventType type;
    private final int closeReason;
    private final ReaderConnectionInfoType info;

    public HceConnectionEvent(Reader reader, ReaderConnectionEventType type, int closeReason, ReaderConnectionInfoType info) {
        this.reader = reader;
        this.type = type;
        this.closeReason = closeReason;
        this.info = info;
    }
}
