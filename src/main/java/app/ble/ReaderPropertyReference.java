package app.ble;

import ble.PeripheralController;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class ReaderPropertyReference extends MutablePropertyReference0 {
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
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PeripheralController.class);
    }
}
