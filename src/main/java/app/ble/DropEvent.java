package app.ble;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DropEvent extends BaseEvent {
    public static final String STRING_CONST_1 = StringDecoder.decode("", 'y', '\u0004');
    public static final String STRING_CONST_2 = StringDecoder.decode("", 't', '\u0003');
    public static final String STRING_CONST_3 = StringDecoder.decode("", '\u00e6', '\u0005');
    public static final String STRING_CONST_4 = StringDecoder.decode("", ';', '\u0003');
    public static final String STRING_CONST_5 = StringDecoder.decodeWithOffset("", '=', '\u008a', '\u0002');
    public static final String STRING_CONST_6 = StringDecoder.decodeWithOffset("", '\u00fe', '\u0099', '\u0003');
    public static final String STRING_CONST_7 = StringDecoder.decodeWithOffset("", '\u00e4', '\u00fd', '\u0003');
    public static final String STRING_CONST_8 = StringDecoder.decodeWithOffset("", '>', '\'', '\u0002');
    public static final String STRING_CONST_9 = StringDecoder.decode("", '\u00a0', '\u0001');
    public static final String STRING_CONST_10 = StringDecoder.decodeWithOffset("", '>', '\u0083', '\0');
    public static final String STRING_CONST_11 = StringDecoder.decode("", '\n', '\u0004');
    public static final String STRING_CONST_12 = StringDecoder.decode("", '$', '\u0002');
    public static final Companion FACTORY = new Companion(null);
    private final EventSource event;

    private final int producer;

    private final long consumerEventType;

    private final String scopeKey;

    private final long scopeId;

    private final long senderResId;

    private final long senderId;

    private final String dropReason;

    private final Integer titleSoundResId;

    private final Integer bodySoundResId;

    public DropEvent(EventSource event, int producer, long consumerEventType, String scopeKey, long scopeId, long senderResId, long senderId, String dropReason) {
        this(event, producer, consumerEventType, scopeKey, scopeId, senderResId, senderId, dropReason, null, null);
        Intrinsics.checkParameterIsNotNull(event, StringDecoder.decode("", '~', '\u0004'));
        Intrinsics.checkParameterIsNotNull(scopeKey, StringDecoder.decode("", '6', '\u0004'));
        Intrinsics.checkParameterIsNotNull(dropReason, StringDecoder.decodeWithOffset("", '\u00ca', '\u00db', '\u0003'));
    }

    public DropEvent(EventSource event, int producer, long consumerEventType, String scopeKey, long scopeId, long senderResId, long senderId, String dropReason, Integer titleSoundResId, Integer bodySoundResId) {
        super(Event.EventType.DROP, TuplesKt.to(StringDecoder.decode("", '\u0012', '\u0005'), event.name()), TuplesKt.to(StringDecoder.decodeWithOffset("", '/', '\u0099', '\0'), producer), TuplesKt.to(StringDecoder.decode("", '\u00ba', '\u0002'), consumerEventType), TuplesKt.to(StringDecoder.decode("", '\u00ac', '\u0005'), scopeKey), TuplesKt.to(StringDecoder.decode("", '\u0005', '\u0002'), scopeId), TuplesKt.to(StringDecoder.decodeWithOffset("", '\u00cc', '|', '\0'), senderResId), TuplesKt.to(StringDecoder.decodeWithOffset("", '\u0080', '\u00f7', '\u0003'), senderId), TuplesKt.to(StringDecoder.decode("", '"', '\u0005'), dropReason), TuplesKt.to(StringDecoder.decode("", '\u0086', '\u0004'), titleSoundResId != null ? titleSoundResId.intValue() : -1), TuplesKt.to(StringDecoder.decode("", '\u00ce', '\u0002'), bodySoundResId != null ? bodySoundResId.intValue() : -1));
        Intrinsics.checkParameterIsNotNull(event, StringDecoder.decode("", '\u00b5', '\u0001'));
        Intrinsics.checkParameterIsNotNull(scopeKey, StringDecoder.decode("", '\u000e', '\u0003'));
        Intrinsics.checkParameterIsNotNull(dropReason, StringDecoder.decodeWithOffset("", '\u00d3', '\u00dc', '\u0001'));
        this.event = event;
        this.producer = producer;
        this.consumerEventType = consumerEventType;
        this.scopeKey = scopeKey;
        this.scopeId = scopeId;
        this.senderResId = senderResId;
        this.senderId = senderId;
        this.dropReason = dropReason;
        this.titleSoundResId = titleSoundResId;
        this.bodySoundResId = bodySoundResId;
    }

    private final int getProducer() {
        return this.producer;
    }

    // Each bit set in the mask takes the value from the given instance instead of the argument.
    public static DropEvent copyOrDefaults$default(DropEvent source, EventSource event, int producer, long consumerEventType, String scopeKey, long scopeId, long senderResId, long senderId, String dropReason, Integer titleSoundResId, Integer bodySoundResId, int mask, Object unused) {
        return source.copy((mask & 1) != 0 ? source.event : event, (mask & 2) != 0 ? source.producer : producer, (mask & 4) != 0 ? source.consumerEventType : consumerEventType, (mask & 8) != 0 ? source.scopeKey : scopeKey, (mask & 16) != 0 ? source.scopeId : scopeId, (mask & 32) != 0 ? source.senderResId : senderResId, (mask & 64) != 0 ? source.senderId : senderId, (mask & 128) != 0 ? source.dropReason : dropReason, (mask & 256) != 0 ? source.titleSoundResId : titleSoundResId, (mask & 512) != 0 ? source.bodySoundResId : bodySoundResId);
    }

    private final long getSenderResId() {
        return this.senderResId;
    }

    private final EventSource getEvent() {
        return this.event;
    }

    private final String getDropReason() {
        return this.dropReason;
    }

    private final String getScopeKey() {
        return this.scopeKey;
    }

    private final Integer getBodySoundResId() {
        return this.bodySoundResId;
    }

    private final Integer getTitleSoundResId() {
        return this.titleSoundResId;
    }

    private final long getScopeId() {
        return this.scopeId;
    }

    private final long getSenderId() {
        return this.senderId;
    }

    private final long getConsumerEventType() {
        return this.consumerEventType;
    }

    @Override
    public final Map<String, Number> getDefaults() {
        Map<String, Number> metrics = Collections.singletonMap(StringDecoder.decode("", 'B', '\u0005'), 1);
        Intrinsics.checkExpressionValueIsNotNull(metrics, StringDecoder.decode("", '`', '\0'));
        return metrics;
    }

    public final DropEvent copy(EventSource event, int producer, long consumerEventType, String scopeKey, long scopeId, long senderResId, long senderId, String dropReason, Integer titleSoundResId, Integer bodySoundResId) {
        Intrinsics.checkParameterIsNotNull(event, StringDecoder.decodeWithOffset("", '\u001f', 'L', '\0'));
        Intrinsics.checkParameterIsNotNull(scopeKey, StringDecoder.decodeWithOffset("", '\u00b9', '\u00e3', '\0'));
        Intrinsics.checkParameterIsNotNull(dropReason, StringDecoder.decodeWithOffset("", '\u0086', '\u008e', '\0'));
        return new DropEvent(event, producer, consumerEventType, scopeKey, scopeId, senderResId, senderId, dropReason, titleSoundResId, bodySoundResId);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DropEvent) {
                DropEvent other = (DropEvent) obj;
                if (Intrinsics.areEqual(this.event, other.event)) {
                    if ((this.producer == other.producer) && this.consumerEventType == other.consumerEventType && Intrinsics.areEqual(this.scopeKey, other.scopeKey)) {
                        if ((this.scopeId == other.scopeId) && this.senderResId == other.senderResId && this.senderId == other.senderId && Intrinsics.areEqual(this.dropReason, other.dropReason) && Intrinsics.areEqual(this.titleSoundResId, other.titleSoundResId) && Intrinsics.areEqual(this.bodySoundResId, other.bodySoundResId)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int bodyHash = 0;
        EventSource source = this.event;
        int sourceHash = (((source != null ? source.hashCode() : 0) * 31) + this.producer) * 31;
        long consumer = this.consumerEventType;
        int consumerHash = (sourceHash + ((int) (consumer ^ (consumer >>> 32)))) * 31;
        String key = this.scopeKey;
        int keyHash = consumerHash + (key != null ? key.hashCode() : 0);
        int keyHashScaled = keyHash * 31;
        long scope = this.scopeId;
        int scopeHash = (keyHashScaled + ((int) (scope ^ (scope >>> 32)))) * 31;
        long senderRes = this.senderResId;
        int senderResHash = (scopeHash + ((int) (senderRes ^ (senderRes >>> 32)))) * 31;
        long sender = this.senderId;
        int senderHash = (senderResHash + ((int) (sender ^ (sender >>> 32)))) * 31;
        String reason = this.dropReason;
        int reasonHash = (senderHash + (reason != null ? reason.hashCode() : 0)) * 31;
        Integer title = this.titleSoundResId;
        int titleHash = (reasonHash + (title != null ? title.hashCode() : 0)) * 31;
        Integer body = this.bodySoundResId;
        if (body != null) {
            bodyHash = body.hashCode();
        }
        return titleHash + bodyHash;
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeWithOffset("", '\u0005', '\u00f6', '\0') + this.event + StringDecoder.decodeWithOffset("", '\u00ce', '\u00f2', '\u0002') + this.producer + StringDecoder.decode("", '\u0086', '\u0003') + this.consumerEventType + StringDecoder.decode("", '\r', '\u0005') + this.scopeKey + StringDecoder.decode("", 'C', '\u0002') + this.scopeId + StringDecoder.decodeWithOffset("", '\u00d4', '\u009f', '\0') + this.senderResId + StringDecoder.decodeWithOffset("", 'T', 'n', '\u0003') + this.senderId + StringDecoder.decodeWithOffset("", '\u00ef', 'b', '\u0002') + this.dropReason + StringDecoder.decode("", 'I', '\u0002') + this.titleSoundResId + StringDecoder.decode("", '\u00e9', '\u0001') + this.bodySoundResId + StringDecoder.decodeWithOffset("", 'r', '\\', '\u0001');
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
