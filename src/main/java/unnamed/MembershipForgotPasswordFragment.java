/*
 * Checks the typed email, disables the submit button and sends a password-reset request through
 * one of two Retrofit APIs, chosen by the app_code string resource. Both paths end in onResult,
 * which posts the outcome to the UI thread. On success the button stays disabled and the sent
 * message is shown. On any failure the button is enabled again and a server error is shown.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.touchcamp.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the member's email and sends the password-reset request: to the membership server
 * for bestwestern, to the app's backend otherwise.
 */
public class MembershipForgotPasswordFragment extends Fragment {

    private TextView messageView;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_forgot_password, container, false);
        EditText emailInput = view.findViewById(R.id.etEmail);
        messageView = view.findViewById(R.id.tvMessage);
        submitButton = view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(v -> {
            // The email is trimmed before it is checked, so surrounding spaces don't make it
            // invalid. An invalid email shows an error and leaves the button enabled.
            String email = emailInput.getText().toString().trim();
            if (!AppUtils.isValidEmail(email)) {
                showMessage(getString(R.string.membership_error_email));
                return;
            }
            AppUtils.hideKeyboard(getActivity());
            // The button is disabled before the request goes out so repeated taps can't send it
            // again while it is pending. onResult decides whether it is enabled again.
            submitButton.setEnabled(false);
            sendRequest(email);
        });
        return view;
    }

    private void sendRequest(String email) {
        // For the bestwestern app code, the membership API takes the email directly and returns no
        // body. The return below stops the JSON request from also being sent.
        if (getString(R.string.app_code).equals("bestwestern")) {
            MainApp.membershipApi.lostPassword(email).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    onResult(response.isSuccessful());
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    onResult(false);
                }
            });
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only logged, so the request still goes out with whatever
            // fields were put in.
            params.put("auth", MainApp.getUser().getAuth());
            params.put("email", email);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        MainApp.luApi.membershipForgotPassword(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                onResult(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onResult(false);
            }
        });
    }

    private void onResult(boolean sent) {
        // The callback can arrive after the fragment is detached. With no activity there is no UI
        // thread to post to, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            submitButton.setEnabled(!sent);
            showMessage(getString(sent ? R.string.label_verification_send_email_ok : R.string.membership_label_auth_error_server));
        });
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
