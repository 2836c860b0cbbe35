/*
 * Groups a JSON object, a name and an OutcomeStatus in final fields, each also returned by its own
 * getter.
 */
package unnamed;

import com.zenlatia.commons.OutcomeStatus;

import org.json.JSONObject;

public class ApiPayload {
  public final JSONObject json;
  public final String name;
  public final OutcomeStatus context;

  public ApiPayload(OutcomeStatus context, String name, JSONObject json) {
    this.context = context;
    this.name = name;
    this.json = json;
  }

  public JSONObject getJson() {
    return this.json;
  }

  public String getName() {
    return name;
  }

  public OutcomeStatus getContext() {
    return context;
  }
}
