/*
 * Signs the guest in by reservation id, alone or with a last name, and reports failures that
 * arrive from the login attempt. A submit click reads the fields, disables the button and calls
 * one of the startVisit overloads on the current user. The result is not returned here: an
 * ErrorEvent posted on the default EventBus is handled on the main thread and shows the error and
 * re-enables the button. The activity registers with the bus in onCreate and unregisters in
 * onDestroy. The forgotten-id and forgotten-password links open ExternalActivity with a fixed
 * address.
 */
package com.zenlatia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.MainApp;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorEvent;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public Button submitButton;
    public TextView errorText;
    public TextInputLayout userKeyLayout;
    /**
     * Can be null when the layout has no etLastName view. onClick uses that null to choose the
     * key-only login over the id-plus-name login.
     */
    public TextInputEditText idField;
    public TextInputEditText lastNameField;
    public View identificationErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content
        setContentView(R.layout.stub_login_name_activity);

        // register event bus
        EventBus.getDefault().register(this);

        // get input fields
        this.lastNameField = (TextInputEditText) findViewById(R.id.etLastName);
        this.submitButton = (Button) findViewById(R.id.submit);
        this.userKeyLayout = (TextInputLayout) findViewById(R.id.tilUserKey);
        this.errorText = (TextView) findViewById(R.id.tvError);
        // Shown by onEvent after a failed attempt and hidden again by a valid id-plus-name submit.
        this.identificationErrorView = findViewById(R.id.identificationError);

        // action on button
        this.submitButton.setOnClickListener(this);

        // manage back button
        Button backButton = (Button) findViewById(R.id.btnSearchText);
        // The layout may have no back button, so the listener is added only when the view exists.
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        // reservation id field
        this.idField = (TextInputEditText) findViewById(R.id.etIdResa);

        // forgotten id and password links
        TextView forgotId = (TextView) findViewById(R.id.forgotId);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        forgotId.setOnClickListener(this::openForgotId);
        forgotPassword.setOnClickListener(this::openForgotPassword);
    }

    /**
     * Unregistering here pairs with the register call in onCreate, so ErrorEvents stop reaching a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // remove from event bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handle action on button
     */
    @Override
    public void onClick(View view) {

        // A single listener serves both the back button and submit, so the branch is chosen by
        // view id.
        switch (view.getId()) {

            // manage param search back button
            case R.id.btnSearchText:
                // Back replaces the login screen with MainActivity rather than returning to the
                // previous screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.submit:

                // check if we have name or not
                if (this.lastNameField == null) {

                    // Key-only flow: surrounding spaces are trimmed, so "  AB12 " becomes "AB12",
                    // and a value of only spaces counts as empty.
                    String idResa = this.idField.getText().toString().trim();

                    // try to start visit
                    if (idResa.length() > 0) {

                        // Clears any earlier error on the field before the new attempt.
                        userKeyLayout.setError("");

                        // prevent multiple post request
                        view.setEnabled(false);

                        // start visit
                        MainApp.getUser().startVisit(idResa, "current");

                        // no info, show error
                    } else {
                        this.userKeyLayout.setError(getString(R.string.error_invalid_key));
                    }

                    // we must enter idresa and name to start visit
                } else {
                    // JSONObject.put declares JSONException, so the id-plus-name flow is wrapped
                    // and only prints the stack trace.
                    try {

                        String idResa = this.idField.getText().toString().trim();
                        String lastName = lastNameField.getText().toString().trim();

                        // can't start visit
                        if (idResa.equals("") || lastName.equals("")) {
                            // Either field empty after trimming shows the generic error and sends
                            // no request.
                            this.errorText.setVisibility(View.VISIBLE);

                            // try to start visit
                        } else {
                            this.errorText.setVisibility(View.GONE);
                            this.identificationErrorView.setVisibility(View.GONE);

                            // params
                            JSONObject params = new JSONObject();
                            // The reservation id goes under "password" and the last name under
                            // "login".
                            params.put("password", idResa);
                            params.put("login", lastName);

                            // prevent multiple post request
                            view.setEnabled(false);

                            // start visit
                            MainApp.getUser().startVisit(params);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * On event error
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        // For the "riviera" app the field error text is not shown; the identification error view
        // still appears.
        if (!getString(R.string.app_code).equals("riviera")) {
            this.userKeyLayout.setError(event.getMessage());
        }

        // re enable button
        this.submitButton.setEnabled(true);
        this.identificationErrorView.setVisibility(View.VISIBLE);
    }

    /***
     * Open forgot Id
     * @param view
     */
    private void openForgotId(View view) {
        // ExternalActivity reads the "url" extra in onCreate; this address differs from
        // openForgotPassword's only in its display parameter.
        Intent intent = new Intent(this, ExternalActivity.class);
        intent.putExtra("url", "https://reservations.example/rsl/clickbooking?page_after_auth=customer_area&webuser=web_fr&display=forget_login");
        startActivity(intent);
    }

    /***
     * Open forgot password
     * @param view
     */
    private void openForgotPassword(View view) {
        Intent intent = new Intent(this, ExternalActivity.class);
        intent.putExtra("url", "https://reservations.example/rsl/clickbooking?page_after_auth=customer_area&webuser=web_fr&display=forget_password");
        startActivity(intent);
    }
}
