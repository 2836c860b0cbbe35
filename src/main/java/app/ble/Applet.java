package app.ble;

import java.util.Arrays;

import javacard.framework.AID;
import javacard.framework.ISO7816;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the card applets: registers with the card runtime and keeps the applet's memory, each byte sealed
 * (AES-CTR at its address) with the key combined from the loaded key parts and the stored seed.
 * Addresses are chunk + offset; the key parts are XORed into one key block.
 */
public abstract class Applet implements CommandDispatcher {
    private static final short KEY = 16;
    private final byte[] memory;
    private final byte[] keyArea = new byte[2 * KEY];
    private byte[] seed;

    public Applet(short size) {
        this.memory = new byte[size];
    }

    @Override
    public void dispatch(byte[] aid, short offset, byte length) {
        ManagerHolder.getInstance().register(new AID(aid, offset, length), this);
    }

    /** Stores length bytes of buffer from bufferOffset at chunk + offset, sealed. */
    public void setChunk(short chunk, short offset, short length, byte[] buffer, short bufferOffset) {
        emit(buffer, bufferOffset, chunk, offset, length);
        processChunk(chunk, offset, length);
    }

    /** Opens length bytes at chunk + offset into buffer at destination; returns destination + length. */
    public short fetchChunk(short chunk, short offset, byte[] buffer, short destination, short length) {
        byte[] data = new byte[length];
        copyIn(chunk, offset, data, (short) 0, length);
        System.arraycopy(crypt(data, chunk + offset), 0, buffer, destination, length);
        return (short) (destination + length);
    }

    /** Seals length bytes at chunk + offset in place. */
    public void processChunk(short chunk, short offset, short length) {
        byte[] data = new byte[length];
        copyIn(chunk, offset, data, (short) 0, length);
        emit(crypt(data, chunk + offset), (short) 0, chunk, offset, length);
    }

    public void copyIn(short chunk, short offset, byte[] destination, short destinationOffset, short length) {
        System.arraycopy(memory, chunk + offset, destination, destinationOffset, length);
    }

    public void emit(byte[] source, short sourceOffset, short chunk, short offset, short length) {
        System.arraycopy(source, sourceOffset, memory, chunk + offset, length);
    }

    /** Copies a key part into the key area at block + offset. */
    public void loadBlock(byte[] source, short sourceOffset, short block, short offset, short length) {
        System.arraycopy(source, sourceOffset, keyArea, block + offset, length);
    }

    /** Where a further key part is loaded before flushBlock combines it. */
    public short getBlockOffset() {
        return KEY;
    }

    /** XORs the key part at block into the key at target, then clears it. */
    public void flushBlock(short target, short block) {
        for (int i = 0; i < KEY; i++) {
            keyArea[target + i] ^= keyArea[block + i];
            keyArea[block + i] = 0;
        }
    }

    public void storeKey(byte[] seed, short offset) {
        this.seed = Arrays.copyOfRange(seed, offset, offset + KEY);
    }

    /** SELECT; UPDATE BINARY and READ BINARY at address P1P2 (Lc/Le bytes). Errors answer 6F00. */
    public byte[] process(byte[] apdu) {
        short address = (short) (((apdu[2] & 0xff) << 8) & 0x7f00);
        short offset = (short) (apdu[3] & 0xff);
        short length = (short) (apdu.length > 4 ? apdu[4] & 0xff : 0);
        try {
            switch (apdu[1]) {
                case ISO7816.INS_SELECT:
                    return status(ISO7816.SW_NO_ERROR);
                case (byte) 0xD6:
                    setChunk(address, offset, length, apdu, (short) 5);
                    return status(ISO7816.SW_NO_ERROR);
                case (byte) 0xB0:
                    byte[] out = new byte[length + 2];
                    fetchChunk(address, offset, out, (short) 0, length);
                    System.arraycopy(status(ISO7816.SW_NO_ERROR), 0, out, length, 2);
                    return out;
                default:
                    return status(ISO7816.SW_INS_NOT_SUPPORTED);
            }
        } catch (RuntimeException e) {
            return status(ISO7816.SW_UNKNOWN);
        }
    }

    private static byte[] status(short sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private byte[] crypt(byte[] data, int position) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyArea, 0, KEY, "AES"), new IvParameterSpec(seed));
            byte[] stream = cipher.doFinal(new byte[position + data.length]);
            byte[] out = new byte[data.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) (data[i] ^ stream[position + i]);
            }
            return out;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
