package app.ble;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.LambdaBase;
import kotlin.collections.MapsKt;
import unnamed.NullChecks;
import unnamed.UnaryFunction;
import unnamed.UnitValue;

public final class EventHandler extends LambdaBase
  implements UnaryFunction<Object, Object>
{
  public final MixpanelTracker client;

  public EventHandler(MixpanelTracker paramAnalytics)
  {
    super(1);
    this.client = paramAnalytics;
  }

  public final void handleEvent(Event paramEvent)
  {
    NullChecks.requireParameter(paramEvent, StringDecoder.decode("", '\u00ee', '\0'));
    Map localMap = MapsKt.toMutableMap(paramEvent.getParameters());
    localMap.put(StringDecoder.decodeExtended("", 'Z', ')', '\u0001'), Long.valueOf(TimeUnit.MILLISECONDS.toHours(MixpanelTracker.getSettings(this.client).getUptime())));
    localMap.put(StringDecoder.decodeExtended("", '\u0081', '/', '\u0003'), MixpanelTracker.getStore(this.client).getCachedValue());
    MixpanelTracker.getLogger(this.client);
    new StringBuilder(StringDecoder.decodeExtended("", '\u0004', '\u00d3', '\u0003'));
    Objects.toString(paramEvent.getType());
    StringDecoder.decode("", '/', '\u0003');
    MixpanelTracker.getMixpanel(this.client).trackMap(paramEvent.getType().getEventName(), localMap);
  }

  @Override
  public final Object invoke(Object o)
  {
    handleEvent((Event) o);
    return UnitValue.INSTANCE;
  }
}
