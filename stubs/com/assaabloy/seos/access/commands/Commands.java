/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

import java.math.BigInteger;
import java.util.Arrays;

/** Builds Seos commands. */
public final class Commands {
    private Commands() {
    }

    /** GET DATA (INS CB) of an object; its answer is the TLV tag (2 bytes), length (1 byte), value. */
    public static Command getSeosObject(SeosObjects object) {
        ApduCommand apdu = ApduCommand.of(0x00, 0xCB, object.tag() >> 8, object.tag() & 0xFF, new byte[0]);
        return new Command() {
            @Override
            public ApduCommand apdu() {
                return apdu;
            }

            @Override
            public Object parse(byte[] data) {
                int tag = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                if (tag != object.tag()) {
                    throw new IllegalArgumentException("unexpected tag " + Integer.toHexString(tag));
                }
                byte[] value = Arrays.copyOfRange(data, 3, 3 + (data[2] & 0xFF));
                return object == SeosObjects.OTP_VALUE ? new OtpValue(value) : new OtpCounter(new BigInteger(1, value).longValue());
            }
        };
    }
}
