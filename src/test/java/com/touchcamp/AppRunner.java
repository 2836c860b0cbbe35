package com.touchcamp;

import com.touchcamp.stubs.Backend;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: before Android creates com.zenlatia.MainApp it points com.zenlatia.Api's base URLs
 * at the backend stand-in (stubs/), started once on 127.0.0.1, or at the URL in the system property
 * "touchcamp.backend" when one is given. Android's crypto provider set includes BouncyCastle; the host JVM gets it too.
 * Each test is a new app process: the process-wide Picasso singleton that MainApp sets is cleared after it.
 */
public class AppRunner extends RobolectricTestRunner {
    private static Backend backend;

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
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
            Field picasso = Class.forName("com.squareup.picasso.Picasso", true, app).getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
