package app.ble;

import unnamed.BoundReference;
import unnamed.DeclarationOwner;
import unnamed.NoArgFunction;
import unnamed.ReflectionFactory;
import unnamed.UnitValue;

public final class ReceiverInvoker extends BoundReference implements NoArgFunction {
@Override
public final String getName() {
   return StringDecoder.decodeKeyed("", '\u009d', '\\', (char)3);
}

@Override
public final DeclarationOwner getOwner() {
   DeclarationOwner owner = ReflectionFactory.ownerOf(NfcKeyService.class);
   return owner;
}

@Override
public final String getSignature() {
   return StringDecoder.decodeKeyed("", 'c', 'H', (char)1);
}

@Override
public final Object invoke() {
   this.invokeTarget();
   return UnitValue.INSTANCE;
}

public final void invokeTarget() {
   NfcKeyService.onCloseTimeout((NfcKeyService)super.receiver);
}

public ReceiverInvoker( NfcKeyService receiver) {
   super(0, receiver);
}
}
