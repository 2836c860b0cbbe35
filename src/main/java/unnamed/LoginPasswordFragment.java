/*
 * Shows an email and password login form with a site spinner and a remember-me box, and logs in
 * through SiteLoginManager. onCreateView binds the views into inherited fields, opens an
 * EncryptedPrefs store and a plain SharedPreferences under the same "loginPref" name, and wires
 * the buttons to handlers that share those two stores. On success the credentials go into static
 * fields and are then saved or cleared according to the checkbox. When the saved login flag is
 * set, the form is refilled and submitted automatically.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.AppUtils;
import com.zenlatia.EncryptedPrefs;
import com.zenlatia.MainApp;
import com.zenlatia.SiteLoginManager;
import com.zenlatia.model.User;
import com.zenlatia.ui.ExternalActivity;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginPasswordFragment extends BaseFragment2 {

    /**
     * Its state decides whether a successful login is persisted, and auto-login ticks it so the
     * re-login saves again.
     */
    public CheckBox rememberMeCheckBox;
    /**
     * Static, so the last successful credentials outlive this fragment instance; they are assigned
     * only in onSuccess.
     */
    public static String loginEmail;
    public static String loginPassword;

    /**
     * Does nothing when the user's lost-password URL is empty or the fragment has no activity;
     * otherwise opens the URL in ExternalActivity under the "url" extra.
     */
    private void openLostPassword(View view){
        User user = MainApp.getUser();
        String lostPasswordURL = user.getLostPasswordUrl();
        if (lostPasswordURL.length() > 0 && getActivity() != null){
            Intent intent = new Intent(getActivity(), ExternalActivity.class);
            intent.putExtra("url", lostPasswordURL);
            getActivity().startActivity(intent);
        }
    }

    /**
     * prefs and prefsEditor come from onCreateView, so the callback writes to the same stores that
     * auto-login reads.
     */
    private void attemptLogin(EncryptedPrefs prefs,SharedPreferences.Editor prefsEditor,  View view) {
        AppUtils.hideKeyboard(getActivity());
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;

        // Both fields are required.
        if (email.trim().isEmpty() || password.trim().isEmpty()) {
            cancel = true;
        }

        if (!cancel) {
            // Clears the error from any earlier attempt before the new request starts.
            passwordLayout.setError("");
            submitButton.setEnabled(false);
            showProgress(true);

            SiteLoginManager.getInstance().loginToSiteWithPassword(
                    email, password,
                    Integer.parseInt(location),
                    new SiteLoginManager.SiteLoginListener() {
                        @Override
                        public void onError(JSONObject error) {
                            showProgress(false);
                            submitButton.setEnabled(true);
                            // optString returns an empty string when the response has no "error"
                            // key, so the layout gets empty text rather than null.
                            String message = error.optString("error");
                            passwordLayout.setError(message);
                            showProgress(false);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            showProgress(false);
                            submitButton.setEnabled(true);
                            loginEmail = email;
                            loginPassword = password;
                            // When unchecked, the saved password and login flag are cleared.
                            if (rememberMeCheckBox.isChecked()){
                                prefs.putString("email",email);
                                prefs.putString("password",password);
                                prefs.putString("location",location);
                                prefsEditor.putBoolean("hasLoginKey", true).apply();
                            } else {
                                // Email and location stay saved, so they remain in the encrypted
                                // store after an unchecked login.
                                prefs.putString("password","");
                                prefsEditor.remove("hasLoginKey").apply();
                            }
                        }
                    }

            );
        }
    }

    /**
     * Takes a View only to fit the click-listener shape; whatever subscribes to the event handles
     * the navigation.
     */
    public static void openCreateAccount(final View view){
        ActionEvent event = new ActionEvent("createAccount");
        EventBus.getDefault().post(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View rootView = inflater.inflate(R.layout.stub_login_password, container, false);
        TextView lostPasswordView = rootView.findViewById(R.id.tvLostPassword);
        passwordLayout = rootView.findViewById(R.id.tilPassword);

        emailInput = rootView.findViewById(R.id.etLogin);
        passwordInput = rootView.findViewById(R.id.etPassword);
        rememberMeCheckBox = rootView.findViewById(R.id.cbRememberMe);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        createButton = rootView.findViewById(R.id.btnCreate);

        final Spinner sitesSpinner = rootView.findViewById(R.id.spinnerSites);

        setupSpinner(rootView.getContext(), sitesSpinner);

        progressView = rootView.findViewById(R.id.progress_view);
        // Progress starts hidden; the auto-login branch below may show it again.
        showProgress(false);

        Context mEncryptContext = rootView.getContext();
        User user = MainApp.getUser();
        // The user's secret is passed as the password for EncryptedPrefs.
        String password = user.getSecret();

        final EncryptedPrefs prefs = new EncryptedPrefs(mEncryptContext,"loginPref",password,true);
        // Mode 0 is private; this plain handle holds the hasLoginKey flag that is read below.
        final SharedPreferences preferences = rootView.getContext().getSharedPreferences("loginPref",0);
        final SharedPreferences.Editor prefsEditor = preferences.edit();

        lostPasswordView.setOnClickListener(this::openLostPassword);
        submitButton.setOnClickListener(view -> attemptLogin(prefs,prefsEditor,view));
        createButton.setOnClickListener(LoginPasswordFragment::openCreateAccount);

        // Log in automatically with the saved credentials.
        if (preferences.getBoolean("hasLoginKey",false)){
            // All three values must be present; if any is null, auto-login is skipped and the form
            // stays empty.
            if (prefs.getString("email") != null && prefs.getString("password") != null && prefs.getString("location") != null){
                showProgress(true);
                // The saved login was remembered, so the login keeps it.
                rememberMeCheckBox.setChecked(true);
                location = prefs.getString("location");
                emailInput.setText(prefs.getString("email"));
                passwordInput.setText(prefs.getString("password"));
                // callOnClick runs the same listener as a tap, so auto-login goes through
                // attemptLogin with the prefilled fields and the checked box.
                submitButton.callOnClick();
            }
        }

        return rootView;
    }
}
