package unnamed;

import kotlin.jvm.internal.Reflection;

/** Kotlin's Reflection under the name the files use. */
public final class bc0 {
    public static zs b(Class<?> javaClass) {
        return new zs(Reflection.getOrCreateKotlinClass(javaClass));
    }

    public static ft e(c90 property) {
        return property;
    }
}
