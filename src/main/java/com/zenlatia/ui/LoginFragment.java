/*
 * Collects a reservation id and a last name, posts them with the auth token, and on success swaps
 * in the membership account screen. onCreateView stores the views as WeakReferences and wires the
 * login button, which validates both fields, disables itself and calls login. The reply goes to
 * the static onLoginSuccess, which works only through MainApp and MainActivity, or to
 * onLoginError, which re-enables the button.
 */
package com.zenlatia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.layout.IconButtonView;
import com.zenlatia.model.User;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MembershipAccountFragment;

public class LoginFragment extends Fragment {

    /**
     * These are set in onCreateView; get() can return null once the views have been released,
     * which onLoginError checks for.
     */
    private WeakReference<EditText> idReservationInput;
    private WeakReference<EditText> lastNameInput;
    private WeakReference<TextView> errorText;
    private WeakReference<View> identificationErrorView;
    private WeakReference<IconButtonView> loginButton;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_login_fragment, container, false);


        EditText idInput = view.findViewById(R.id.etIdResa);
        EditText lastNameInput = view.findViewById(R.id.etLastName);

        idReservationInput = new WeakReference<>(idInput);
        this.lastNameInput = new WeakReference<>(lastNameInput);

        errorText = new WeakReference<>(view.findViewById(R.id.tvError));
        identificationErrorView = new WeakReference<>(view.findViewById(R.id.identificationError));

        new WeakReference<>(view.findViewById(R.id.pbMembershipLogin));
        new WeakReference<>(view.findViewById(R.id.svMembershipLogin));

        loginButton = new WeakReference<>(view.findViewById(R.id.btnLogin));

        // The view returned by inflate still holds the button here, so get() cannot be null at
        // this point.
        loginButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it closes even when the fields are
                // rejected.
                AppUtils.hideKeyboard(LoginFragment.this.getActivity());

                EditText idInput = idReservationInput.get();
                EditText lastNameInput = LoginFragment.this.lastNameInput.get();
                // A missing or empty field shows the general error and stops; the button stays
                // enabled because it has not been disabled yet.
                if (idInput == null || idInput.getText().length() <= 0 || lastNameInput == null || lastNameInput.getText().length() <= 0) {
                    errorText.get().setVisibility(View.VISIBLE);
                    return;
                }
                errorText.get().setVisibility(View.GONE);


                String idResaValue = idInput.getText().toString();


                String lastNameValue = lastNameInput.getText().toString();


                if (idResaValue.length() > 0 && lastNameValue.length() > 0) {
                    // The button stays disabled through the request; only onLoginError turns it
                    // back on, while success replaces this fragment.
                    loginButton.get().setEnabled(false);
                    identificationErrorView.get().setVisibility(View.GONE);
                    // The arguments are given last name first, matching login's parameter order.
                    LoginFragment.this.login(lastNameValue, idResaValue);
                }

            }
        });

        return view;
    }

    /**
     * The response is treated as a Gson LinkedTreeMap whose "user_account" value becomes the
     * membership URL. If that key is missing, the NullPointerException thrown here is sent by
     * RxJava to onLoginError, which re-enables the button.
     */
    private static void onLoginSuccess(Object response) throws Exception {
        LinkedTreeMap itemMap = (LinkedTreeMap) response;

        Object url = itemMap.get("user_account");

        MainApp.getUser().setMembershipUrl(url.toString());

        MembershipAccountFragment accountFragment = new  MembershipAccountFragment();


        // The account fragment replaces fragment_main under the back-stack name
        // "membershipAccount", so Back returns to this login form.
        MainActivity.currentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                .replace(R.id.fragment_main, accountFragment)
                .addToBackStack("membershipAccount")
                .commit();
    }

    /**
     * Any error re-enables the button; only a message containing "409" shows the identification error.
     */
    private void onLoginError(Throwable e) throws Exception {
        // String.valueOf turns a null message into "null", so contains never throws; a message
        // such as "HTTP 409" matches.
        String error = String.valueOf(e.getMessage());
        IconButtonView button = loginButton.get();
        if (button != null) {
            button.setEnabled(true);
        }
        if (error.contains("409")) {
            View errorView = identificationErrorView.get();
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The body is {"auth": token, "booking": {"idresa": id, "lastname": name}}; the request runs
     * on a new thread and both callbacks run on the main thread.
     */
    public void login(String lastName, String resaId) {
        JSONObject jsonObject = new JSONObject();
        try {
            MainApp.getUser();
            jsonObject.put("auth", User.getAuth());


                JSONObject membershipJson = new JSONObject();
                membershipJson.put("idresa", resaId);
                membershipJson.put("lastname", lastName);
                jsonObject.put("booking", membershipJson);


            RequestBody body = RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            final LoginFragment view = this;
            MainApp.luApi.userLogin(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LoginFragment::onLoginSuccess, (throwable) -> view.onLoginError(throwable));


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
