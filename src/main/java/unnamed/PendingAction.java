package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * An app action kept until the current screen can run it: the action name and its value.
 */
public class PendingAction {
    private static PendingAction instance;
    private boolean pending;
    private String firstValue = "";
    private String secondValue = "";

    public static synchronized PendingAction getInstance() {
        if (instance == null) {
            instance = new PendingAction();
        }
        return instance;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String value) {
        firstValue = value;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String value) {
        secondValue = value;
    }

    /**
     * Runs the action: the home screen receives it as an ActionEvent, the value as argument "value".
     */
    public void apply(Context context, String action, String value) {
        Bundle arguments = new Bundle();
        arguments.putString("value", value);
        EventBus.getDefault().post(new ActionEvent(action, arguments));
    }
}
