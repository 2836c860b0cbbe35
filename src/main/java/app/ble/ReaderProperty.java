package app.ble;

import ble.PeripheralController;

import unnamed.b30;
import unnamed.bc0;
import unnamed.bt;

public final class ReaderProperty extends b30 {
    public ReaderProperty(PeripheralController readerConnectionHandler) {
        super(readerConnectionHandler);
    }

    @Override
    public final String getName() {
        String name = StringCipher.decodeWithKey("", '"', '\u00ad', '\0');
        return name;
    }

    @Override
    public final Object get() {
        return PeripheralController.getConnectionListener((PeripheralController) receiver);
    }

    @Override
    public final bt getOwner() {
        return bc0.b(PeripheralController.class);
    }

    @Override
    public final String getSignature() {
        String sig = StringCipher.decode("", '\u0089', '\u0003');
        return sig;
    }

    public final void set(Object value) {
        PeripheralController.setConnectionListener((PeripheralController) receiver, (BaseConnector) value);
    }
}
