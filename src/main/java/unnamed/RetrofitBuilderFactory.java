/*
 * Provider that builds a Retrofit.Builder. Each get() fetches an OkHttpClient from the injected
 * provider and passes it to the module's createRetrofit. provideRetrofitBuilder hands that result
 * to Preconditions.checkNotNull with a message about null returns before returning it.
 */
package unnamed;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitBuilderFactory implements Provider {
  private final RetrofitModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitBuilderFactory(RetrofitModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // A client is requested from okHttpClientProvider on every call rather than kept in this
    // object.
    return provideRetrofitBuilder(module, okHttpClientProvider.get());
  }

  public static Retrofit.Builder provideRetrofitBuilder(RetrofitModule module, OkHttpClient client) {
    return Preconditions.checkNotNull(
        module.createRetrofit(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
