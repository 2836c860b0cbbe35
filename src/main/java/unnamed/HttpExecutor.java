package unnamed;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

/**
 * An HTTP stack abstraction.
 */
@Deprecated
public interface HttpExecutor
{
	/**
	 * Executes the specified request and
	 * returns a {@link HttpResponse} object.
	 * @param request The request to execute
	 * @param additionalHeaders Additional headers to be sent together
	 * with the request
	 * @return The HTTP response
	 * @throws IOException
	 * @throws AuthFailureError
	 */
	HttpResponse execute(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError;
}
