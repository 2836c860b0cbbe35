/*
 * Shows an alert after a membership sign-up that says the account exists. Its login button posts
 * ActionEvent("membershipLogin") on the default EventBus, and its close button only dismisses the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Told after a membership sign-up: the account exists, the member signs in on the login screen.
 */
public class SignInDialog extends DialogFragment {

    public static SignInDialog newInstance() {
        return new SignInDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, so this dialog can only be built
        // while attached.
        return new AlertDialog.Builder(requireContext(), R.style.Theme_AlertDialog)
                .setTitle(R.string.membership_label_auth_connexion)
                .setMessage(R.string.label_membership_created)
                .setPositiveButton(R.string.label_login, (dialog, which) -> EventBus.getDefault().post(new ActionEvent("membershipLogin")))
                .setNegativeButton(R.string.button_close, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
