/*
 * Holds the request code of an activity result, which getRequestCode returns.
 */
package unnamed;

import android.content.Intent;

public class ActivityResult {
    public int requestCode;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;

    }

    public int getRequestCode(){
        return requestCode;
    }
}
