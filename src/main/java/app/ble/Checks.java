/*
 * Static forwarders to Kotlin's Intrinsics, one method for each check or throw.
 */
package app.ble;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under the name the files use. */
public final class Checks {
    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    public static void checkNotNullExpression(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkNotNullParameter(Object value, String parameter) { Intrinsics.checkNotNullParameter(value, parameter); }
    /**
     * Calls the same Intrinsics method as checkNotNullExpression, so the two behave alike.
     */
    public static void checkNotNullResult(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void throwNpe() { Intrinsics.throwNpe(); }
    /**
     * Unlike throwNpe, this goes to throwJavaNpe.
     */
    public static void throwNullPointer() { Intrinsics.throwJavaNpe(); }
    /**
     * Throws the error for a property read before it was set, naming the property.
     */
    public static void throwUninitialized(String property) { Intrinsics.throwUninitializedPropertyAccessException(property); }
}
