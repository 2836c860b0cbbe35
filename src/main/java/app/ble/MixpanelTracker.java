package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.EventParameters;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MixpanelTracker implements Analytics {
    public static final Companion companion = new Companion(null);
    private final String projectToken;
    private final EventParameters eventParams;
    private final List<EventFilter> eventFilters;
    private final ClientConfig settings;
    private final DeviceInfoStore store;
    private final Sampler sampler;
    private final MixpanelAPI mixpanel;
    private final boolean debuggable;
    private final Logger logger;
    private static final String stringConstant01 = StringDecoder.decode("", 'ï', '\u0002');
    private static final String stringConstant02 = StringDecoder.decode("", '³', '\u0001');
    private static final String stringConstant03 = StringDecoder.decode("", '+', '\u0003');
    private static final String stringConstant04 = StringDecoder.decodeKeyed("", 'Á', 'û', '\u0000');
    private static final String stringConstant05 = StringDecoder.decode("", '\u00ad', '\u0000');
    private static final String stringConstant06 = StringDecoder.decode("", 'Ô', '\u0004');
    private static final String stringConstant07 = StringDecoder.decodeKeyed("", ',', '·', '\u0001');
    private static final String stringConstant08 = StringDecoder.decode("", 'û', '\u0002');
    private static final String stringConstant09 = StringDecoder.decode("", '\f', '\u0004');
    private static final String stringConstant10 = StringDecoder.decode("", '#', '\u0002');
    private static final String stringConstant11 = StringDecoder.decode("", 'y', '\u0004');
    private static final String stringConstant12 = StringDecoder.decodeKeyed("", 'í', 'ª', '\u0002');
    public MixpanelTracker(Context context,
                           ClientConfig settings,
                           DeviceInfoStore store,
                           String projectToken,
                           EventParameters eventParams,
                           List<? extends EventFilter> eventFilters) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decodeKeyed("", 'ø', 'Ø', '\u0001'));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", '\u008c', '\u0004'));
        Intrinsics.checkNotNullParameter(store, StringDecoder.decode("", 'è', '\u0000'));
        Intrinsics.checkNotNullParameter(projectToken, StringDecoder.decode("", '§', '\u0003'));
        Intrinsics.checkNotNullParameter(eventParams, StringDecoder.decode("", '#', '\u0000'));
        Intrinsics.checkNotNullParameter(eventFilters, StringDecoder.decode("", '\b', '\u0000'));
        this.settings = settings;
        this.store = store;
        this.projectToken = projectToken;
        this.eventParams = eventParams;
        this.eventFilters = (List<EventFilter>) eventFilters;
        this.sampler = new Sampler(this.buildDeviceId(settings),
                                   DeviceInfoStore.getSharedPrefs(context));
        this.mixpanel = this.createMixpanel(context);
        this.debuggable = this.isDebuggable(context);
        Logger logger = LoggerFactory.getLogger(MixpanelTracker.class);
        if (logger == null) {
            Intrinsics.throwNpe();
        }

        this.logger = logger;
        this.sendCustomEventValue();
    }

    public static final DeviceInfoStore getStore(MixpanelTracker tracker) {
        return tracker.store;
    }

    public static final ClientConfig getSettings(MixpanelTracker tracker) {
        return tracker.settings;
    }

    public static final Logger getLogger(MixpanelTracker tracker) {
        return tracker.logger;
    }

    public static final MixpanelAPI getMixpanel(MixpanelTracker tracker) {
        return tracker.mixpanel;
    }

    private final boolean isDebuggable(Context context) {
        return this.hasFlag(context.getApplicationInfo().flags, 2);
    }

    private final MixpanelAPI createMixpanel(Context context) {
        MixpanelAPI instance = MixpanelAPI.getInstance(context,
                           StringDecoder.decodeKeyed("", '\u009c', '\u000f', '\u0003'), false);
        Intrinsics.checkNotNullExpressionValue(instance,
                                               StringDecoder.decodeKeyed("", '\u0091', '\u008a', '\u0003'));
        return instance;
    }

    private final String buildDeviceId(ClientConfig settings) {
        return settings.getDeviceManufacturer() + "" + settings.getDeviceModel() + "" + settings.getOsVersion() +
                "" + settings.getEmptyValue();
    }

    private final Map<String, Object> buildEventProperties(String alias) {
        LinkedHashMap properties = new LinkedHashMap();
        if (alias != null) {
            properties.put(StringDecoder.decodeKeyed("", '\u0097', '\u0091', '\u0002'),
                        alias);
        }

        properties.put(StringDecoder.decodeKeyed("", '®', 'q', '\u0001'),
                    "");
        return properties;
    }

    private final void dispatchEvent(Event event, Function1<? super Event, ?> callback) {
        Iterable<EventFilter> filters = this.eventFilters;
        Iterable events = CollectionsKt.listOf(event);

        // Each filter transforms the output of the previous one.
        for (EventFilter filter : filters) {
            events = filter.filter(events);
        }

        for (Object filteredEvent : events) {
            ((Function1) callback).invoke(filteredEvent);
        }
    }

    @Override
    public final void track(Event event) {
        Intrinsics.checkNotNullParameter(event,
                                           StringDecoder.decode("", '%', '\u0000'));
        this.dispatchEvent(event, new EventHandler(this));
    }

    @Override
    public final void trackWithValue(String eventName, int value) {
        Intrinsics.checkNotNullParameter(eventName,
                                           StringDecoder.decodeKeyed("", '\u00d7', 'y', '\u0000'));
        Map properties = this.buildEventProperties(eventName);
        this.mixpanel.registerSuperPropertiesMap(properties);
        if (this.sampler.shouldSample(value)) {
            this.track(new NamedValueEvent(value));
        }

    }

    @Override
    public final void identify(Event.EventType eventType) {
        Intrinsics.checkNotNullParameter(eventType,
                                           StringDecoder.decodeKeyed("", '5', '\u00b6', '\u0001'));
        this.mixpanel.identify(eventType.getEventName());
    }

    @Override
    public final void updateUserProfile(String userId) {
        Intrinsics.checkNotNullParameter(userId,
                                           StringDecoder.decodeKeyed("", '\u0081', '\u0014', '\u0003'));
        this.mixpanel.registerSuperPropertiesMap(this.buildEventProperties(userId));
    }

    @Override
    public final void sendCustomEventValue() {
        Map properties = MapsKt.mutableMapOf(TuplesKt.to(StringDecoder.decodeKeyed("", '9', 'U', '\u0002'), this.projectToken),
                                             TuplesKt.to(StringDecoder.decode("", ';', '\u0002'), this.settings.getEmptyValue()),
                                             TuplesKt.to(StringDecoder.decode("", '>', '\u0002'), this.buildDeviceId(this.settings)),
                                             TuplesKt.to(StringDecoder.decode("", '²', '\u0001'), this.settings.isTestMode()),
                                             TuplesKt.to(StringDecoder.decode("", '¸', '\u0001'), MixpanelTracker.Companion.checkEnabled(companion)),
                                             TuplesKt.to(StringDecoder.decode("", 'a', '\u0004'), this.debuggable));
        Number customEventValue = this.eventParams.customEventValue();
        if (customEventValue != null) {
            short shortValue = customEventValue.shortValue();
            properties.put(StringDecoder.decodeKeyed("", '¹', 'ú', '\u0001'),
                              shortValue);
        } else {
            this.mixpanel.unregisterSuperProperty(StringDecoder.decodeKeyed("", 'ð', 'â', '\u0000'));
        }

        this.mixpanel.registerSuperPropertiesMap(properties);
    }

    public final boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final boolean isEnabled() {
            return false;
        }

        public static final boolean checkEnabled(Companion instance) {
            return instance.isEnabled();
        }
    }
}
