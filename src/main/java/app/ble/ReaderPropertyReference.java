package app.ble;

import ble.PeripheralController;

import unnamed.b30;
import unnamed.bc0;
import unnamed.bt;

public final class ReaderPropertyReference extends b30 {
    public ReaderPropertyReference(PeripheralController readerConnectionHandler) {
        super(readerConnectionHandler);
    }

    @Override
    public final Object get() {
        return PeripheralController.getConnectionListener((PeripheralController) this.receiver);
    }

    @Override
    public final String getSignature() {
        return StringDecoder.decode("",
                'D', '\u0003');
    }

    public final void set(Object obj) {
        PeripheralController.setConnectionListener((PeripheralController) this.receiver, (BaseConnector) obj);
    }

    @Override
    public final String getName() {
        return StringDecoder.decode("", 'p', '\u0002');
    }

    @Override
    public final bt getOwner() {
        return bc0.b(PeripheralController.class);
    }
}
