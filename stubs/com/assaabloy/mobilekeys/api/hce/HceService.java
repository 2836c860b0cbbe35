/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;

/** NFC card emulation: relays the reader's APDUs to a session with the endpoint's Seos applet. */
public class HceService extends HostApduService {
    private ReaderSession session;

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        try {
            if (session == null) {
                session = MobileKeysApi.getInstance().getMobileKeys().openReaderSession();
            }
            return session.process(ApduCommand.parse(apdu)).toBytes();
        } catch (MobileKeysException | RuntimeException e) {
            return StatusWord.UNKNOWN.toBytes();
        }
    }

    @Override
    public void onDeactivated(int reason) {
        onCloseTimeout(this);
    }

    /** Ends the Seos session (the SDK's close timeout, app.ble.ReceiverInvoker, calls it). */
    public static void onCloseTimeout(HceService service) {
        if (service.session != null) {
            service.session.close();
            service.session = null;
        }
    }
}
