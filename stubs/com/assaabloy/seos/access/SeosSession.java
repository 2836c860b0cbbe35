/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

/**
 * The endpoint's Seos applet as a reader session sees it. The applet and its keys live in the secure element, which is
 * not part of this build: this session answers SELECT of the Seos AID and refuses every other instruction.
 */
public class SeosSession implements ReaderSession {
    private boolean open = true;
    private boolean selected;

    @Override
    public boolean isSessionOpen() {
        return open;
    }

    @Override
    public ApduResult process(ApduCommand command) {
        if (!open) {
            throw new IllegalStateException("session closed");
        }
        if (command.isSelectAid()) {
            selected = Arrays.equals(command.getData(), SeosConstants.getSeosAppletAid());
            return new ApduResult(new byte[0], selected ? StatusWord.NO_ERROR : StatusWord.FILE_NOT_FOUND);
        }
        return new ApduResult(new byte[0], StatusWord.INS_NOT_SUPPORTED);
    }

    @Override
    public void close() {
        open = false;
        selected = false;
    }
}
