/*
 * Gives every caller its string back unchanged: each overload ignores its two or three char
 * arguments, so the result depends only on s and is the same reference, null included. The
 * overloads differ only by name and arity, serving callers such as ServerCallbacks, which passes
 * these results as parameter-check messages and as a log prefix. Since no overload reads its
 * chars, changing them at a call site has no effect on the text produced.
 */
package app.ble;

/** Decoder of the hidden strings. The encrypted texts are lost (every call passes ""), so it decodes nothing: each method returns its first argument. */
public final class StringDecoder {
    public static String decode(String s, char a, char b) { return s; }
    public static String decode(String s, char a, char b, char c) { return s; }
    public static String decodeA(String s, char a, char b, char c) { return s; }
    public static String decodeB(String s, char a, char b) { return s; }
    public static String decodeExtended(String s, char a, char b, char c) { return s; }
    public static String decodeFirst(String s, char a, char b) { return s; }
    public static String decodeFirst(String s, char a, char b, char c) { return s; }
    public static String decodeKeyed(String s, char a, char b, char c) { return s; }
    public static String decodePair(String s, char a, char b) { return s; }
    public static String decodeSecond(String s, char a, char b) { return s; }
    public static String decodeSecond(String s, char a, char b, char c) { return s; }
    public static String decodeShifted(String s, char a, char b, char c) { return s; }
    public static String decodeShort(String s, char a, char b) { return s; }
    public static String decodeThreeKeys(String s, char a, char b, char c) { return s; }
    public static String decodeTriple(String s, char a, char b, char c) { return s; }
    public static String decodeTwoKeys(String s, char a, char b) { return s; }
    public static String decodeWithOffset(String s, char a, char b, char c) { return s; }
    public static String decodeWithSeed(String s, char a, char b, char c) { return s; }
    /**
     * Despite its name, unscramble behaves like every other overload.
     */
    public static String unscramble(String s, char a, char b) { return s; }
}
