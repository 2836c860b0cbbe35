package app.ble;

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter;
import com.google.gson.Gson;

import unnamed.Callback;
import app.ble.Checks;
import unnamed.LambdaBase;
import kotlin.Unit;

public final class FilterUpdateHandler extends LambdaBase implements Callback<Object, Object> {
    public final EventReporter owner;

    public FilterUpdateHandler(EventReporter filterStore) {
        super(1);
        this.owner = filterStore;
    }

    public final void handle(EventRecord eventRecord) {
        Checks.checkNotNullParameter(eventRecord, StringDecoder.decodeB("", 'd', '\u0001'));
        if (eventRecord.hasPayload()) {
            EventReporter filterStore = this.owner;
            Object fromJson = new Gson().fromJson(eventRecord.getPayload(), ValidEventFilter.class);
            Checks.checkNotNullResult(fromJson, StringDecoder.decodeA("", 'i', '#', '\u0002'));
            EventReporter.setEventFilter(filterStore, (ValidEventFilter) fromJson);
            EventReporter.getPreferences(this.owner).edit().putStringSet(StringDecoder.decodeB("", '\u008f', '\u0005'), EventReporter.getEventFilter(this.owner).getEvents()).apply();
        }
    }

    @Override
    public final Object invoke(Object obj) {
        handle((EventRecord) obj);
        return Unit.INSTANCE;
    }
}
