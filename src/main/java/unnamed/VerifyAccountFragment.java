/*
 * Shows a screen where the user enters a verification code for an account. Submit sends the
 * trimmed code, with the stored site key and id, through SiteLoginManager.createAccount. Resend
 * calls the same method with a null code. Results arrive as EventBus events, delivered on the main
 * thread only while the fragment is between onStart and onStop. onCreateAccount reads the outcome
 * status and the JSON "error" and "message" fields, then either disables resend, shows a success
 * dialog, or shows an invalid-code or generic error dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zenlatia.SiteLoginManager;
import com.zenlatia.AppUtils;
import com.zenlatia.commons.OutcomeStatus;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyAccountFragment extends BaseFragment2 {

    public EditText codeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.stub_verify_account,
                container,
                false
        );

        codeInput = rootView.findViewById(R.id.etVerificationCode);
        // These button and progress fields are not declared in this class, so they are inherited
        // from BaseFragment2 and must be set here before the listeners below use them.
        submitButton = rootView.findViewById(R.id.btnSubmit);
        backButton = rootView.findViewById(R.id.buttonBack);
        resendButton = rootView.findViewById(R.id.resendCode);
        progressBar = rootView.findViewById(R.id.progress_bar);

        showProgress(false);

        submitButton.setOnClickListener((v) -> onSubmitClick(rootView, v));

        resendButton.setOnClickListener((v) -> onResendClick(rootView, v));

        // The base class result is not used; the inflated stub layout is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means responses posted while the fragment
        // is stopped are not handled by it.
        EventBus.getDefault().register(this);
        showProgress(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    private void onSubmitClick(View rootView, View submitButtonView) {
        AppUtils.hideKeyboard(getActivity());
        // Re-enables resend, which a prior "verification_code_sent" response disables, so the user
        // can ask for a new code again after each submit attempt.
        resendButton.setEnabled(true);
        resendButton.setText(getString(R.string.label_verification_send_email));

        SiteLoginManager loginManager = SiteLoginManager.getInstance();
        String siteKey = loginManager.getSiteKey();
        String code = codeInput.getText().toString().trim();

        // Without a site key no request is made, and an API error dialog is shown instead.
        if (siteKey == null || siteKey.isEmpty()) {
            new AlertDialog.Builder(rootView.getContext())
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.text_error_api)
                    .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissErrorDialog(dialog, which))
                    .show();
        } else {
            if (code.isEmpty()) {
                new AlertDialog.Builder(rootView.getContext())
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.label_verification_code_enter)
                        .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissCodeRequiredDialog(dialog, which))
                        .show();
            } else {
                // The progress shown here is hidden again by onCreateAccount or onLoginError when
                // the response arrives.
                showProgress(true);
                SiteLoginManager.getInstance().createAccount(siteKey, null, loginManager.getSiteId(), code);
            }
        }
    }

    private void onResendClick(View rootView, View resendButtonView) {
        SiteLoginManager loginManager = SiteLoginManager.getInstance();
        String siteKey = loginManager.getSiteKey();

        if (siteKey == null || siteKey.isEmpty()) {
            new AlertDialog.Builder(rootView.getContext())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setMessage(getResources().getString(R.string.text_error_api))
                    .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissApiErrorDialog(dialog, which))
                    .show();
        } else {
            // A null code asks the server to send a new code. The reply is handled in
            // onCreateAccount, and no progress is shown for it.
            SiteLoginManager.getInstance().createAccount(siteKey, null, loginManager.getSiteId(), null);
        }
    }

    private void dismissAndGoBack(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Both back presses run under the same null check, closing this screen and the one before
        // it after a verified account.
        if (getActivity() != null) {
            // Go back two screens
            getActivity().onBackPressed();
            getActivity().onBackPressed();
        }
    }

    /**
     * Runs on any dismissal, including back or outside touch, so the progress bar is hidden even
     * if OK is not pressed.
     */
    private void onVerifiedDismiss(DialogInterface dialog) {
        showProgress(false);
    }

    /**
     * These static handlers only close their dialog. Any follow-up happens in the dismiss
     * listeners.
     */
    public static void dismissInvalidCodeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onInvalidCodeDismiss(DialogInterface dialog) {
        showProgress(false);
    }

    public static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissCodeRequiredDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissApiErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissLoginErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateAccount(ApiPayload apiResponseEvent) {
        showProgress(false);

        if (apiResponseEvent.getContext() == OutcomeStatus.SUCCESS) {
            // optString gives an empty string when "message" is absent, so the equals checks never
            // see null.
            String message = apiResponseEvent.getJson().optString("message");
            if (message.equals("verification_code_sent")) {
                resendButton.setEnabled(false);
                resendButton.setText(getString(R.string.label_verification_send_email_ok));
            } else {
                boolean error = apiResponseEvent.getJson().optBoolean("error", false);
                message = apiResponseEvent.getJson().optString("message");
                // With error false, only "account_verified" has an effect. Any other message, such
                // as "pending", is ignored without feedback.
                if (!error) {
                    if (message.equals("account_verified")) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.label_create_success)
                                .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissAndGoBack(dialog, which))
                                .setOnDismissListener((dialog) -> onVerifiedDismiss(dialog))
                                .show();
                    }
                } else {
                    // With error true, "invalid_verification" gets its own dialog. Any other
                    // message falls through to the generic API error.
                    if (message.equals("invalid_verification")) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.label_verification_code_error)
                                .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissInvalidCodeDialog(dialog, which))
                                .setOnDismissListener((dialog) -> onInvalidCodeDismiss(dialog))
                                .show();
                    } else {
                        // Passes null because onLoginError does not read its argument.
                        onLoginError(null);
                    }
                }
            }
        } else {
            onLoginError(null);
        }
    }

    /**
     * Also subscribed to ErrorEvent, so the same generic API error dialog appears for errors
     * posted on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginError(ErrorEvent input) {
        showProgress(false);

        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.error_title))
                .setMessage(getResources().getString(R.string.text_error_api))
                .setNeutralButton(android.R.string.ok, (dialog, which) -> dismissLoginErrorDialog(dialog, which))
                .show();
    }
}
