/*
 * Builds Api.LuApi through AppModule from the given Retrofit.Builder and passes it through
 * Preconditions.checkNotNull.
 */
package unnamed;

import com.zenlatia.Api;

import retrofit2.Retrofit;

public final class ProvideLuApiFactory {
    public static Api.LuApi provideLuApi(AppModule module, Retrofit.Builder builder) {
        return Preconditions.checkNotNull(module.provideLuApi(builder), "Cannot return null from a non-@Nullable @Provides method");
    }
}
