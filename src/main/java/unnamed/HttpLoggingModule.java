package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Gives the level of HTTP logging.
 */
public interface HttpLoggingModule {
    HttpLoggingInterceptor.Level provideHttpLoggingLevel();
}
