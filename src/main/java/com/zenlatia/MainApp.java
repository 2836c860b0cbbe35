/*
 * Application subclass that, on process start, wires shared services and exposes them through
 * static fields. It runs dependency injection and sets up crash reporting and logging. It builds
 * two disk-cached OkHttp clients, one for images behind Picasso and one for API calls, then
 * creates the Retrofit clients for each Api interface. The static interceptor methods at the end
 * are plugged into httpClient, so each request on it passes through session-header injection and
 * error logging. Other code reaches the current User through getUser and setUser, and the clients
 * through the static fields, which stay null until onCreate has run.
 */
package com.zenlatia;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.zenlatia.fonticon.TypefaceHolder;
import com.zenlatia.model.User;
import com.touchcamp.R;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import unnamed.ActivityProvider;
import unnamed.AppBootstrap;
import unnamed.AppComponent;
import unnamed.CustomFonts;
import unnamed.DispatchingInjector;
import unnamed.FontOverrider;
import unnamed.LogTree;
import unnamed.Logger;
import unnamed.NetworkInterceptor;
import unnamed.Optional;
import unnamed.SiteConfig;

/**
 * The {@link MainApp} main class of the application.
 *
 */

public class MainApp extends Application implements ActivityProvider {

    /**
     * Assigned inside onCreate, after Picasso is configured; null until then.
     */
    public static MainApp instance;
    /**
     * Created lazily by getUser and replaced by setUser; it supplies the session id read by
     * addSessionHeader.
     */
    public static User user;
    public static Api.LuApi luApi;
    public static Api.PortalApi portalApi;
    public static Api.PortalApi portalApiNoRx;
    public static Api.MapsApi mapsApi;
    public static Api.MembershipApi membershipApi;

    public static OkHttpClient httpClient;
    public static OkHttpClient imageHttpClient;
    public static Cache imageCache;
    public static Cache responseCache;
    /**
     * Read once, when onCreate builds the logging interceptor, so changing it later leaves the
     * level of already built clients as it was.
     */
    public static boolean debugMode = false;
    /**
     * Copied from the injected appConfig during onCreate; null before that.
     */
    public static SiteConfig config;

    /**
     * Filled by the injectApp call in onCreate; the three injected fields are null until then.
     */
    @Inject
    public DispatchingInjector<Activity> activityInjector;
    @Inject
    public SiteConfig appConfig;
    @Inject
    public NetworkReceiver connectivityReceiver;

    public static Application getInstance(){
        return instance;
    }

    /**
     * Never returns null: a first call, or a call after setUser(null), creates an empty User and
     * keeps it.
     */
    public static User getUser() {
        if (user == null) {
            user = new User();
        }

        return user;
    }

    /**
     * Stores the given user as is, null included. When the static User.getId is non-null, that id
     * is written to the Crashlytics log.
     */
    public static User setUser(User u) {
        user = u;
        if(User.getId()!=null){
            FirebaseCrashlytics.getInstance().log("User id : "+User.getId());
        }
        return user;
    }

    @Override
    public Optional<Activity> getActivity() {
        return activityInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Logger.install(new LogTree());
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setCustomKey("Is Debug", false);

        // Injection must come before the steps below, which read appConfig and
        // connectivityReceiver right after.
        AppComponent.builder().application(this).build().injectApp(this);

        AppBootstrap.init();

        // config.getCode() further down depends on this assignment.
        config = appConfig;

        //Listen to network change
        this.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        // 15MB for images
        File imgCacheDir = new File(this.getApplicationContext().getCacheDir(), "images");
        // 15 * 1024 * 1024 = 15,728,640 bytes; OkHttp evicts least recently used entries beyond
        // that size.
        imageCache = new Cache(imgCacheDir, 15 * 1024 * 1024);

        // The only interceptor is addOfflineCacheControl, so Picasso downloads may be answered
        // from this cache long after the stored responses expired.
        imageHttpClient = new OkHttpClient().newBuilder()
                .cache(imageCache)
                .addInterceptor(chain -> addOfflineCacheControl(chain))
                .build();


        // Shared by the membership client and httpClient.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies carry credentials, so they are only logged in debug mode
        logging.setLevel(debugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // The Picasso singleton can be set only once per process; setSingletonInstance throws if
        // one already exists.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader( new OkHttp3Downloader(imageHttpClient))
                .build());

        instance = this;


        // 5MB for api responses
        File resCacheDir = new File(getApplicationContext().getCacheDir(), "responses");
        // 5 * 1024 * 1024 = 5,242,880 bytes for API responses that OkHttp's HTTP caching rules
        // allow it to store.
        responseCache = new Cache(resCacheDir, 5 * 1024 * 1024);

        // config.getCode() must be non-null here. membershipApi is built only for this code and
        // stays null otherwise, so callers must check it before use.
        if (config.getCode().equals("bestwestern")) {
            OkHttpClient.Builder sslBuilder = AppUtils.buildSslClientBuilder(this.getApplicationContext());
            // Hostnames are checked by verifyHostname, which accepts only Api.bestWesternHost.
            sslBuilder.hostnameVerifier(MainApp::verifyHostname);
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            // Scalars is registered before Gson, so String request and response bodies are handled
            // as plain text, while lenient Gson parses other types. No call adapter is added; that
            // fits MembershipApi, whose methods all return Call.
            Retrofit membershipRetrofit = new Retrofit.Builder()
                    .baseUrl(Api.bestWesternBaseUrl)
                    .client(sslBuilder.addInterceptor(logging).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            membershipApi = membershipRetrofit.create(Api.MembershipApi.class);
        }
        // Application interceptors run in the order added. Logging therefore sees the request
        // before addSessionHeader adds X-ZENLATIA-SESSION, so that header never appears in the
        // log, and logHttpErrors sits closest to the network. The network interceptor runs only
        // for requests that reach the network, not for cache hits.
        httpClient = new OkHttpClient.Builder()
                .cache(responseCache)
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(chain -> addSessionHeader(chain))
                .addInterceptor(chain -> logHttpErrors(chain))
                .build();

        // httpClient backs luApi, portalApi, portalApiNoRx and mapsApi, so all four share the
        // 25-second timeouts, the response cache and the session header.
        Retrofit.Builder luRetro = new Retrofit.Builder()
                .baseUrl(Api.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        luApi = luRetro.build().create(Api.LuApi.class);

        Retrofit.Builder portalRetro = new Retrofit.Builder()
                .baseUrl(Api.portalBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        portalApi = portalRetro.build().create(Api.PortalApi.class);

        //portal api using regular Call
        portalApiNoRx = new Retrofit.Builder()
                .baseUrl(Api.portalBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(Api.PortalApi.class);


        // Google Maps api
        mapsApi = new Retrofit.Builder()
                .baseUrl(Api.mapsBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(Api.MapsApi.class);
        // Kept if already assigned; otherwise taken from the package the app runs as.
        if (Api.packageName == null) {
            Api.packageName = getPackageName();
        }

        // Print errors that RxJava could not deliver instead of crashing
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {public void accept(Throwable e) throws Exception {e.printStackTrace();}});

        // Override the default typefaces with the app's fonts
        if (!getString(R.string.app_code).equals("zenlatia") &&
                !getString(R.string.app_code).equals("conciergeathome") &&
                !getString(R.string.app_code).equals("wlcm") &&
                !getString(R.string.app_code).equals("balcons") &&
                !getString(R.string.app_code).equals("basecamplodge") &&
                !getString(R.string.app_code).equals("mtpa") &&
                !getString(R.string.app_code).equals("tiara") &&
                !getString(R.string.app_code).equals("shanti") &&
                !getString(R.string.app_code).equals("yooma") &&
                !getString(R.string.app_code).equals("weekmeup") &&
                !getString(R.string.app_code).equals("domainedesormes")) {
            // Reached for any app_code outside the eleven listed. SERIF is replaced by
            // fonts/<font_name>.<font_name_ext>, e.g. name Lato and extension ttf give
            // fonts/Lato.ttf. An empty font_name leaves the default fonts untouched.
            String defaultFontName = getApplicationContext().getString(R.string.font_name);
            String defaultFontNameExt = getApplicationContext().getString(R.string.font_name_ext);
            if (defaultFontName.length() > 0) {
                FontOverrider.overrideFontFromAsset(this.getApplicationContext(), "SERIF", "fonts/" + defaultFontName + "." + defaultFontNameExt);
                // The alternate font replaces MONOSPACE, always with a .ttf extension. It applies
                // only when alt_font_name is non-empty and SERIF has already been overridden.
                String altFont = getApplicationContext().getString(R.string.alt_font_name);
                if (altFont.length() > 0)
                    FontOverrider.overrideFontFromAsset(this.getApplicationContext(), "MONOSPACE", "fonts/" + altFont + ".ttf");
            }
        } else {
            // Apps with custom fonts
            CustomFonts.setup(getApplicationContext());
        }

        // for font icons
        TypefaceHolder.init(getAssets(), "fonts/lufonticon.ttf");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    // Api factories

    public static Response addSessionHeader(Interceptor.Chain chain) throws IOException {
        // Adds X-ZENLATIA-SESSION only when the user has a visit with a non-empty session id. A
        // session id of abc123 adds that header, while no visit or an empty id sends the request
        // unchanged.
        Request request = chain.request();

        // Add session header if there is a current session !
        if (MainApp.getUser().getVisit() != null && MainApp.getUser().getVisit().getSessionId().length() > 0)
            request = request.newBuilder()
                    .addHeader("X-ZENLATIA-SESSION", MainApp.getUser().getVisit().getSessionId())
                    .build();
        okhttp3.Response response = chain.proceed(request);
        return response;
    }

    public static Response logHttpErrors(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // Any status outside 200-299, e.g. a 404 on GET, is logged with URL, method and code. The
        // response is still returned unchanged, so callers see the failure too.
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            Logger.tag("Retrofit Error").log("An http error occurred on " + request.url() + " with the " + request.method() + " method, the code " + response.code());

        }
        return response;
    }


    public static Response addOfflineCacheControl(Interceptor.Chain chain) throws IOException {
        // A maxStale of 365 days lets the cache serve a stored response up to a year past its
        // expiry without contacting the server. When nothing is cached, the request still goes to
        // the network.
        CacheControl cacheControl = new CacheControl.Builder()
                .maxStale(365, TimeUnit.DAYS)
                .build();

        Request request = chain.request().newBuilder()
                .cacheControl(cacheControl)
                .build();

        return chain.proceed(request);
    }

    public static boolean verifyHostname(String hostname, SSLSession session) {
        // Both checks must pass. The hostname must equal Api.bestWesternHost ignoring case, so any
        // other host is rejected even with a valid certificate, and the platform default verifier
        // must accept the session's certificate for it.
        return Api.bestWesternHost.equalsIgnoreCase(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
