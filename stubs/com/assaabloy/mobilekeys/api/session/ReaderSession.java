/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** A session between a reader and the endpoint's Seos applet. */
public interface ReaderSession extends java.io.Closeable {
    boolean isSessionOpen();

    ApduResult process(ApduCommand command);

    @Override
    void close();
}
