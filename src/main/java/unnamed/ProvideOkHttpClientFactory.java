/*
 * Builds the OkHttpClient through AppModule from the logging interceptor and the session header
 * interceptor. The result passes through Preconditions.checkNotNull, so a null client is rejected.
 */
package unnamed;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ProvideOkHttpClientFactory {
    public static OkHttpClient provideOkHttpClient(AppModule module, HttpLoggingInterceptor logging, Interceptor sessionHeader) {
        return Preconditions.checkNotNull(module.provideOkHttpClient(logging, sessionHeader), "Cannot return null from a non-@Nullable @Provides method");
    }
}
