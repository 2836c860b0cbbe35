package unnamed;

import com.zenlatia.MainApp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * In debug mode, logs each exchange on the network (not those served from the cache): method,
 * URL, status and time taken.
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (MainApp.debugMode) {
            Logger.tag("Network").debug("%s %s -> %d in %d ms", request.method(), request.url(),
                    response.code(), (System.nanoTime() - start) / 1000000);
        }
        return response;
    }
}
