/*
 * Logging helpers that turn an object's identity hash into a fixed-width hex tag and build slf4j
 * loggers from it.
 */
package app.ble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import unnamed.RuntimeChecks;

public final class LoggingKt {
    public static final String toPaddedHex(int value) {
         // Masking with 0xFFFFFFFF reads the int as unsigned, so -1 becomes ffffffff rather than a
         // negative number; padStart then gives eight digits, so 255 becomes 000000ff.
         long unsigned = 4294967295L & (long)value;
         int radix = CharsKt.checkRadix(16);
         String hex = Long.toString(unsigned, radix);
         RuntimeChecks.checkResult(hex, StringDecoder.decode("", '(', (char)1));
         return StringsKt.padStart(hex, 8, '0');
    }

     private static  final <T> Logger createLogger(T thisRef) {
        RuntimeChecks.reifiedMarker(4, StringDecoder.decode("", '\u009c', (char)2));
        // The logger name is the simple name Object followed directly by the eight-digit identity
        // tag.
        Logger logger = LoggerFactory.getLogger(Object.class.getSimpleName() + "" + identityTag(thisRef));
        return logger;
     }

     private static  final <T> Logger rootLogger(T thisRef) {
        RuntimeChecks.reifiedMarker(4, StringDecoder.decode("", 'x', (char)3));
        Logger logger = LoggerFactory.getLogger(Object.class);
        if (logger == null) {
          RuntimeChecks.throwNpe();
        }

        return logger;
     }

     public static final <T> String identityTag(T thisRef) {
        int hash = System.identityHashCode(thisRef);
        return toPaddedHex(hash);
     }
}
