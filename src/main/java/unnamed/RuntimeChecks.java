/*
 * Forwards each call unchanged to kotlin.jvm.internal.Intrinsics for equality checks, null checks
 * and the reified-type marker.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under the name the files use. */
public final class RuntimeChecks {
    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    /**
     * This delegates to Intrinsics, which throws when value is null and names the parameter in the
     * message.
     */
    public static void checkParameter(Object value, String parameter) { Intrinsics.checkParameterIsNotNull(value, parameter); }
    public static void checkResult(Object value, String expression) { Intrinsics.checkExpressionValueIsNotNull(value, expression); }
    public static void reifiedMarker(int id, String typeParameter) { Intrinsics.reifiedOperationMarker(id, typeParameter); }
    public static void throwNpe() { Intrinsics.throwNpe(); }
}
