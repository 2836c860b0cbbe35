package unnamed;

import android.os.Bundle;

/**
 * Asks the home screen to run a named action (open a screen, ...), with optional arguments.
 */
public class ActionEvent {
    private final String action;
    private final Bundle arguments;

    public ActionEvent(String action) {
        this(action, null);
    }

    public ActionEvent(String action, Bundle arguments) {
        this.action = action;
        this.arguments = arguments;
    }

    public String getAction() {
        return action;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
