/*
 * Shows the membership login form and decides which screen follows it. onCreateView inflates the
 * form, keeps weak references to its views and wires the buttons. It then either restores a saved
 * session (only for one app code, when a saved flag exists) or goes straight to requesting the
 * membership web view URL. A login attempt validates both fields and disables the button. It then
 * logs in either through the session manager, which can remember credentials and then requests the
 * URL, or by posting JSON credentials, which fills the shared user model and opens the account
 * screen. Network callbacks touch views only through runOnUiThread, and only while the fragment
 * still has an activity; failures re-enable the button or reveal the form.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.SessionManager;
import com.zenlatia.EncryptedPrefs;
import com.zenlatia.layout.IconButtonView;
import com.zenlatia.model.User;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MembershipLoginFragment extends Fragment {
    /**
     * These references are created in onCreateView, so every method that reads them assumes the
     * view has already been built.
     */
    public WeakReference<EditText> usernameInput;
    public WeakReference<EditText> passwordInput;
    public WeakReference<TextView> errorText;
    public WeakReference<View> identificationErrorView;
    public WeakReference<LinearLayout> progressBar;
    public WeakReference<View> scrollView;
    public WeakReference<IconButtonView> loginButton;
    /**
     * A strong reference, read in the session-login success callback to decide whether the
     * credentials are persisted.
     */
    public Switch rememberMeSwitch;

    private void attemptLogin(View view) {
        AppUtils.hideKeyboard(getActivity());

        final EditText editTextLogin = usernameInput.get();
        final EditText editTextPassword = passwordInput.get();

        // If either field view is gone or either text is empty, the generic error text is shown
        // and no request is made.
        if (editTextLogin == null || editTextLogin.getText().length() <= 0 || editTextPassword == null || editTextPassword.getText().length() <= 0) {
            errorText.get().setVisibility(View.VISIBLE);
        } else {
            errorText.get().setVisibility(View.GONE);
            final String login = editTextLogin.getText().toString();
            final String password = editTextPassword.getText().toString();
            if (login.length() > 0 && password.length() > 0) {
                // The button stays disabled while a request is in flight, so a second tap cannot
                // start a parallel login; the error callbacks re-enable it.
                loginButton.get().setEnabled(false);

                // The route depends on the app_code string resource. A match with the fixed
                // literal uses the session manager; anything else uses the JSON login endpoint.
                if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                    loginBestWestern(login, password);
                } else {
                    loginStandard(login, password);
                }
            }
        }
    }

    /**
     * This is static, so it works as a plain click handler. It replaces the main container and
     * pushes a named back-stack entry, so pressing back returns to this form.
     */
    public static void openMembershipCreate(View view) {
        MainActivity.currentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                .replace(R.id.fragment_main, new MembershipCreateFragment())
                .addToBackStack("membershipCreate")
                .commit();
    }

    public static void openForgotPassword(View view) {
        MainActivity.currentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                .replace(R.id.fragment_main, new MembershipForgotPasswordFragment())
                .addToBackStack("membershipForgotPassword")
                .commit();
    }

    /**
     * Posts a named ActionEvent on the default EventBus so subscribers elsewhere can react to a
     * completed membership login.
     */
    public static void postMembershipLoginEvent() {
        ActionEvent actionEvent = new ActionEvent("membershipLogin");
        org.greenrobot.eventbus.EventBus.getDefault().post(actionEvent);
    }

    public void loginBestWestern(final String login, final String password) {
        SessionManager sessionManager = SessionManager.getInstance();
        // Credentials go to an encrypted store keyed by the current user's secret. The plain
        // editor on the same-named preference file holds the hasLoginKey flag, which onCreateView
        // checks on the next launch.
        EncryptedPrefs edsBw = new EncryptedPrefs(getContext(), "bwRewardsPref", MainApp.getUser().getSecret(), true);
        final SharedPreferences.Editor editor = getContext().getSharedPreferences("bwRewardsPref", Context.MODE_PRIVATE).edit();
        sessionManager.login(login, password, new SessionManager.SessionListener() {

            @Override
            public void onSuccess(String response) {
                // With remember-me on, the email, the password and the flag are saved so a later
                // onCreateView restores the session. Otherwise the stored credentials are cleared.
                if (rememberMeSwitch.isChecked()) {
                    edsBw.putString("email", login);
                    edsBw.putString("password", password);
                    editor.putBoolean("hasLoginKey", true).apply();
                } else {
                    // Clear the credentials
                    sessionManager.clearCredentials(MainApp.getInstance());
                }

                // After a successful session login, the membership URL request decides whether
                // this form is left.
                loadMembershipWebviewUrl();
            }

            @Override
            public void onError() {
                // A rejected session login re-enables the button and shows the identification
                // error rather than the generic empty-field error.
                loginButton.get().setEnabled(true);
                identificationErrorView.get().setVisibility(View.VISIBLE);
            }
        });
    }

    public void loginStandard(String login, String password) {
        JSONObject postParams = new JSONObject();
        try {
            // The body carries the current user's auth value plus the typed credentials. A
            // JSONException is only printed, so the request is still sent with whatever keys were
            // added.
            postParams.put("auth", MainApp.getUser().getAuth());
            postParams.put("login", login);
            postParams.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());
        Call<ResponseBody> membershipLogin = MainApp.luApi.membershipLogin(body);
        // enqueue runs the call asynchronously. Every UI change in the callbacks is wrapped in
        // runOnUiThread and is skipped when getActivity returns null, that is, once the fragment
        // is detached.
        membershipLogin.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 403 status means the credentials were refused: the identification error is
                // shown and the form becomes usable again.
                if (response.code() == 403) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginButton.get().setEnabled(true);
                                identificationErrorView.get().setVisibility(View.VISIBLE);
                                loginButton.get().setEnabled(true);
                            }
                        });
                    }
                } else {

                    try {
                        // Any other status is parsed as a session response. The nested user object
                        // supplies avatar, name and id, and optString yields an empty string for
                        // any absent key.
                        final JSONObject jsonObject = AppUtils.parseSessionResponse(response);
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("user");
                        MainApp.getUser().setAvatar(jsonObjectUser.optString("avatar"));
                        MainApp.getUser().setName(jsonObjectUser.optString("username"));
                        UserUpdatedEvent userUpdatedEvent = new UserUpdatedEvent();
                        // The update event fires after avatar and name are set but before the id
                        // and membership fields, so subscribers see only the first two as new.
                        org.greenrobot.eventbus.EventBus.getDefault().post(userUpdatedEvent);
                        MainApp.getUser().setId(jsonObjectUser.optString("id"));


                        // Membership id and URL are read from the top level of the response, not
                        // from the nested user object.
                        MainApp.getUser().setMembershipId(jsonObject.optString("membership_id"));
                        MainApp.getUser().setMembershipUrl(jsonObject.optString("membership_url"));

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginButton.get().setEnabled(true);
                                    identificationErrorView.get().setVisibility(View.GONE);
                                    // The login fragment is popped before the account fragment is
                                    // pushed, so pressing back from the account screen skips this
                                    // form.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    MainActivity.currentFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                                            .replace(R.id.fragment_main, new MembershipAccountFragment())
                                            .addToBackStack("membershipAccount")
                                            .commit();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed response, for example one without a user object, shows a
                        // server-error toast and re-enables the button.
                        Toast.makeText(getActivity(), getString(R.string.membership_label_auth_error_server), Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> loginButton.get().setEnabled(true));
                        }

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only re-enables the button and shows no message.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        loginButton.get().setEnabled(true);
                    });
                }
            }

        });
    }

    public void loadMembershipWebviewUrl() {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("auth", MainApp.getUser().getAuth());

            if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                // The membership token is added only for the matching app code and only when it is
                // non-empty; otherwise the body holds just the auth value.
                if (MainApp.getUser().getMembershipToken().length() > 0) {
                    postParams.put("bwtoken", MainApp.getUser().getMembershipToken());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());

        Call<ResponseBody> membershipWebviewUrl = MainApp.luApi.membershipWebviewUrl(body);
        membershipWebviewUrl.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 403) {
                    if (getActivity() != null) {
                        // A 403 here reveals the login form instead of leaving the progress
                        // indicator up.
                        getActivity().runOnUiThread(() -> showErrorState());
                    }
                } else {
                    final JSONObject jsonObject = AppUtils.parseSessionResponse(response);

                    // An empty or absent membership_url shows the login form again.
                    if (jsonObject.has("membership_url") && jsonObject.optString("membership_url").length() > 0) {
                        MainApp.getUser().setMembershipUrl(jsonObject.optString("membership_url"));
                        MainApp.getUser().setMembershipId(jsonObject.optString("membership_id"));
                        if (getActivity() != null) {
                            // With a usable URL stored on the user, the fragment leaves the screen
                            // through loginAfterPop.
                            getActivity().runOnUiThread(() -> loginAfterPop());
                        }
                    } else if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showErrorState();
                            loginButton.get().setEnabled(true);
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showErrorState();
                        loginButton.get().setEnabled(true);
                    });
                }
            }
        });
    }

    private void loginAfterPop() {
        popBackStackAndLogin();
    }

    /**
     * Swaps the progress indicator for the scrollable form. This is how the form appears whenever
     * no membership URL is obtained.
     */
    private void showErrorState() {
        progressBar.get().setVisibility(View.GONE);
        scrollView.get().setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view.
        final View view = inflater.inflate(R.layout.fragment_membership_login, container, false);

        final EditText etLogin = view.findViewById(R.id.etLogin);
        final EditText etPassword = view.findViewById(R.id.etPassword);
        usernameInput = new WeakReference<>(etLogin);
        passwordInput = new WeakReference<>(etPassword);
        errorText = new WeakReference<>(view.findViewById(R.id.tvError));
        identificationErrorView = new WeakReference<>(view.findViewById(R.id.identificationError));
        progressBar = new WeakReference<>(view.findViewById(R.id.pbMembershipLogin));
        scrollView = new WeakReference<>(view.findViewById(R.id.svMembershipLogin));
        IconButtonView btnLogin = view.findViewById(R.id.btnLogin);
        loginButton = new WeakReference<>(btnLogin);
        rememberMeSwitch = view.findViewById(R.id.switchRememberMe);


        loginButton.get().setOnClickListener(v -> attemptLogin(v));
        view.findViewById(R.id.btnCreate).setOnClickListener(v -> openMembershipCreate(v));
        view.findViewById(R.id.tvLostPassword).setOnClickListener(v -> openForgotPassword(v));

        SharedPreferences sdp = getContext().getSharedPreferences("bwRewardsPref", Context.MODE_PRIVATE);

        // The session is restored only when the app code matches and the flag saved by a
        // remembered login is present. Otherwise the URL request runs at once and leaves the
        // screen if a URL is already available.
        if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern") && sdp.getBoolean("hasLoginKey", false)) {
            // Restore the session
            SessionManager.getInstance().restoreSession(getContext(), new SessionManager.SessionListener() {
                @Override
                public void onSuccess(String response) {
                    loadMembershipWebviewUrl();
                }

                @Override
                public void onError() {
                    // A failed restore shows the form so the user can log in by hand.
                    progressBar.get().setVisibility(View.GONE);
                    scrollView.get().setVisibility(View.VISIBLE);
                }
            });
        } else {
            loadMembershipWebviewUrl();
        }

        return view;
    }

    public void popBackStackAndLogin() {
        // popBackStack is queued rather than run at once. The login event is posted 50 ms later
        // through a Handler on the calling thread, which is the UI thread here, so it goes out
        // after the pop has been scheduled.
        getActivity().getSupportFragmentManager().popBackStack();

        new Handler().postDelayed(() -> postMembershipLoginEvent(), 50);
    }
}
