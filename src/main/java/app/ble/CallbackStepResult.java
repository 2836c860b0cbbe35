package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * The step's outcome goes to the caller's callback.
 */
public final class CallbackStepResult implements StepResult {

    private final MobileKeysCallback callback;

    public CallbackStepResult(MobileKeysCallback callback) {
        this.callback = callback;
    }
}
