package unnamed;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Makes the Retrofit builder that the app's APIs are created from.
 */
public interface RetrofitModule {
    Retrofit.Builder createRetrofit(OkHttpClient client);
}
