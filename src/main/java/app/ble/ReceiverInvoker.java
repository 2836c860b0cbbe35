/*
 * Kotlin function reference bound to one HceService: invoke calls HceService.onCloseTimeout on
 * that receiver and returns the Unit value, while name, owner and signature describe the reference
 * for reflection.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.hce.HceService;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import unnamed.NoArgFunction;
import unnamed.UnitValue;

public final class ReceiverInvoker extends FunctionReference implements NoArgFunction {
@Override
public final String getName() {
   return StringDecoder.decodeKeyed("", '\u009d', '\\', (char)3);
}

@Override
public final KDeclarationContainer getOwner() {
   KDeclarationContainer owner = Reflection.getOrCreateKotlinClass(HceService.class);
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
   HceService.onCloseTimeout((HceService)super.receiver);
}

public ReceiverInvoker( HceService receiver) {
   // Arity 0 matches NoArgFunction; FunctionReference keeps the receiver, and invokeTarget reads
   // it back.
   super(0, receiver);
}
}
