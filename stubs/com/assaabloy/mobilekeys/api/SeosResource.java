/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/** A channel to a reader that sends command APDUs and takes the responses. */
public interface SeosResource extends Closeable {
    void open();

    /** The next command, or null when the reader has closed the channel. */
    ApduCommand read();

    void write(ApduResult result);

    @Override
    void close();
}
