/*
 * Checks that OtpReader reads an OTP value and its counter through a session opened on the key's
 * applet, and that an applet refusal surfaces as a SessionException. Each test records the
 * instruction bytes the applet receives, so the order of commands is checked along with the
 * results.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;

/** OTP value and counter read from a Seos applet stand-in through a session on the key's ADF. */
public class OtpReaderTest {

    /**
     * Instruction bytes (APDU byte 1) in the order the applet received them; shared by both applet
     * lambdas of a test.
     */
    private final List<Integer> instructions = new ArrayList<>();

    /**
     * Answers 0xA5 with 9000; answers 0xCB with a DF26 or DF27 record chosen by P2 (apdu[3]),
     * followed by 9000, only when hasOtp is set; every other command gets 6A82.
     */
    private UnaryOperator<byte[]> applet(boolean hasOtp) {
        return apdu -> {
            int ins = apdu[1] & 0xFF;
            instructions.add(ins);
            if (ins == 0xA5) return new byte[] {(byte) 0x90, 0x00};
            if (ins == 0xCB && hasOtp && apdu[3] == 0x26) return new byte[] {(byte) 0xDF, 0x26, 6, '4', '0', '9', '1', '1', '7', (byte) 0x90, 0x00};
            if (ins == 0xCB && hasOtp && apdu[3] == 0x27) return new byte[] {(byte) 0xDF, 0x27, 2, 0x01, 0x2A, (byte) 0x90, 0x00};
            return new byte[] {0x6A, (byte) 0x82};
        };
    }

    @Test
    public void readsOtpValueAndCounter() throws Exception {
        OtpReader reader = new OtpReader(p -> Session.open(applet(true), p), new MobileKey("1.3.6.1.4.1.59685.8.1"));
        assertEquals("409117", reader.readOtpValue());
        // The DF27 record carries the bytes 0x01 0x2A, and 0x012A is 256 + 42 = 298.
        assertEquals(298L, reader.readOtpCounter());
        // Each read sends 0xA5 before its 0xCB, so two reads give four instructions.
        assertEquals(List.of(0xA5, 0xCB, 0xA5, 0xCB), instructions);
    }

    @Test
    public void refusedReadIsASessionError() {
        OtpReader reader = new OtpReader(p -> Session.open(applet(false), p), new MobileKey("1.3.6.1.4.1.59685.8.1"));
        try {
            reader.readOtpValue();
            fail();
        } catch (SessionException e) {
            // With hasOtp false the 0xCB read falls through to the default answer, whose status
            // word ends the exception message.
            assertTrue(e.getMessage().endsWith("6A82"));
        }
    }
}
