package app.ble;

import java.util.List;

import unnamed.ConstructorMarker;
import unnamed.Tuples;

public final class EventNamesEvent extends BaseEvent
{
  public static final String EVENTS_KEY = StringDecoder.decodeExtended("", '\u00f0', 'u', '\u0001');
  public static final Companion Companion = new Companion(null);

  public EventNamesEvent(List<String> paramList)
  {
    super(Event.EventType.EVENTS, Tuples.pairOf(StringDecoder.decode("", '\u0092', '\u0004'), paramList));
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
