/*
 * Static pass-throughs that forward each call unchanged to one Intrinsics method. The check
 * methods throw when their value is null, naming the given parameter or expression.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under the name the files use. */
public final class NullChecks {
    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    public static void checkParameter(Object value, String parameter) { Intrinsics.checkParameterIsNotNull(value, parameter); }
    public static void checkParameterNotNull(Object value, String parameter) { Intrinsics.checkNotNullParameter(value, parameter); }
    /**
     * Makes the same Intrinsics call as checkParameter, so the two can be used interchangeably.
     */
    public static void requireParameter(Object value, String parameter) { Intrinsics.checkParameterIsNotNull(value, parameter); }
    public static void checkValueNotNull(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void requireValue(Object value, String expression) { Intrinsics.checkExpressionValueIsNotNull(value, expression); }
    /**
     * Never returns normally, because Intrinsics.throwNpe always throws.
     */
    public static void throwNullPointer() { Intrinsics.throwNpe(); }
}
