/*
 * Checks three rules under the TR framework's jobs, with no Bluetooth or server. A BrokerSession
 * must rebuild a frame that arrives split into packets with 2-byte headers. Two sessions with
 * equal crypto state must decrypt each other's frames. TRFrameworkDatabase must update settings in
 * place and read owner system codes as hex. Each session wraps a new BrokerPeripheral and carries
 * an initialized BrokerEvent summary, whose timing metrics the reassembly test reads.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import unnamed.BrokerEvent;
import unnamed.CryptoUtils;
import unnamed.OwnerData;

/** The framing, crypto and database rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TRFrameworkRulesTest {

    @After
    public void tearDown() {
        TRFrameworkDatabase.createError(TrTestSupport.app());
    }

    /**
     * The summary is set and initialized up front because the reassembly test reads
     * sessionSummary.timing afterwards.
     */
    private static BrokerSession session() {
        BrokerSession s = new BrokerSession(new BrokerPeripheral());
        s.sessionSummary = new BrokerEvent();
        s.sessionSummary.initialize();
        return s;
    }

    @Test
    public void aFrameOver255BytesIsReassembledWhole() {
        // 16 packets of 18 bytes at most (4-bit packet index); 280 bytes needs the length's high bits.
        byte[] frame = new byte[280];
        // Byte values of i mod 256 make any dropped or misplaced chunk show up in the final
        // comparison.
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        BrokerSession s = session();
        byte[][] got = new byte[1][];
        s.brokerResponseCallback = (error, data) -> got[0] = data;
        // 280 bytes give 16 chunks, i = 0 to 15: fifteen of 18 bytes and a last one of 280 - 270 =
        // 10.
        for (int i = 0; i * 18 < frame.length; i++) {
            int n = Math.min(18, frame.length - i * 18);
            byte[] chunk = new byte[n + 2];
            // 280 is 0x118, so byte 0 gets 0x18. Byte 1 keeps the high bits (0x1) in its low
            // nibble and the packet index in its high nibble; chunk 15, for example, gets 0xF1.
            chunk[0] = (byte) frame.length;
            chunk[1] = (byte) ((frame.length >> 8 & 0xF) | i << 4);
            System.arraycopy(frame, i * 18, chunk, 2, n);
            s.receiveNextBytes(chunk);
        }
        // The delivered data has one extra byte ahead of the frame, so the comparison starts at
        // index 1.
        assertArrayEquals(frame, Arrays.copyOfRange(got[0], 1, got[0].length));
        // Each packet came once, so the session's metrics count none as rejected.
        assertEquals(0, s.sessionSummary.timing.rejectedPackets);
    }

    @Test
    public void framesEncryptedByOneSideDecryptOnTheOther() {
        // Both sessions get mode 6, the same all-7 key and their own clone of one random 16-byte
        // IV, so neither session shares an IV array with the other.
        byte[] key = new byte[16], rtcKey = CryptoUtils.generateRandomBytes(16);
        Arrays.fill(key, (byte) 7);
        BrokerSession phone = session(), lock = session();
        for (BrokerSession s : new BrokerSession[]{phone, lock}) {
            s.cryptoState.mode = 6;
            s.cryptoState.key = key;
            s.cryptoState.iv = rtcKey.clone();
        }
        // Two frames in a row check that the sides still agree after the first frame, not only
        // from a fresh state.
        for (String text : new String[]{"first frame", "a second, longer frame of the same session"}) {
            byte[] plain = text.getBytes();
            byte[] sent = phone.encryptFrame(plain, true);
            // The ciphertext must differ from the plaintext, so a pass-through would fail here.
            assertEquals(false, Arrays.equals(plain, sent));
            assertArrayEquals(plain, lock.decryptPayload(sent, true));
        }
    }

    @Test
    public void settingsAreUpdatedInPlaceAndOwnerSystemCodesReadAsHex() {
        assertNull(TRFrameworkDatabase.createErrorWithMessage(TrTestSupport.app(), "pw"));
        TRFrameworkDatabase db = TRFrameworkDatabase.getInstance();
        // Two writes to dns must leave one tr_config row with id dns, holding the second value.
        db.setStringSetting("dns", "http://127.0.0.1:1/a");
        db.setStringSetting("dns", "http://127.0.0.1:1/b");
        assertEquals("http://127.0.0.1:1/b", db.getDns());
        assertEquals(1, db.count("tr_config", "id = ?", new String[]{"dns"}));

        OwnerData owner = new OwnerData();
        owner.setOwnerId(3L);
        owner.setName("Hotel");
        owner.setSystemCode("0000ABCD");
        owner.setInventoryOwner(false);
        owner.setMeteringRequired(false);
        db.save(OwnerData.class, owner);
        // "0000ABCD" is read as hex, giving 0xABCD = 43981.
        assertEquals(Long.valueOf(0xABCD), db.getSystemCodeForName("Hotel"));
    }
}
