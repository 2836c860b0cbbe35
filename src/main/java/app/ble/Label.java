/*
 * Annotation holding one string, kept only in source and discarded before compilation.
 */
package app.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Label {
   String value();
}
