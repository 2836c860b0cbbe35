/*
 * Holds the result of one HttpRequest: either the status, headers and body, or the exception that
 * was raised. A null header map is replaced by an empty one, so lookups need no null check.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of one HttpRequest: status, headers and body, or the exception that stopped it.
 */
public class HttpResponse2 {
    private final HttpRequest request;
    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] body;
    private final Exception exception;

    public HttpResponse2(HttpRequest request, int statusCode, Map<String, String> headers, byte[] body, Exception exception) {
        this.request = request;
        this.statusCode = statusCode;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.body = body;
        this.exception = exception;
    }

    public HttpRequest getRequest() { return request; }
    public int getStatusCode() { return statusCode; }
    public Exception getException() { return exception; }
    public byte[] getBody() { return body; }

    /** Header names are matched without regard to case. */
    public String getHeader(String name) {
        // Scans every header in turn and returns the first match, e.g. "content-type" finds
        // "Content-Type"; a null key is skipped.
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getKey() != null && h.getKey().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }
}
