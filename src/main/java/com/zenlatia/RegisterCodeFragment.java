/*
 * Shows the verification-code step of a first-time registration. It reads a checksum from its
 * arguments and wires a submit button that sends auth, the typed code and the checksum to
 * UserVisit.register2FA. It also wires a resend link that posts auth and the checksum to the
 * stayCreateResend endpoint. Errors that arrive as a TwoFactorErrorEvent are shown on the code
 * field while the view exists. onCreateView sets codeInput, codeLayout and checksum before the
 * setup methods, which read them.
 */
package com.zenlatia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.model.User;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.TwoFactorErrorEvent;

public class RegisterCodeFragment extends Fragment {
    public TextInputEditText codeInput;
    public TextInputLayout codeLayout;
    /**
     * Starts empty. If arguments exist without a checksum key it becomes null, and JSONObject.put
     * with a null value leaves the checksum key out of both request bodies.
     */
    public String checksum = "";

    public static void goBack(FragmentActivity activity, View v) {
        activity.onBackPressed();
    }
    /**
     * Sends a resend code request for a first time user
     *
     * @param json
     * @param v    view for finding context
     */
    private void resendCode(JSONObject json, View v) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        MainApp.luApi.stayCreateResend(body).enqueue(new Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // onResponse runs for any HTTP status, so the resend confirmation shows whenever
                // the server answers; only transport failures reach onFailure.
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.label_register_code_resend), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.label_register_error_code_resend), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Submits the sent verification code for checking
     *
     * @param v view to find context
     */
    private void submitCode(View v) {
            // An empty field is still sent as an empty code; only a missing input or null text
            // skips the request.
            if (codeInput != null && codeInput.getText() != null) {
                String code = codeInput.getText().toString();
                try {
                    JSONObject pin = new JSONObject();
                    MainApp.getUser();
                    pin.put("auth",User.getAuth());
                    pin.put("code",code);
                    pin.put("checksum",checksum);
                    // No result is read here; on this screen errors appear only through
                    // TwoFactorErrorEvent, which onEvent handles.
                    UserVisit.register2FA(pin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Permet d'initialiser le toolbar
     */
    public final void setupToolbar(FragmentActivity activity, View v){
        // The toolbar is shown only when the new_toolbar string resource is exactly "true";
        // otherwise its visibility stays as inflated.
        if(activity != null && (activity.getResources().getString(R.string.new_toolbar).equals("true"))){
            ConstraintLayout mToolbar = v.findViewById(R.id.view);
            ImageButton tvCloseFragment = v.findViewById(R.id.tvCloseFragment);

            mToolbar.setVisibility(View.VISIBLE);
            tvCloseFragment.setOnClickListener(vT -> goBack(activity,vT));


        }
    }

    /**
     * Permet d'initialiser le bouton de renvoi de code
     */
    public final void setupResendButton(TextView btn){
        if(btn != null){
            // The body is built once, when the button is wired, so it holds the auth and checksum
            // of that moment, and every later click resends the same JSON.
            JSONObject json = new JSONObject();
            try {
                MainApp.getUser();
                json.put("auth", User.getAuth());
                json.put("checksum",checksum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            btn.setOnClickListener(v -> resendCode(json,v));
        }
    }

    /**
     * Permet d'initialiser le bouton de validation du code
     */
    public final void setupSubmitButton(Button btn){
        if(btn != null){
            btn.setOnClickListener(v -> submitCode(v));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_code, container, false);

        Bundle bundle = this.getArguments();
        if(getArguments() != null){
            // This must run before setupResendButton below, which captures checksum into its
            // request body.
            checksum= bundle.getString("checksum");
        }

        codeInput = view.findViewById(R.id.etVerificationCode);
        codeLayout = view.findViewById(R.id.tilVerificationCode);
        Button submitButton = view.findViewById(R.id.submit);
        TextView resendButton = view.findViewById(R.id.tv_send_code);

        setupToolbar(getActivity(),view);
        setupSubmitButton(submitButton);
        setupResendButton(resendButton);

        // Registration lasts from onCreateView to onDestroyView, so events are received only while
        // the view exists, each time it is created again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView; EventBus throws if the same subscriber is
        // registered twice, so a recreated view depends on this unregister.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TwoFactorErrorEvent event) {
        String res = event.getMessage();
        // Runs on the main thread. codeLayout is set in onCreateView before registration, so it is
        // present whenever this can fire.
        codeLayout.setError(res);
    }


}
