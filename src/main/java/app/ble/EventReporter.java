package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ConstructorMarker;
import unnamed.NullChecks;

public final class EventReporter
  implements EventProcessor
{
  private static final String keyRoot = StringDecoder.decodeExtended("", 'F', '\r', '\u0001');
  private static final String keyTag = StringDecoder.decode("", 'Q', '\u0004');
  public static final EventReporter.Companion Companion = new EventReporter.Companion(null);
  private static final Logger log = LoggerFactory.getLogger(EventReporter.class);
  private final ReportConfig config;
  private ValidEventFilter eventFilter;
  private final Executor executor;
  private final SharedPreferences preferences;
  private final String reportUrl;

  public EventReporter(Context paramContext, String paramString)
  {
    this(paramContext, paramString, DeviceInfoStore.getSharedPrefs(paramContext), new EnvironmentBase(null, 0, 0, 0, false, 31, null), null, null, 48, null);
  }

  public EventReporter(Context context, String appKey, SharedPreferences preferences, ReportConfig config, String reportUrl, Executor executor)
  {
    NullChecks.requireParameter(context, StringDecoder.decode("", '\u00f4', '\u0001'));
    NullChecks.requireParameter(appKey, StringDecoder.decode("", '7', '\u0001'));
    NullChecks.requireParameter(preferences, StringDecoder.decode("", '\u00e4', '\u0004'));
    NullChecks.requireParameter(config, StringDecoder.decode("", '{', '\u0005'));
    NullChecks.requireParameter(executor, StringDecoder.decodeExtended("", '\u00f1', '\u00cb', '\0'));
    this.preferences = preferences;
    this.config = config;
    this.reportUrl = reportUrl;
    this.executor = executor;
    Set<String> localSet = preferences.getStringSet(StringDecoder.decodeExtended("", '\u00ea', '\u0010', '\u0001'), buildEventNames());
    if (localSet == null)
      NullChecks.throwNullPointer();
    this.eventFilter = new ValidEventFilter(localSet);
    requestEvents();
  }

  // Bit 0x10 of mask selects the default report URL, bit 0x20 the default executor.
  public EventReporter(Context context, String appKey, SharedPreferences preferences, ReportConfig config, String reportUrl, Executor executor, int mask, ConstructorMarker marker)
  {
    this(context, appKey, preferences, config,
        (mask & 0x10) != 0 ? EventReporter.Companion.buildReportUrl(EventReporter.Companion, ServerUrls.getBaseUrl(context), appKey) : reportUrl,
        (mask & 0x20) != 0 ? AsyncTask.THREAD_POOL_EXECUTOR : executor);
  }

  private final Set<String> buildEventNames()
  {
    HashSet localHashSet = new HashSet();
    Event.EventType[] arrayOfType = Event.EventType.values();
    int i = arrayOfType.length;
    for (int j = 0; j < i; j++)
      localHashSet.add(arrayOfType[j].getEventName());
    return localHashSet;
  }

  public static final SharedPreferences getPreferences(EventReporter reporter)
  {
    return reporter.preferences;
  }

  public static final void setEventFilter(EventReporter reporter, ValidEventFilter filter)
  {
    reporter.eventFilter = filter;
  }

  public static final Logger getLogger()
  {
    return log;
  }

  public static final ValidEventFilter getEventFilter(EventReporter reporter)
  {
    return reporter.eventFilter;
  }

  private final void executeTask(AsyncTask<Void, Void, ?> paramAsyncTask)
  {
    paramAsyncTask.executeOnExecutor(this.executor, new Void[0]);
  }

  private final void requestEvents()
  {
    try
    {
      String str = this.reportUrl;
      if (str == null)
        return;
      EventsParser localEventsParser = EventsParser.INSTANCE;
      executeTask(AsyncTasks.newTask(this.config.buildRequest(str, ReportConfig.Mode.GET), localEventsParser, new FilterUpdateHandler(this)));
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  @Override
  public final List<Event> filter(Iterable<? extends Event> paramIterable)
  {
    NullChecks.requireParameter(paramIterable, StringDecoder.decode("", '\u00c9', '\u0003'));
    return EventProcessor.DefaultImpls.processAll(this, paramIterable);
  }

  @Override
  public final Event process(Event event)
  {
    NullChecks.requireParameter(event, StringDecoder.decode("", '\u00cb', '\0'));
    String str = event.getType().getEventName();
    if (this.eventFilter.getEvents().contains(str))
      return event;
    return null;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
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

    public static final String buildReportUrl(Companion paramCompanion, String paramString1, String paramString2)
    {
      return paramCompanion.buildUrl(paramString1, paramString2);
    }

    private final String buildUrl(String paramString1, String paramString2)
    {
      String str1 = buildUserAgent(paramString2);
      String str2 = null;
      try
      {
        URL localURL = new URL(paramString1);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(localURL.getPath());
        localStringBuilder.append(str1);
        str2 = new URI(localURL.getProtocol(), null, localURL.getHost(), localURL.getPort(), localStringBuilder.toString(), null, null).toURL().toExternalForm();
      }
      catch (MalformedURLException | URISyntaxException localException)
      {
        EventReporter.getLogger();
      }
      return str2;
    }

    private final String buildUserAgent(String paramString)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(StringDecoder.decodeExtended("", '\u0010', '\u00e3', '\u0002'));
      localStringBuilder.append(Build.MANUFACTURER);
      localStringBuilder.append('/');
      localStringBuilder.append(Build.MODEL);
      localStringBuilder.append('/');
      localStringBuilder.append(Build.VERSION.RELEASE);
      localStringBuilder.append(StringDecoder.decode("", '\u00b3', '\u0005'));
      localStringBuilder.append(paramString);
      localStringBuilder.append('/');
      return localStringBuilder.toString();
    }
  }
}
