package com.touchcamp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A build flavour's res/values over the main ones, as the flavour's resource set overlays src/main/res in its build: the
 * app reads its code (R.string.app_code, "zenlatia" in src/main/res/values/config.xml) and its keys from resources.
 * A test runs the app as another flavour with @Config(shadows = Flavor.BestWestern.class); the default stays as it is.
 */
@Implements(Resources.class)
public class Flavor extends ShadowResources {
    @RealObject private Resources resources;

    /** The flavour's value of this string resource, or null to keep the main one. */
    protected String value(String name) {
        return null;
    }

    @Implementation
    protected CharSequence getText(int id) {
        String value = (id >>> 24) == 0x7f ? value(resources.getResourceEntryName(id)) : null;
        return value != null ? value : reflector(Real.class, resources).getText(id);
    }

    @ForType(Resources.class)
    interface Real {
        @Direct
        CharSequence getText(int id);
    }

    /** The "bestwestern" build. */
    @Implements(Resources.class)
    public static class BestWestern extends Flavor {
        @Override
        protected String value(String name) {
            return name.equals("app_code") ? "bestwestern" : super.value(name);
        }
    }

    /** The "glb" build, which opens on its pre-access screen. */
    @Implements(Resources.class)
    public static class Glb extends Flavor {
        @Override
        protected String value(String name) {
            return name.equals("app_code") ? "glb" : name.equals("preaccess_screen") ? "true" : super.value(name);
        }
    }
}
