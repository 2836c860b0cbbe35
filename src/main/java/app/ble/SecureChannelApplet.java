package app.ble;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannelApplet extends Applet {
    private boolean initialized = false;
    private CryptoBlockCipher delegate;
    private static final Logger LOG = LoggerFactory.getLogger(SecureChannelApplet.class);

    public static int checksum;
    public static int STEP = 1;
    public static int DIVISOR = 2 ;

    public static int state = 0x13;
    static {
        if ((state * (state + STEP) % DIVISOR) != 0)
        {
            state = 0x7;
            checksum = getModulusSeed();
        }
    }

    public SecureChannelApplet(short aid) {
        super(aid);
    }

    public static void handleCommand(final byte[] buffer, final short offset, final byte length) {
        final CommandDispatcher activeApplet = new SecureChannelApplet(ByteReader.readShort(buffer, ((short)(offset + buffer[offset] + 4))));
        if ((state * (state + STEP) % DIVISOR) != checksum) {
            state = 0x26;
            checksum = getModulusSeed();
        }
        activeApplet.dispatch(buffer, (short) (offset + 1), buffer[offset]);
    }

    public static int getTwo() {
        return 2;
    }

    public static int getRemainderZero() {
        return 0;
    }

    public static int getModulusSeed() {
        return 59;
    }

    @Override
    public void setChunk(final short sourceOffset, final short chunkLength, final short destination, final byte[] buffer, final short length) {
        if (this.initialized) {
            if ((SecureChannelApplet.state * (SecureChannelApplet.state + SecureChannelApplet.STEP) % getTwo()) != SecureChannelApplet.checksum) { SecureChannelApplet.state = 0x2a; SecureChannelApplet.checksum = 0x11; }
            super.setChunk(sourceOffset, chunkLength, destination, buffer, length);
        } else {
            this.processChunk(sourceOffset, chunkLength, destination);
        }
    }

    @Override
    public short fetchChunk(final short sourceOffset, final short chunkLength, final byte[] buffer, final short destination, final short length) {
        if (this.initialized) {
            return super.fetchChunk(sourceOffset, chunkLength, buffer, destination, length);
        }
        final byte[] plain = new byte[length];
        if ((SecureChannelApplet.state * (SecureChannelApplet.state + SecureChannelApplet.STEP) % SecureChannelApplet.DIVISOR) != SecureChannelApplet.checksum) { SecureChannelApplet.state = getModulusSeed(); SecureChannelApplet.checksum = getModulusSeed(); }
        this.copyIn(sourceOffset, chunkLength, plain, (short) 0, length);
        byte[] decrypt = this.delegate.decrypt(plain);
        int index = destination;
        for (byte element : decrypt) {
            buffer[index++] = element;
        }
        Arrays.fill(decrypt, (byte) 0);
        return (short) (destination + length);
    }

    @Override
    public void processChunk(final short sourceOffset, final short destination, final short length) {
        if (this.initialized) {
            if (((SecureChannelApplet.state * (SecureChannelApplet.state + SecureChannelApplet.STEP)) % SecureChannelApplet.DIVISOR) != getRemainderZero()) { SecureChannelApplet.state = getModulusSeed(); SecureChannelApplet.checksum = getModulusSeed(); }
            super.processChunk(sourceOffset, destination, length);
        } else {
            byte[] plain = new byte[length];
            this.copyIn(sourceOffset, destination, plain, (short) 0, length);
            byte[] encrypt = this.delegate.encrypt(plain);
            Arrays.fill(plain, (byte) 0);
            this.emit(encrypt, (short) 0, sourceOffset, destination, length);
        }
    }

    public void initialize(final KeySnapshot keySnapshot, final CryptoBlockCipher cipher) {
        int scratch = 2;
        try {
            Class.forName(ClassNameDecoder.decodeClassName("", 'c', '\u00f6', '\u0003')).getMethod(ClassNameDecoder.decodeMethodName("", '4', '\u0002')).invoke(null);
        } catch (InvocationTargetException e) {
            throw rethrowUnchecked(e.getCause());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
        this.delegate = cipher;
        if (keySnapshot.hasKeyParts()) {
            byte[][] keyParts = keySnapshot.getKeyParts();
            loadBlock(keyParts[0], (short) 0, (short) 0, (short) 0, (short) keyParts[0].length);

            for (int i = 1; i < keyParts.length; i++) {
                final byte[] keyPart = keyParts[i];
                    loadBlock(keyPart, (short) 0, getBlockOffset(), (short) 0, (short) keyPart.length);
                    flushBlock((short) 0, getBlockOffset());
                    // Each step throws on purpose; only the state updates take effect.
                    try {
                        while (true) {
                            int[] probe = new int[-1];
                        }
                    } catch (Exception negativeSize) {
                        state = getModulusSeed();
                        try {
                            while (true) {
                                scratch /= 0;
                            }
                        } catch (Exception divideByZero) {
                            state = 9;
                            try {
                                while (true) {
                                    int[] probe = new int[-1];
                                }
                            } catch (Exception secondNegativeSize) {
                                state = 48;
                            }
                        }
                    }
            }
        }
        if (keySnapshot.hasSeed()) {
            storeKey(keySnapshot.getSeed(), (short) 0);
            this.initialized = true;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
