package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under the name the files use. */
public final class hs {
    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    public static void b(Object value, String expression) { Intrinsics.checkExpressionValueIsNotNull(value, expression); }
    public static void f(Object value, String parameter) { Intrinsics.checkParameterIsNotNull(value, parameter); }
    public static void l() { Intrinsics.throwNpe(); }
    public static void r(String property) { Intrinsics.throwUninitializedPropertyAccessException(property); }
}
