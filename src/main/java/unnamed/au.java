package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Kotlin's LazyKt under the name the files use. */
public final class au {
    public static <T> ut<T> a(kotlin.jvm.functions.Function0<? extends T> initializer) {
        final Lazy<? extends T> lazy = LazyKt.lazy(initializer);
        return lazy::getValue;
    }
}
