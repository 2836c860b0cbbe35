/*
 * Reads and writes IBinder values in a Bundle. From SDK 18 it calls the Bundle methods directly.
 * Below that, the nested class finds the Bundle methods getIBinder and putIBinder by reflection
 * once and caches them in static fields. A failed lookup or invocation leaves the cached method
 * null, after which reads return null and writes do nothing.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes {@link IBinder} values in a {@link Bundle},
 * using reflection below API 18.
 */
public final class BundleCompat {

    public static IBinder getBinder(Bundle in, String key) {
        // SDK 18 is the cut-over point: at or above it the direct Bundle API is used, and the
        // reflective path only runs below it.
        if (Build.VERSION.SDK_INT >= 18) {
            return in.getBinder(key);
        }
        return BundleCompatImpl.getBinder(in, key);
    }

    public static void putBinder(Bundle out, String key, IBinder binder) {
        if (Build.VERSION.SDK_INT >= 18) {
            out.putBinder(key, binder);
        } else {
            BundleCompatImpl.putBinder(out, key, binder);
        }
    }

    public static class BundleCompatImpl {
        /**
         * Each flag records that a lookup was attempted. It is set even when the lookup fails, so
         * getMethod is tried at most once for each method.
         */
        public static boolean getBinderMethodResolved = false;
        public static Method getBinderMethod;
        public static boolean putBinderMethodResolved = false;
        public static Method putBinderMethod;

        public static IBinder getBinder(Bundle in, String key) {
            if (!getBinderMethodResolved) {
                try {
                    Class<?> cls = Bundle.class;
                    // getMethod only finds public methods. A NoSuchMethodException is swallowed,
                    // leaving getBinderMethod null.
                    Method declaredMethod = cls.getMethod("getIBinder", new Class[]{String.class});
                    getBinderMethod = declaredMethod;
                    declaredMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                getBinderMethodResolved = true;
            }
            if (getBinderMethod != null) {
                try {
                    return (IBinder) getBinderMethod.invoke(in, new Object[]{key});
                } catch (InvocationTargetException e2) {
                    // After any invocation failure the cached method is dropped, so every later
                    // call returns null without trying again.
                    getBinderMethod = null;
                    return null;
                } catch (IllegalAccessException e3) {
                    getBinderMethod = null;
                    return null;
                } catch (IllegalArgumentException e4) {
                    // This branch has no return of its own and falls through to the final return
                    // null.
                    getBinderMethod = null;
                }
            }
            return null;
        }

        public static void putBinder(Bundle out, String key, IBinder binder) {
            if (!putBinderMethodResolved) {
                try {
                    Class<?> cls = Bundle.class;
                    // Looks up a two-argument method taking the key and the IBinder, matching the
                    // invoke call below.
                    Method declaredMethod = cls.getMethod("putIBinder", new Class[]{String.class, IBinder.class});
                    putBinderMethod = declaredMethod;
                    declaredMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                putBinderMethodResolved = true;
            }
            if (putBinderMethod != null) {
                try {
                    // The result is ignored. Failures below drop the cached method, so later
                    // writes do nothing.
                    putBinderMethod.invoke(out, new Object[]{key, binder});
                } catch (InvocationTargetException e2) {
                    putBinderMethod = null;
                } catch (IllegalAccessException e3) {
                    putBinderMethod = null;
                } catch (IllegalArgumentException e4) {
                    putBinderMethod = null;
                }
            }
        }
    }
}
