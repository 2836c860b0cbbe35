package app.ble;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DefaultMetric extends BaseEvent {
    private static String metricKey;
    public static final DefaultMetric.Companion companion;

    public DefaultMetric() {
        super(Event.EventType.METRIC);
    }

    @Override
    public final Map<String, Number> getDefaults() {
        Map defaults = MapsKt.mapOf(TuplesKt.to(metricKey, 1));
        return defaults;
    }

    public static final String getMetricKey() {
        return metricKey;
    }

    static {
        metricKey = StringDecoder.decode("", '\u0084', '\u0005');
        companion = new DefaultMetric.Companion((DefaultConstructorMarker)null);
        metricKey = StringDecoder.decodeKeyed("", 'l', '\u00b6', '\u0002');
    }

    public static final class Companion {
        public final String getKey() {
            return DefaultMetric.getMetricKey();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
