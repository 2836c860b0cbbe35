/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.domain;

/** A one-time password as stored by the applet (ASCII digits). */
public final class OtpValue {
    private final byte[] value;

    public OtpValue(byte[] value) {
        this.value = value.clone();
    }

    public String formatted() {
        return new String(value, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
