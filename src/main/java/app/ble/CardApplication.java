/*
 * Contract for the card runtime: applets are installed under AIDs, their state is queried, and
 * sessions are opened either by AID or from a SELECT command's parameters.
 */
package app.ble;

import javacard.framework.AID;
import javacard.framework.SystemException;

/** A card runtime: installs applets under their AIDs and opens sessions with them (CardApplicationManager). */
public interface CardApplication {
    CardSession openSession(AID appletKey) throws SystemException;

    AID installApplet(AID appletKey, AppletInstance applet, byte[] appletParams, short paramOffset, byte privilegedFlag)
            throws SystemException;

    void releaseAll();

    CardSession openSessionByHandle(ApduCommandParam param) throws SystemException;

    AppletState getAppletState(AID appletKey);

    /**
     * Unlike openSessionByHandle, this declares no SystemException.
     */
    CardSession openSessionByParam(ApduCommandParam param);

    void resetAll();

    AID installEmpty(AID appletKey, AppletInstance applet) throws SystemException;

    AID createHandle(byte[] appletParams, short paramOffset, byte privilegedFlag);

    void setDebugMode(byte debugMode);
}
