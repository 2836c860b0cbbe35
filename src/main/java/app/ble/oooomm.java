package app.ble;

/** Decoder of the hidden strings. The encrypted texts are lost (every call passes ""), so it decodes nothing: each method returns its first argument. */
public final class oooomm {
    public static String bД0414ДДД04140414(String s, char a, char b, char c) { return s; }
    public static String bДД0414ДД04140414(String s, char a, char b) { return s; }
}
