/*
 * Does nothing for a successful Seos result. Otherwise it throws a SessionException whose message
 * is the given text followed directly by the status word.
 */
package app.ble;

import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;

/**
 * Turns a refused Seos command into an error.
 */
public final class ResultChecker {

    private ResultChecker() {
    }

    public static void checkResult(CommandResult result, String message) throws SessionException {
        if (!result.isSuccess()) {
            throw new SessionException(message + result.statusWord());
        }
    }
}
