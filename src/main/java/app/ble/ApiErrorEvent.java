package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Collections;
import java.util.Map;

import unnamed.ConstructorMarker;
import kotlin.Pair;
import unnamed.NullChecks;
import unnamed.Tuples;

public final class ApiErrorEvent extends BaseEvent
{
  private static String codeKey;
  private static String countKey;
  private static String messageKey;
  public static final Companion Companion;

  static
  {
    codeKey = StringDecoder.decodeExtended("", '\u000b', '\u00c8', '\u0003');
    messageKey = StringDecoder.decode("", '4', '\u0004');
    countKey = StringDecoder.decodeExtended("", '~', 'w', '\u0002');
    Companion = new Companion(null);
    codeKey = StringDecoder.decode("", 'J', '\0');
    messageKey = StringDecoder.decode("", '\u00b0', '\u0002');
    countKey = StringDecoder.decodeExtended("", '\u00db', 'v', '\u0001');
  }

  public ApiErrorEvent(ApiException paramApiException)
  {
    this(paramApiException, null);
  }

  public ApiErrorEvent(ApiException parameApiException, Integer parameInteger)
  {
    super(Event.EventType.API_ERROR, buildParameters(parameApiException, parameInteger));
  }

  private static Pair[] buildParameters(ApiException parameApiException, Integer parameInteger)
  {
    Pair[] parameters = new Pair[2];
    String str;
    if (parameInteger == null)
      str = "";
    else
      str = StringDecoder.decodeExtended("", '\u008b', '#', '\u0003') + parameInteger + StringDecoder.decode("", '\u00bb', '\u0002');
    String str1 = null;
    if (parameApiException != null)
      str1 = parameApiException.getMessage();
    if (str1 == null)
      str1 = "";
    parameters[0] = Tuples.pairOf(messageKey, str + str1);
    String codeName = "";
    if (parameApiException != null)
    {
      InternalErrorCode errorCode = parameApiException.getErrorCode();
      if (errorCode != null)
      {
        String name = errorCode.name();
        if (name != null)
          codeName = name;
      }
    }
    parameters[1] = Tuples.pairOf(codeKey, codeName);
    return parameters;
  }

  @Override
  public final Map<String, Number> getDefaults()
  {
    Map localMap = Collections.singletonMap(countKey, Integer.valueOf(1));
    NullChecks.requireValue(localMap, StringDecoder.decode("", '\u009f', '\u0005'));
    return localMap;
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
