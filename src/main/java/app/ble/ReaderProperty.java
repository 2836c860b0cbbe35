package app.ble;

import ble.PeripheralController;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class ReaderProperty extends MutablePropertyReference0 {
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
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PeripheralController.class);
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
