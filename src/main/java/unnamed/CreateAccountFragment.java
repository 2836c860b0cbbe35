/*
 * Screen for creating an account on a site chosen from a spinner. A submit click checks the email
 * and password on the device, then hands them to SiteLoginManager and disables the button. The
 * reply comes back on the event bus as an ApiPayload: it either posts a "verifyAccount"
 * ActionEvent or shows an error. The fragment receives events only between onStart and onStop, and
 * both reply handlers re-enable submit and hide progress.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.zenlatia.AppUtils;
import com.zenlatia.SiteLoginManager;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateAccountFragment extends BaseLoginFragment {

    private void attemptCreateAccount(View view) {
        AppUtils.hideKeyboard(getActivity());
        String email = emailField.getText() != null ? emailField.getText().toString().trim().toLowerCase() : "";
        String password = passwordField.getText() != null ? passwordField.getText().toString().trim() : "";

        if (email.isEmpty() || password.isEmpty()) {
            passwordLayout.setError(getString(R.string.label_error_explanation_emptyfields));
        } else if (!email.contains("@")) {
            passwordLayout.setError(getString(R.string.label_error_explanation_mailformat));
        } else if (password.length() < 8) {
            passwordLayout.setError(getString(R.string.label_error_explanation_passwordlenght));
        } else {
            passwordLayout.setError("");
            // Submit stays disabled until a response or error event re-enables it, or until the
            // screen starts again (a reply that came while it was stopped is lost).
            submitButton.setEnabled(false);
            SiteLoginManager.getInstance().createAccount(email, password, selectedSite, null);
        }

    }

    /**
     * Any dismissal of the error dialog, by OK, back or outside touch, ends in hiding progress.
     */
    private void onErrorDialogDismissed(DialogInterface dialog) {
        showProgress(false);
    }

    /**
     * The views are bound before super.onCreateView runs. That call's return value is dropped, and
     * the view inflated here is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stub_create_account, container, false);
        emailField = view.findViewById(R.id.etLogin);
        passwordField = view.findViewById(R.id.etPassword);
        submitButton = view.findViewById(R.id.btnSubmit);
        Spinner serverSpinner = view.findViewById(R.id.spinnerSites);
        passwordLayout = view.findViewById(R.id.tilPassword);
        setupSiteSpinner(view.getContext(), serverSpinner);
        backButton = view.findViewById(R.id.buttonBack);
        loginButton = view.findViewById(R.id.btnLogin);
        progressView = view.findViewById(R.id.progress_view);
        showProgress(false);

        submitButton.setOnClickListener(clickedView -> attemptCreateAccount(clickedView));
        super.onCreateView(inflater, container, savedInstanceState);

        loginButton.setOnClickListener(clickedView -> onBackButtonClicked(clickedView));
        return view;
    }

    /**
     * The login button reuses whatever the back button does.
     */
    private void onBackButtonClicked(View view) {
        backButton.performClick();
    }


    /**
     * This calls onLoginError(null) first to re-enable submit and hide progress, since that method
     * ignores its argument. A missing "error" counts as success. A missing "message" reads as an
     * empty string, which matches no case. On success, only "verification_code_sent" navigates. On
     * error, "account_awaiting_verification" navigates the same way, and unknown messages open the
     * error dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateAccount(ApiPayload event) {
        onLoginError(null);
        boolean error = event.getJson().optBoolean("error", false);
        String message = event.getJson().optString("message");
        submitButton.setEnabled(true);
        if (!error) {
            if (message.equals("verification_code_sent")) {
                SiteLoginManager.getInstance().setSiteKey(event.getName());
                ActionEvent navigateEvent = new ActionEvent("verifyAccount");
                EventBus.getDefault().post(navigateEvent);
            }
        } else {
            switch (message) {
                case "invalid_login":
                    passwordLayout.setError(getString(R.string.label_error_explanation_mailformat));
                    break;
                case "account_already_exists":
                    passwordLayout.setError(getString(R.string.label_error_explanation_duplicate));
                    break;
                case "account_awaiting_verification":
                    SiteLoginManager.getInstance().setSiteKey(event.getName());
                    ActionEvent navigateEvent = new ActionEvent("verifyAccount");
                    EventBus.getDefault().post(navigateEvent);
                    break;
                default:
                    showErrorDialog();
            }
        }
    }


    /**
     * Registration is paired with onStop, so replies reach this fragment only while it is started.
     * Submit is re-enabled because a reply that arrived while stopped never cleared the disabled
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        submitButton.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This handles ErrorEvent and is also called directly with null, so it must not read its
     * argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginError(ErrorEvent event) {
        submitButton.setEnabled(true);
        showProgress(false);
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.error_title))
                .setMessage(getResources().getString(R.string.text_error_api))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which))
                .setOnDismissListener((dialog -> onErrorDialogDismissed(dialog)))
                .show();
    }

}
