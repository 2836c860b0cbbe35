package app.ble;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ble.Checks;
import app.ble.ConfigBuilderMarker;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import unnamed.Tuples;

public final class CachingEventFilter implements EventFilter {
    private Pair<Long, DropEvent> cache;
    private final Logger logger;
    private final int timeoutMillis;

    @Override
    public final Iterable<Event> filter(Iterable<? extends Event> iterable) {
        Checks.checkNotNullParameter(iterable, StringDecoder.decodeB("", '\u0013', '\u0004'));
        Collection<Event> arrayList = new ArrayList<>();
        Iterator<? extends Event> it = iterable.iterator();
        while (it.hasNext()) {
            Event resolve = resolve(it.next());
            if (resolve != null) {
                arrayList.add(resolve);
            }
        }
        Pair<Long, DropEvent> pair = this.cache;
        if (pair != null && isExpired(pair)) {
            this.cache = null;
            return CollectionsKt.plus(arrayList, pair.getSecond());
        }
        return arrayList;
    }

    public CachingEventFilter(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        Logger logger = LoggerFactory.getLogger(CachingEventFilter.class);
        if (logger == null) {
            Checks.throwNpe();
        }
        this.logger = logger;
    }

    public CachingEventFilter(int i, int i2, ConfigBuilderMarker defaultConstructorMarker) {
        this((i2 & 1) != 0 ? 5000 : i);
    }

    public CachingEventFilter() {
        this(0, 1, null);
    }

    public final int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    public final Pair<Long, DropEvent> getCache() {
        return this.cache;
    }

    public final void setCache(Pair<Long, DropEvent> pair) {
        this.cache = pair;
    }

    private final Event resolve(Event event) {
        if (event instanceof DropEvent) {
            return swapCache((DropEvent) event);
        }
        if (event instanceof IntPairParams) {
            return restoreFromCache((IntPairParams) event);
        }
        return event;
    }

    private final DropEvent swapCache(DropEvent cachedEvent) {
        DropEvent second;
        Pair<Long, DropEvent> pair = this.cache;
        if (pair != null) {
            second = pair.getSecond();
        } else {
            second = null;
        }
        this.cache = Tuples.of(Long.valueOf(SystemClock.elapsedRealtime()), cachedEvent);
        if (second != null) {
            new StringBuilder(StringDecoder.decodeB("", '\u00b7', '\0'));
            ChecksKt.simpleNameOf(second);
            StringDecoder.decodeB("", '\u00dc', '\u0001');
            return second;
        }
        return null;
    }

    private final DropEvent restoreFromCache(IntPairParams intPairParams) {
        DropEvent second;
        Pair<Long, DropEvent> pair = this.cache;
        if (pair != null) {
            second = pair.getSecond();
        } else {
            second = null;
        }
        if (second == null) {
            ChecksKt.simpleNameOf(intPairParams);
            StringDecoder.decodeA("", '\u00d0', '\u00b3', '\u0003');
            return null;
        }
        this.cache = null;
        return DropEvent.copyOrDefaults$default(second, null, 0, 0L, null, 0L, 0L, 0L, null, intPairParams.getFirstValue(), intPairParams.getSecondValue(), 255, null);
    }

    private final boolean isExpired(Pair<Long, ? extends Event> pair) {
        return SystemClock.elapsedRealtime() > pair.getFirst().longValue() + this.timeoutMillis;
    }
}
