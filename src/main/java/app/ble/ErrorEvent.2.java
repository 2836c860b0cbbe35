package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import unnamed.ConstructorMarker;
import unnamed.Tuples;

public final class ErrorEvent extends BaseEvent
{
  private static String codeKey;
  private static String detailKey;
  public static final Companion Companion;

  static
  {
    codeKey = StringDecoder.decode("", '\u0086', '\0');
    detailKey = StringDecoder.decode("", '\u00bb', '\u0001');
    Companion = new Companion(null);
    codeKey = StringDecoder.decode("", '\u00be', '\u0002');
    detailKey = StringDecoder.decodeExtended("", ':', 'F', '\u0003');
  }

  public ErrorEvent(int paramInt)
  {
    super(Event.Type.ERROR, Tuples.pairOf(codeKey, Integer.valueOf(paramInt)), Tuples.pairOf(detailKey, Integer.valueOf(0)));
  }

  public ErrorEvent(int paramInt, InternalErrorCode paramInternalErrorCode)
  {
    super(Event.Type.ERROR, Tuples.pairOf(codeKey, Integer.valueOf(paramInt)), Tuples.pairOf(detailKey, paramInternalErrorCode.name()));
  }

  public static final class Companion
  {
    private Companion()
    {
    }

    public Companion(ConstructorMarker marker)
    {
      this();
    }
  }
}
