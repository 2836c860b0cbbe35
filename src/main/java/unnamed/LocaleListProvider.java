package unnamed;

import java.util.Locale;

/** A list of locales behind some implementation, which getLocaleList hands out. */
public interface LocaleListProvider {
    Object getLocaleList();

    Locale get(int index);
}
