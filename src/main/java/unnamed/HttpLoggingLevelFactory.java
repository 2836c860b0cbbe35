/*
 * Supplies the HTTP logging level for injection. get() passes the module given at construction to
 * provideLoggingLevel, which asks that module for its level and returns it through
 * Preconditions.checkNotNull.
 */
package unnamed;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLoggingLevelFactory implements Provider<HttpLoggingInterceptor.Level> {

    @Override
    public HttpLoggingInterceptor.Level get() {
        return provideLoggingLevel(this.module);
    }

    public static HttpLoggingInterceptor.Level provideLoggingLevel(HttpLoggingModule module) {
        return Preconditions.checkNotNull(module.provideHttpLoggingLevel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final HttpLoggingModule module;

    public HttpLoggingLevelFactory(HttpLoggingModule module) {
        this.module = module;
    }
}
