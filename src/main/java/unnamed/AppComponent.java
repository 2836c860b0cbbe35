/*
 * Wires the app's dependency graph by hand. AppComponentBuilder requires an Application, fills in
 * a default AppModule, and the constructor passes both to initialize. initialize also creates
 * providers for two activity subcomponent builders, which activityBuilders maps to their activity
 * classes. injectApp fills a MainApp from module factories. For MainActivity, a subcomponent
 * chains an OkHttpClient into a Retrofit builder and then a LuApi. Nothing is cached in this
 * class, so each provide call goes back to the factories.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zenlatia.Api;
import com.zenlatia.MainApp;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.PortalWebViewActivity;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppComponent implements MainAppComponent {

  /**
   * Set in initialize; every provide call here and in the subcomponents passes it to the
   * factories.
   */
  public AppModule appModule;

  public Application application;

  /**
   * Each get returns a new MainActivitySubcomponentBuilder; activityBuilders registers it for
   * MainActivity.
   */
  public Provider<MainActivitySubcomponent.Builder> mainActivitySubcomponentBuilder;

  public Provider<PortalWebViewSubcomponent.Builder> portalWebViewSubcomponentBuilder;

  /**
   * Returns a new builder for this component.
   */
  public static MainAppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  @Override public void inject(MainApp mainApp) {
    injectApp(mainApp);
  }

  /**
   * Calls the factory anew on each call with the module and application; this class keeps no
   * SiteConfig.
   */
  public final SiteConfig provideAppService() {
    return ProvideSiteConfigFactory.provideSiteConfig( appModule,
              application);
  }

  /**
   * Builds a new dispatching injector on every call from the activity map, with an empty second
   * map.
   */
  public final DispatchingInjector<Activity> activityInjector() {
    return DispatchingInjectorFactory.create(activityBuilders(), ImmutableMap.of());
  }

  public final Map<Class<? extends Activity>, Provider<Injector.Factory<? extends Activity>>>
      activityBuilders() {
    // Only these two activity classes get entries. The raw Provider casts let the typed builder
    // providers fit the wildcard value type.
    return ImmutableMap.of(
        MainActivity.class, (Provider) mainActivitySubcomponentBuilder,
        PortalWebViewActivity.class, (Provider) portalWebViewSubcomponentBuilder);
  }

  /**
   * Must run before any other member: provideAppService and the subcomponents read application and
   * appModule, which stay null until they are set here.
   */
  public final void initialize(final AppComponentBuilder builder) {
    this.mainActivitySubcomponentBuilder = new Provider<MainActivitySubcomponent.Builder>() {
      @Override public MainActivitySubcomponent.Builder get() {
        return new MainActivitySubcomponentBuilder();
      }
    };
    this.portalWebViewSubcomponentBuilder = new Provider<PortalWebViewSubcomponent.Builder>() {
      @Override public PortalWebViewSubcomponent.Builder get() {
        return new PortalWebViewSubcomponentBuilder();
      }
    };
    this.appModule = builder.module;
    this.application = builder.application;
  }

  @CanIgnoreReturnValue
  public final MainApp injectApp(MainApp instance) {
    MainAppInjector.injectActivityInjector(instance, activityInjector());
    MainAppInjector.injectSiteConfig(instance, provideAppService());
    MainAppInjector.injectAppDependency(instance, ProvideAppDependencyFactory.provideAppDependency( appModule));
    return instance;
  }

  /**
   * Only application has a setter, so module stays null unless the public field is assigned
   * directly.
   */
  public static final class AppComponentBuilder implements MainAppComponent.Builder {
    public AppModule module;

    public Application application;

    @Override
    public AppComponentBuilder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public MainAppComponent build() {
      // A missing module is replaced by a default, but a missing application fails the build with
      // an IllegalStateException naming the class.
      if (module == null) {
        this.module = new AppModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new AppComponent(this);
    }
  }

  public final class MainActivitySubcomponentBuilder extends MainActivitySubcomponent.Builder {
    public MainActivity activity;

    @Override
    public void seedInstance(MainActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }

    @Override
    public MainActivitySubcomponent build() {
      // The seeded activity is checked here but is not read by the subcomponent that gets built.
      if (activity == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }
  }

  /**
   * Builds the network chain on every call. okHttpClient gets the module's client config and
   * addon, retrofitBuilder wraps that client, and luApi comes from that builder.
   */
  public final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
    public MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
    }

    public final Retrofit.Builder retrofitBuilder() {
      return RetrofitBuilderFactory.provideRetrofitBuilder( appModule,
                okHttpClient());
    }

    public final Api.LuApi luApi() {
      return ProvideLuApiFactory.provideLuApi( appModule,
             retrofitBuilder());
    }

    public final OkHttpClient okHttpClient() {
      return ProvideOkHttpClientFactory.provideOkHttpClient( appModule,
                 ProvideClientConfigFactory.provideClientConfig( appModule),
                 ProvideClientAddonFactory.provideClientAddon( appModule));
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    @CanIgnoreReturnValue
    public final MainActivity injectMainActivity(MainActivity instance) {
      MainActivityInjector.injectLuApi(instance, luApi());
      return instance;
    }
  }

  public final class PortalWebViewSubcomponentBuilder extends PortalWebViewSubcomponent.Builder {
    public PortalWebViewActivity activity;

    @Override
    public void seedInstance(PortalWebViewActivity activity) {
      this.activity = Preconditions.checkNotNull(activity);
    }

    @Override
    public PortalWebViewSubcomponent build() {
      if (activity == null) {
        throw new IllegalStateException(PortalWebViewActivity.class.getCanonicalName() + " must be set");
      }
      return new PortalWebViewSubcomponentImpl(this);
    }
  }

  /**
   * Its inject does nothing, so PortalWebViewActivity receives no members from this component.
   */
  public final class PortalWebViewSubcomponentImpl implements PortalWebViewSubcomponent {
    public PortalWebViewSubcomponentImpl(PortalWebViewSubcomponentBuilder builder) {
    }

    @Override
    public void inject(PortalWebViewActivity activity) {
    }
  }

  /**
   * Called by AppComponentBuilder.build after the application check; all setup happens in
   * initialize.
   */
  public AppComponent(AppComponentBuilder builder) {

    initialize(builder);

  }

}
