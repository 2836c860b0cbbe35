/*
 * Gets the HttpLoggingInterceptor from AppModule and passes it through Preconditions.checkNotNull,
 * so a null is rejected.
 */
package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

public final class ProvideClientConfigFactory {
    public static HttpLoggingInterceptor provideClientConfig(AppModule module) {
        return Preconditions.checkNotNull(module.provideClientConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
