package app.ble;

/** Decoder of the hidden strings. The encrypted texts are lost (every call passes ""), so it decodes nothing: each method returns its first argument. */
public final class ClassNameDecoder {
    public static String decodeClassName(String s, char a, char b, char c) { return s; }
    public static String decodeFirst(String s, char a, char b) { return s; }
    public static String decodeMethodName(String s, char a, char b) { return s; }
    public static String decodeSecond(String s, char a, char b, char c) { return s; }
}
