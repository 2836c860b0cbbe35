/*
 * Holds HTTP header factories for each header name and turns them, on the first request, into a
 * fixed name-to-value map, joining several values for one name with commas. The map is built once
 * under double-checked locking on the volatile cache and then reused. The nested builder starts
 * from a default User-Agent read from the http.agent system property, with characters unfit for a
 * header value replaced.
 */
package unnamed;

import android.text.TextUtils;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaderFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LazyHeaders implements Headers {
    public final Map<String, List<LazyHeaderFactory>> headers;

    public volatile Map<String, String> cachedHeaders;

    public LazyHeaders(Map<String, List<LazyHeaderFactory>> headers) {
        // Wraps the caller's map in a read-only view, not a copy; because the cached result is
        // built only once, changes to the original map after the first getHeaders call are not
        // reflected.
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Checked once without the lock and again inside it, so concurrent first callers build the
        // map only once; volatile makes the finished map visible to other threads.
        if (cachedHeaders == null) {
            synchronized (this) {
                if (cachedHeaders == null) {
                    cachedHeaders = Collections.unmodifiableMap(buildHeaderMap());
                }
            }
        }
        return cachedHeaders;
    }

    /**
     * Empty or null values are skipped, and commas go only between the values kept, so factories
     * giving "a", "" and "b" yield "a,b".
     */
    public final String joinHeaderValues(List<LazyHeaderFactory> headerFactories) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0, size = headerFactories.size(); i < size; i++) {
            LazyHeaderFactory headerFactory = headerFactories.get(i);
            String header = headerFactory.buildHeader();
            if (!TextUtils.isEmpty(header)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(header);
            }
        }
        return sb.toString();
    }

    public final Map<String, String> buildHeaderMap() {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, List<LazyHeaderFactory>> entry : headers.entrySet()) {
            String header = joinHeaderValues(entry.getValue());
            // A name whose factories all produce empty values is left out of the result entirely.
            if (!TextUtils.isEmpty(header)) {
                result.put(entry.getKey(), header);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the factory map, never the cached values.
        if (o instanceof LazyHeaders) {
            LazyHeaders other = (LazyHeaders) o;
            return headers.equals(other.headers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }

    @Override
    public String toString() {
        return "LazyHeaders{"
                + "headers=" + headers
                + '}';
    }

    public static final class LazyHeadersBuilder {
        public static final String DEFAULT_USER_AGENT = buildUserAgent();
        public static final Map<String, List<LazyHeaderFactory>> DEFAULT_HEADERS;

        static {
            Map<String, List<LazyHeaderFactory>> defaultHeaders = new HashMap<String, List<LazyHeaderFactory>>(2);
            if (!TextUtils.isEmpty(DEFAULT_USER_AGENT)) {
                defaultHeaders.put("User-Agent", Collections.singletonList((LazyHeaderFactory) new StringHeaderFactory(DEFAULT_USER_AGENT)));
            }
            DEFAULT_HEADERS = Collections.unmodifiableMap(defaultHeaders);
        }

        /**
         * Starts as the shared read-only default map, so a builder with no other changes builds
         * headers holding at most the default User-Agent.
         */
        public Map<String, List<LazyHeaderFactory>> headers = DEFAULT_HEADERS;

        public static String buildUserAgent() {
            String defaultUserAgent = System.getProperty("http.agent");
            // A null or empty property is returned unchanged, and the static block then adds no
            // User-Agent entry.
            if (TextUtils.isEmpty(defaultUserAgent)) {
                return defaultUserAgent;
            }
            // Replace control and non-ASCII characters, which are not allowed in a header value
            final int length = defaultUserAgent.length();
            StringBuilder sb = new StringBuilder(defaultUserAgent.length());
            for (int i = 0; i < length; i++) {
                final char c = defaultUserAgent.charAt(i);
                // Keeps tab and printable ASCII from space up to tilde, so a newline or an
                // accented letter each becomes '?'.
                if ((c > '\u001f' || c == '\t') && c < '\u007f') {
                    sb.append(c);
                } else {
                    sb.append('?');
                }
            }
            return sb.toString();
        }


        public LazyHeaders build() {
            return new LazyHeaders(headers);
        }
    }

    public static final class StringHeaderFactory implements LazyHeaderFactory {

        public final String value;

        public StringHeaderFactory(String value) {
            this.value = value;
        }

        @Override
        public String buildHeader() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof StringHeaderFactory) {
                StringHeaderFactory other = (StringHeaderFactory) o;
                return value.equals(other.value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "StringHeaderFactory{"
                    + "value='" + value + '\''
                    + '}';
        }
    }
}
