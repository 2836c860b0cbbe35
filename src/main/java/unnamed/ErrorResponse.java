/*
 * Holds a server error message, which Gson fills from the JSON field errorMessage.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @Expose
    @SerializedName("errorMessage")
    public String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
