package com.touchcamp;

import com.touchcamp.stubs.Backend;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.security.Security;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: before Android creates com.zenlatia.MainApp it points com.zenlatia.Api's base URLs
 * at the backend stand-in (stubs/), started once on 127.0.0.1, or at the URL in the system property
 * "touchcamp.backend" when one is given. Android's crypto provider set includes BouncyCastle; the host JVM gets it too.
 * Retrofit answers on the main thread, as on a device. Each test is a new app process: the process-wide state that the
 * app keeps in static fields (Picasso's and EventBus's singletons, MainApp's, User's, UserVisit's, BookingFragment's and AppVersionStore's statics) goes
 * back to what a fresh process has after each test.
 */
public class AppRunner extends RobolectricTestRunner {
    private static Backend backend;
    private static final String[] PROCESS_STATE = {"com.zenlatia.MainApp", "com.zenlatia.model.User", "com.zenlatia.model.UserVisit",
            "unnamed.BookingFragment", "unnamed.DoorLockManager", "com.assaabloy.mobilekeys.api.MobileKeysApi",
            "app.ble.EventDispatcher", "unnamed.AppVersionStore"};
    private static final Map<ClassLoader, Map<Field, Object>> initialState = new HashMap<>();

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    public static synchronized String backendUrl() throws Exception {
        String url = System.getProperty("touchcamp.backend");
        if (url != null) {
            return url;
        }
        if (backend == null) {
            backend = Backend.start(0);
        }
        return backend.url();
    }

    public static Backend backend() {
        return backend;
    }

    /** The runner and the backend stand-in stay outside the app's sandbox, so tests see the same backend. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppRunner.class).doNotAcquirePackage("com.touchcamp.stubs").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        String url = backendUrl();
        String host = url.replaceFirst("^https?://", "").replaceFirst("/.*$", "");
        Class<?> api = sandbox.bootstrappedClass(Class.forName("com.zenlatia.Api"));
        for (String field : new String[] {"apiBaseUrl", "portalBaseUrl", "mapsBaseUrl", "bestWesternBaseUrl"}) {
            api.getField(field).set(null, url);
        }
        api.getField("portalHost").set(null, host);
        api.getField("bestWesternHost").set(null, host.replaceFirst(":.*$", ""));
        // On a device Retrofit sees the Dalvik VM and answers enqueue() callbacks on the main thread; its platform is
        // picked once per sandbox, from java.vm.name, so it is picked here the way a device picks it.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, api.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        if (!initialState.containsKey(api.getClassLoader())) {
            Map<Field, Object> values = new HashMap<>();
            for (String name : PROCESS_STATE) {
                for (Field field : Class.forName(name, true, api.getClassLoader()).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        values.put(field, field.get(null));
                    }
                }
            }
            initialState.put(api.getClassLoader(), values);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // A call of the app still in flight would answer into the reset state below (a callback that meets it
            // fails on a background thread, which ends the process): wait until the backend has been quiet a moment.
            for (int size = -1, i = 0; backend != null && i < 40 && size != backend.requests().size(); i++) {
                size = backend.requests().size();
                Thread.sleep(250);
            }
            ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
            Field picasso = Class.forName("com.squareup.picasso.Picasso", true, app).getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            Field bus = Class.forName("org.greenrobot.eventbus.EventBus", true, app).getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (Map.Entry<Field, Object> value : initialState.getOrDefault(app, new HashMap<>()).entrySet()) {
                if (value.getValue() instanceof Collection) {
                    ((Collection<?>) value.getValue()).clear();
                } else if (value.getValue() instanceof Map) {
                    ((Map<?, ?>) value.getValue()).clear();
                }
                value.getKey().set(null, value.getValue());
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
