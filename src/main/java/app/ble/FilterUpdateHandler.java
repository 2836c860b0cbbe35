package app.ble;

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter;
import com.google.gson.Gson;

import unnamed.Callback;
import app.ble.Checks;
import unnamed.LambdaBase;
import unnamed.Unit;

public final class FilterUpdateHandler extends LambdaBase implements Callback {
    public final FilterStore owner;

    public FilterUpdateHandler(FilterStore filterStore) {
        super(1);
        this.owner = filterStore;
    }

    public final void handle(EventRecord eventRecord) {
        Checks.checkNotNullParameter(eventRecord, StringDecoder.decodeB("", 'd', '\u0001'));
        if (eventRecord.hasPayload()) {
            FilterStore filterStore = this.owner;
            Object fromJson = new Gson().fromJson(eventRecord.getPayload(), ValidEventFilter.class);
            Checks.checkNotNullResult(fromJson, StringDecoder.decodeA("", 'i', '#', '\u0002'));
            FilterStore.setEventFilter(filterStore, (ValidEventFilter) fromJson);
            FilterStore.getPreferences(this.owner).edit().putStringSet(StringDecoder.decodeB("", '\u008f', '\u0005'), FilterStore.getEventFilter(this.owner).getEvents()).apply();
        }
    }

    @Override
    public final Object invoke(Object obj) {
        handle((EventRecord) obj);
        return Unit.INSTANCE;
    }
}
