package app.ble;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import unnamed.xn;
import unnamed.UnaryFunction;
import unnamed.UnitValue;

public final class ExpiryRemover extends xn
  implements UnaryFunction
{
  public ExpiryRemover(DeviceRegistry
 paramDeviceRegistry
)
  {
    super(1, paramDeviceRegistry
);
  }

  @Override
  public final String getName()
  {
    return StringDecoder.decodeExtended("", '\u0016', '\u00f7', '\u0003');
  }

  @Override
  public final KDeclarationContainer getOwner()
  {
    return Reflection.getOrCreateKotlinClass(DeviceRegistry.class);
  }

  @Override
  public final String getSignature()
  {
    return StringDecoder.decode("", '{', '\0');
  }

  public final void setDelay(long paramLong)
  {
    ((DeviceRegistry
)this.receiver).removeExpired(paramLong);
  }

  @Override
  public final Object invoke(Object o)
  {
    setDelay(((Number) o).longValue());
    return UnitValue.INSTANCE;
  }
}
