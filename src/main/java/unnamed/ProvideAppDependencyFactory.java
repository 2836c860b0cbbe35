/*
 * Gets the NetworkReceiver from AppModule and passes the result through
 * Preconditions.checkNotNull, so a null is rejected.
 */
package unnamed;

import com.zenlatia.NetworkReceiver;

public final class ProvideAppDependencyFactory {
    public static NetworkReceiver provideAppDependency(AppModule module) {
        return Preconditions.checkNotNull(module.provideAppDependency(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
