package app.ble;

import unnamed.b30;
import unnamed.bc0;
import unnamed.bt;

public final class ReaderProperty extends b30 {
    public ReaderProperty(ReaderConnectionHandler readerConnectionHandler) {
        super(readerConnectionHandler);
    }

    @Override
    public final String getName() {
        String name = StringCipher.decodeWithKey("", '"', '\u00ad', '\0');
        return name;
    }

    @Override
    public final Object get() {
        return ReaderConnectionHandler.getRequiredConnectionListener((ReaderConnectionHandler) receiver);
    }

    @Override
    public final bt getOwner() {
        return bc0.b(ReaderConnectionHandler.class);
    }

    @Override
    public final String getSignature() {
        String sig = StringCipher.decode("", '\u0089', '\u0003');
        return sig;
    }

    public final void set(Object value) {
        ReaderConnectionHandler.resetConnectionListener((ReaderConnectionHandler) receiver, (ConnectionListener) value);
    }
}
