package app.ble;

import unnamed.ClassReferences;
import unnamed.DeclarationContainer;
import unnamed.MutablePropertyReferenceBase;

public final class ReaderPropertyReference extends MutablePropertyReferenceBase {
    public ReaderPropertyReference(ReaderConnectionHandler readerConnectionHandler) {
        super(readerConnectionHandler);
    }

    @Override
    public final Object get() {
        return ReaderConnectionHandler.getConnectionListener((ReaderConnectionHandler) this.receiver);
    }

    @Override
    public final String getSignature() {
        return StringDecoder.decode("",
                'D', '\u0003');
    }

    public final void set(Object obj) {
        ReaderConnectionHandler.resetConnectionListener((ReaderConnectionHandler) this.receiver, (ConnectionListener) obj);
    }

    @Override
    public final String getName() {
        return StringDecoder.decode("", 'p', '\u0002');
    }

    @Override
    public final DeclarationContainer getOwner() {
        return ClassReferences.classOf(ReaderConnectionHandler.class);
    }
}
