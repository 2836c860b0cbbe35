/*
 * Adapts a platform LocaleList to LocaleListProvider, delegating lookup, hashing and text to the
 * wrapped list.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListProvider {

    public final LocaleList localeList;

    public LocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public Object getLocaleList() {
        return localeList;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any provider, of this or another class, whose wrapped object equals this
        // LocaleList.
        if (!(o instanceof LocaleListProvider)) return false;
        Object wrappedImplementation = ((LocaleListProvider) o).getLocaleList();
        return localeList.equals(wrappedImplementation);
    }

    @Override
    public Locale get(int index) {
        return localeList.get(index);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }
}
