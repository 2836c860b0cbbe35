package app.ble;

/** Decoder of the hidden strings. The encrypted texts are lost (every call passes ""), so it decodes nothing: each method returns its first argument. */
public final class NameDecoder {
    public static String decode(String s, char a, char b) { return s; }
    public static String decodeKeyed(String s, char a, char b, char c) { return s; }
}
