/*
 * Runs a stored no-argument action once on an AsyncTask worker thread, producing no result of its
 * own.
 */
package app.ble;

import android.os.AsyncTask;

import unnamed.NullaryFunction;
import unnamed.UnitValue;

public final class BackgroundTask extends AsyncTask<Void, Void, Void> {
   private final NullaryFunction<UnitValue> action;

   public BackgroundTask(NullaryFunction<UnitValue> action) {
      super();
      this.action = action;
   }

   public final NullaryFunction<UnitValue> getAction() {
      return this.action;
   }

   @Override
   public final Void doInBackground(Void... params) {
      // The action's return value is dropped, and anything it throws escapes doInBackground
      // unchanged.
      this.action.invoke();
      return null;
   }
}
