/*
 * Gets the OkHttp Interceptor from AppModule and passes it through Preconditions.checkNotNull, so
 * a null is rejected.
 */
package unnamed;

import okhttp3.Interceptor;

public final class ProvideClientAddonFactory {
    public static Interceptor provideClientAddon(AppModule module) {
        return Preconditions.checkNotNull(module.provideClientAddon(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
