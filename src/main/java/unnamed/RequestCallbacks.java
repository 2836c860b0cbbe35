/*
 * Callbacks for a Volley request that is cleared with a response, completed with a response and a
 * Runnable, or failed with a VolleyError.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface RequestCallbacks {
    void notifyCleared(Request<?> request, Response<?> result);

    void notifyCompleted(Request<?> request, Response<?> result, Runnable callback);

    void notifyFailed(Request<?> request, VolleyError error);
}
