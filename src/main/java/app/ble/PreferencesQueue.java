package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class PreferencesQueue extends AbstractQueue<StoredRecord> {
    private final Context context;

    public static final String PREFS_KEY = StringDecoder.decodeFirst("", '\u0088', '\u0099', '\u0003');
    public static final String RECORD_KEY = StringDecoder.decodeSecond("", '9', '\u0002');
    public static final String ENTRY_KEY = StringDecoder.decodeSecond("", 'I', '\u0001');
    public static final String FIELD_KEY = StringDecoder.decodeSecond("", '\u0094', '\u0002');

    public PreferencesQueue(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(StringDecoder.decodeSecond("", '\u00cc', '\u0005'), 0);
    }

    @Override
    public void clear() {
        getPreferences().edit().clear().commit();
    }

    @Override
    public Iterator<StoredRecord> iterator() {
        return (isEmpty() ? Collections.<StoredRecord>emptyList() : Arrays.asList(peek())).iterator();
    }

    @Override
    public int size() {
        return getPreferences().getString(StringDecoder.decodeSecond("", '\u0084', '\u0005'), null) == null ? 0 : 1;
    }

    @Override
    public boolean offer(StoredRecord storedRecord) {
        if (storedRecord == null) {
            throw new IllegalArgumentException(StringDecoder.decodeSecond("", '@', '\u0004'));
        }
        if (!isEmpty()) {
            return false;
        }
        getPreferences().edit()
                .putString(StringDecoder.decodeSecond("", '}', '\u0003'), storedRecord.getFirstField())
                .putString(StringDecoder.decodeSecond("", '\u00f2', '\u0001'), storedRecord.getSecondField())
                .putString(StringDecoder.decodeFirst("", ',', 'n', '\u0003'), storedRecord.getThirdField().toString())
                .commit();
        return true;
    }

    @Override
    public StoredRecord peek() {
        final String storedValue = getPreferences().getString(StringDecoder.decodeSecond("", '\u0083', '\u0004'), null);
        final String companionValue = getPreferences().getString(StringDecoder.decodeSecond("", '\u00ca', '\u0005'), null);
        final String configText = getPreferences().getString(StringDecoder.decodeSecond("", 'm', '\u0004'), null);
        return storedValue != null
                ? new StoredRecord(companionValue, storedValue, ReportConfig.Parser.parse(configText))
                : null;
    }

    @Override
    public StoredRecord poll() {
        final StoredRecord peek = peek();
        if (peek != null) {
            getPreferences().edit()
                    .remove(StringDecoder.decodeSecond("", '\u00cc', '\u0005'))
                    .remove(StringDecoder.decodeSecond("", '\u00f2', '\u0005'))
                    .commit();
        }
        return peek;
    }
}
