package app.ble;

import javacard.framework.AID;

/** A SELECT-by-AID command APDU: CLA INS P1 P2 Lc AID. */
public final class ApduCommandParam {
    private final byte[] apdu;

    public ApduCommandParam(byte[] apdu) {
        this.apdu = apdu;
    }

    public AID getAid() {
        return new AID(apdu, (short) 5, apdu[4]);
    }
}
