package app.ble;

import android.content.Context;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.jvm.functions.Function1;
import unnamed.xn;

/** Function reference to Context#getSystemService bound to a context. */
public final class SystemServiceFunction extends xn implements Function1<String, Object> {

  public SystemServiceFunction(Context context) {
    super(1, context);
  }

  @Override
  public final Object invoke(String name) {
    return ((Context) this.receiver).getSystemService(name);
  }

  @Override
  public final String getName() {
    return StringCodec.decode("", '\u0087', '\u0002');
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(Context.class);
  }

  @Override
  public final String getSignature() {
    return StringCodec.decodeKeyed("", '\u00e2', '\u00ec', '\u0001');
  }

}
