/*
 * Builds SiteConfig through AppModule from the Application and passes it through
 * Preconditions.checkNotNull.
 */
package unnamed;

import android.app.Application;

public final class ProvideSiteConfigFactory {
    public static SiteConfig provideSiteConfig(AppModule module, Application application) {
        return Preconditions.checkNotNull(module.provideSiteConfig(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
