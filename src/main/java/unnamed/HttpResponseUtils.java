package unnamed;

/**
 * Text of a response's request for error messages.
 */
public final class HttpResponseUtils {
    /** The request's URL path, e.g. "/api/sync". */
    public static String describeRequest(HttpResponse2 response) {
        String url = response.getRequest().getUrl();
        try {
            return new java.net.URL(url).getPath();
        } catch (Exception ex) {
            return String.valueOf(url);
        }
    }
}
