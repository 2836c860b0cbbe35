/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** A response APDU: data followed by the status word. */
public final class ApduResult {
    private final byte[] data;
    private final StatusWord status;

    public ApduResult(byte[] data, StatusWord status) {
        this.data = data.clone();
        this.status = status;
    }

    /** A whole response: data then the two status bytes. */
    public ApduResult(byte[] response) {
        this(java.util.Arrays.copyOf(response, response.length - 2),
                new StatusWord(((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF)));
    }

    public StatusWord status() {
        return status;
    }

    public byte[] toBytes() {
        byte[] sw = status.toBytes();
        byte[] out = new byte[data.length + 2];
        System.arraycopy(data, 0, out, 0, data.length);
        System.arraycopy(sw, 0, out, data.length, 2);
        return out;
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }
}
