/*
 * Shared one-argument function that turns any value into text with String.valueOf, so null becomes
 * "null".
 */
package app.ble;

import unnamed.LambdaBase;
import unnamed.UnaryFunction;

public final class StringifyFunction extends LambdaBase implements UnaryFunction {
   public static final StringifyFunction INSTANCE = new StringifyFunction();

   public StringifyFunction() {
      super(1);
   }

   @Override
   public final String invoke(Object it) {
      return String.valueOf(it);
   }
}
