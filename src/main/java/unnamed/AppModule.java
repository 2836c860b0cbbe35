/*
 * Builds the app-wide objects handed out for injection: the site configuration, a connectivity
 * receiver, and a chain that leads to the LuApi service. The methods take each other's results as
 * parameters. The logging interceptor and the session interceptor go into the OkHttpClient, the
 * client goes into the Retrofit.Builder, and the builder produces the API.
 */
package unnamed;

import android.app.Application;

import com.touchcamp.R;
import com.zenlatia.Api;
import com.zenlatia.MainApp;
import com.zenlatia.NetworkReceiver;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the components are made from: the app configuration, the connectivity receiver and the
 * HTTP client and API that activities are injected with (set up as MainApp sets up its own).
 */
public class AppModule implements RetrofitModule, HttpLoggingModule {

    public SiteConfig provideSiteConfig(Application application) {
        // The language is the bare code from the default locale, for example "fr" on a device set
        // to French in Canada.
        return new SiteConfig(application.getString(R.string.app_code), Locale.getDefault().getLanguage());
    }

    public NetworkReceiver provideAppDependency() {
        return new NetworkReceiver();
    }

    /**
     * Bodies carry credentials, so they are only logged in debug mode.
     */
    @Override
    public HttpLoggingInterceptor.Level provideHttpLoggingLevel() {
        // debugMode is read when the interceptor is built, so a later change does not alter an
        // interceptor already made.
        return MainApp.debugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }

    public HttpLoggingInterceptor provideClientConfig() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(provideHttpLoggingLevel());
        return logging;
    }

    public Interceptor provideClientAddon() {
        return MainApp::addSessionHeader;
    }

    public OkHttpClient provideOkHttpClient(HttpLoggingInterceptor logging, Interceptor sessionHeader) {
        // Logging is added before the session interceptor, so as the outer one it logs each
        // request before the session interceptor handles it. Connect and read both give up after
        // 25 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(sessionHeader)
                .build();
    }

    @Override
    public Retrofit.Builder createRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Api.apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public Api.LuApi provideLuApi(Retrofit.Builder builder) {
        // Each call builds a new Retrofit from the builder, so one builder can yield several
        // service instances.
        return builder.build().create(Api.LuApi.class);
    }
}
