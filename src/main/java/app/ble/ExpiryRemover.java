package app.ble;

import unnamed.DeclarationContainer;
import unnamed.FunctionRef;
import unnamed.Reflections;
import unnamed.UnaryFunction;
import unnamed.UnitValue;

public final class ExpiryRemover extends FunctionRef
  implements UnaryFunction
{
  public ExpiryRemover(ExpiryQueue paramExpiryQueue)
  {
    super(1, paramExpiryQueue);
  }

  @Override
  public final String getName()
  {
    return StringDecoder.decodeExtended("", '\u0016', '\u00f7', '\u0003');
  }

  @Override
  public final DeclarationContainer getOwner()
  {
    return Reflections.getClassReference(ExpiryQueue.class);
  }

  @Override
  public final String getSignature()
  {
    return StringDecoder.decode("", '{', '\0');
  }

  public final void setDelay(long paramLong)
  {
    ((ExpiryQueue)this.receiver).removeExpired(paramLong);
  }

  @Override
  public final Object invoke(Object o)
  {
    setDelay(((Number) o).longValue());
    return UnitValue.INSTANCE;
  }
}
