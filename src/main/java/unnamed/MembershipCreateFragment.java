/*
 * Runs a sign-up form: it binds the input views, fills a country spinner and shows a state spinner
 * for three countries, checks the fields and sends the new account to one of two back ends.
 * onCreateView builds the country list from Locale's ISO codes, sorts it by normalized display
 * name, and records where the SIM country, US, AU and CA land. countryCodes and those positions
 * are shared with submitForm and the item-selected listener, so onCreateView must run before
 * either. The create button runs submitForm, which disables the button until a callback turns it
 * back on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.SessionManager;
import com.zenlatia.commons.CustomTypefaceSpan;
import com.zenlatia.layout.IconButtonView;
import com.zenlatia.model.User;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Controls the membership screen.
public class MembershipCreateFragment extends Fragment {

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, so "Åland Islands"
     * becomes 'A' followed by U+030A; ordinal compareTo then puts it after every other name
     * starting with 'A' (0x30A is above 'z') but before any 'B' name, instead of after all ASCII
     * letters.
     */
    public static int compareNormalized(String s1, String s2) {
        s1 = Normalizer.normalize(s1, Normalizer.Form.NFD);
        s2 = Normalizer.normalize(s2, Normalizer.Form.NFD);
        return s1.compareTo(s2);
    }

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText emailField;
    public EditText confirmEmailField;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public EditText addressField;
    public EditText zipcodeField;
    public EditText cityField;
    public EditText phoneField;
    public CheckBox policyCheckBox;
    public CheckBox promotionsCheckBox;
    public Spinner genderSpinner;
    public Spinner countrySpinner;
    public Spinner countryStateSpinner;
    public View countryStateView;
    public LinearLayout formErrorLayout;
    public IconButtonView createButton;
    /**
     * Keys are lowercased display names and values are lowercased two-letter ISO codes; submitForm
     * finds the chosen country by lowercasing the spinner text and looking it up here.
     */
    public HashMap<String, String> countryCodes;
    /**
     * Saves the country spinner's forward-focus target while it is pointed at the state spinner,
     * so it can be put back when a country without states is chosen.
     */
    public int nextFocusId = 0;
    /**
     * Positions in the sorted country list; they keep 0 when no name matches, for example when
     * there is no SIM country, so the first sorted country becomes the default.
     */
    public int defaultCountryIndex = 0;
    public int usIndex = 0;
    public int auIndex = 0;
    public int caIndex = 0;

    /**
     * When the country spinner gains focus, for example through the keyboard's next action, the
     * keyboard is hidden and the dropdown opens at once.
     */
    private void onCountryFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            AppUtils.hideKeyboard(getActivity());
            if (countrySpinner != null) {
                countrySpinner.requestFocus();
                countrySpinner.performClick();
            }
        }
    }

    /**
     * Run through post from onCreateView, so the default is selected in a later pass of the main
     * message queue, after the adapter has been set.
     */
    private void selectDefaultCountry() {
        countrySpinner.setSelection(defaultCountryIndex);
    }

    /**
     * Reads every field, turns the chosen country into its ISO code, adds one line per failed
     * check and only submits when no check fails.
     */
    private void submitForm(View v) {
        AppUtils.hideKeyboard(getActivity());

        String firstname = firstNameField.getText().toString();
        String lastname = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String emailConfirmation = confirmEmailField.getText().toString();
        String password = passwordField.getText().toString();
        String passwordConfirmation = confirmPasswordField.getText().toString();
        String address = addressField.getText().toString();
        String zipcode = zipcodeField.getText().toString();
        String city = cityField.getText().toString();
        String phone = phoneField.getText().toString();
        boolean betaTester = policyCheckBox.isChecked();
        boolean promoEnabled  = promotionsCheckBox.isChecked();

        String selectedCountry = countryCodes.get(((TextView)countrySpinner.getSelectedView()).getText().toString().toLowerCase());
        String errorMessage = "";
        // The two-letter code is also turned into its three-letter form, for example "us" to
        // "USA", for the partner back end.
        String iso3Country = new Locale("", selectedCountry).getISO3Country();
        String selectedCountryState = "";

        // Only these three countries have state lists; for any other country an empty state is
        // sent.
        if (selectedCountry.equals("au") || selectedCountry.equals("us") || selectedCountry.equals("ca")) {
            int statesArrayId = 0;
            if (selectedCountry.equals("au")) {
                statesArrayId = R.array.states_list_codes_au;
            }
            else if (selectedCountry.equals("us")) {
                statesArrayId = R.array.states_list_codes_us;
            }
            else if (selectedCountry.equals("ca")) {
                statesArrayId = R.array.states_list_codes_ca;
            }
            String [] states = getResources().getStringArray(statesArrayId);
            // The spinner shows the names array, and the state is read from the codes array at the
            // same position, so both arrays must list the states in the same order.
            selectedCountryState = states[countryStateSpinner.getSelectedItemPosition()];
        }

        // As with states, the gender code is taken at the spinner position, so genders and
        // genders_code must be aligned; the code is sent in upper case.
        String gender = getResources().getStringArray(R.array.genders_code)[genderSpinner.getSelectedItemPosition()].toUpperCase();

        // Each check appends "- message" and a newline instead of returning early, so the error
        // box lists every problem at once.
        if (firstname.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_firstname) + "\n";
        }

        if (lastname.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_name) + "\n";
        }

        if (email.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_email) + "\n";
        } else if (!email.equals(emailConfirmation)) {
            errorMessage += "- " + getString(R.string.membership_error_mismatch_email) + "\n";
        }

        // Password checks run in order and only the first failure is reported: blank, then format
        // from isValidPassword, then a mismatched confirmation.
        if (password.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_password) + "\n";
        } else if (!isValidPassword(password)) {
            errorMessage += "- " + getString(R.string.membership_error_password_format) + "\n";
        } else if (!password.equals(passwordConfirmation)) {
            errorMessage += "- " + getString(R.string.membership_error_mismatch_password) + "\n";
        }

        if (address.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_address) + "\n";
        }

        if (zipcode.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_zipcode) + "\n";
        }

        if (city.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_city) + "\n";
        }

        if (phone.trim().length() == 0) {
            errorMessage += "- " + getString(R.string.membership_error_phone) + "\n";
        }

        // betaTester holds the policy checkbox, which must be ticked to submit.
        if (!betaTester) {
            errorMessage += "- " + getString(R.string.membership_error_policy) + "\n";
        }

        if (errorMessage.length() == 0) {
            // hide the form error message if it was previously displayed
            formErrorLayout.setVisibility(View.GONE);
            // The button stays disabled while the request is in flight, so it cannot be sent
            // twice; every callback path re-enables it, apart from the response and failure
            // callbacks of createMembership when the fragment is detached.
            createButton.setEnabled(false);

            // create the account
            if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                createPartnerMembership(gender, firstname, lastname, email, password, phone, address, iso3Country, selectedCountryState, city, zipcode);
            } else {
                createMembership(gender, firstname, lastname, email, password, phone, address, selectedCountry, selectedCountryState, city, zipcode);
            }
        } else if (formErrorLayout != null) {
            formErrorLayout.setVisibility(View.VISIBLE);
            TextView formErrorView = formErrorLayout.findViewById(R.id.tvFormError);
            formErrorView.setText(errorMessage);
        }
    }

    /**
     * The first parameter, named title, gets the gender code. The password is passed to
     * SessionManager apart from the request object.
     */
    public void createPartnerMembership(String title, String firstname, String lastname, String email, String password, String telephone, String address, String country, String state, String city, String zipcode) {
        MembershipRequest membershipRequest = new MembershipRequest(title, firstname, lastname, email, telephone, address, country, state, city, zipcode);

        SessionManager.getInstance().register(
                membershipRequest,
                password,
                new SessionManager.RegisterListener() {
                    @Override
                    public void onError(String errorMessage) {
                        createButton.setEnabled(true);
                        ErrorLogger.tag("GHMRegister").error(errorMessage);
                        if (formErrorLayout != null) {
                            formErrorLayout.setVisibility(View.VISIBLE);
                            String finalErrorMessage = "";

                            // The lowercased server text is matched in order: "email", then
                            // "name", then "member"; "Duplicate email and name" gives the
                            // duplicate-account message, and a duplicate matching none of the
                            // three leaves the text empty.
                            if (errorMessage.toLowerCase().contains("duplicate")) {
                                if (errorMessage.toLowerCase().contains("email")) {
                                    finalErrorMessage = getString(R.string.membership_error_duplicate_account);
                                } else if (errorMessage.toLowerCase().contains("name")) {
                                    finalErrorMessage = getString(R.string.membership_error_duplicate_name_address);
                                } else if (errorMessage.toLowerCase().contains("member")) {
                                    finalErrorMessage = getString(R.string.membership_error_duplicate_member);
                                }
                            } else {
                                // Any error without "duplicate" is shown with the raw server text
                                // after a fixed prefix.
                                finalErrorMessage = "An error occurred " + errorMessage;
                            }
                            TextView formErrorView = formErrorLayout.findViewById(R.id.tvFormError);
                            formErrorView.setText(finalErrorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Stored credentials are cleared before the sign-in dialog opens and this
                        // fragment is popped; both UI steps are skipped if the fragment is no
                        // longer attached.
                        SessionManager.getInstance().clearCredentials(MainApp.getInstance());
                        createButton.setEnabled(true);
                        if (getActivity() != null) {
                            showSignInDialog();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
        );
    }

    /**
     * Binds all views, builds and sorts the country list, applies branding to the policy and
     * promotions text, then connects the spinners and the create button.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_membership_create, container, false);
        firstNameField = rootView.findViewById(R.id.etFirstName);
        lastNameField = rootView.findViewById(R.id.etLastName);
        emailField = rootView.findViewById(R.id.etEmail);
        confirmEmailField = rootView.findViewById(R.id.etConfirmEmail);
        passwordField = rootView.findViewById(R.id.etPassword);
        confirmPasswordField = rootView.findViewById(R.id.etConfirmPassword);
        addressField = rootView.findViewById(R.id.etAddress);
        zipcodeField = rootView.findViewById(R.id.etZipcode);
        cityField = rootView.findViewById(R.id.etCity);
        phoneField = rootView.findViewById(R.id.etPhone);
        policyCheckBox = rootView.findViewById(R.id.cbPolicy);
        promotionsCheckBox = rootView.findViewById(R.id.cbPromotions);
        genderSpinner = rootView.findViewById(R.id.spGender);
        countrySpinner = rootView.findViewById(R.id.spCountry);
        countryStateSpinner = rootView.findViewById(R.id.spCountryState);
        countryStateView = rootView.findViewById(R.id.countryState);
        formErrorLayout = rootView.findViewById(R.id.formError);
        createButton = rootView.findViewById(R.id.btnCreate);
        TextView policyText = rootView.findViewById(R.id.tvPolicy);
        TextView promotionsText = rootView.findViewById(R.id.tvPromotions);

        TelephonyManager manager = ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM country code is compared below with lowercased ISO codes; with no telephony
        // service it is empty and matches none.
        String iso = manager != null ? manager.getSimCountryIso() : "";
        String defaultCountryCode = iso;

        String[] localeCountries = (String[]) Locale.getISOCountries();
        String[] countries = new String[localeCountries.length];
        countryCodes = new HashMap<>();
        String defaultCountry = "";
        String usCountry = "";
        String auCountry = "";
        String caCountry = "";

        // Display names are stored at the same positions as their codes, and the lowercased names
        // of the default, US, AU and CA countries are kept, because sorting loses those positions.
        for (int i = 0; i < localeCountries.length; i++) {
            Locale locale = new Locale("", localeCountries[i]);
            countries[i] = locale.getDisplayCountry();
            // If two codes have the same display name, the later code replaces the earlier one in
            // the map.
            countryCodes.put(countries[i].toLowerCase(), localeCountries[i].toLowerCase());

            if (localeCountries[i].toLowerCase().equals(defaultCountryCode)) {
                defaultCountry = countries[i].toLowerCase();
            }
            if (localeCountries[i].toLowerCase().equals("us")) {
                usCountry = countries[i].toLowerCase();
            } else if (localeCountries[i].toLowerCase().equals("au")) {
                auCountry = countries[i].toLowerCase();
            } else if (localeCountries[i].toLowerCase().equals("ca")) {
                caCountry = countries[i].toLowerCase();
            }
        }

        // sort the countries with their diacritics decomposed
        List<String> countriesList = new ArrayList<>(Arrays.asList(countries));
        // Sorting by name breaks the link with localeCountries positions, so the next loop finds
        // the saved indices again by matching lowercased names.
        Collections.sort(countriesList, (s1, s2) -> compareNormalized(s1, s2));
        countries = countriesList.toArray(new String[0]);

        for (int i = 0; i < countries.length; i++) {
            if (countries[i].toLowerCase().equals(defaultCountry)) {
                defaultCountryIndex = i;
            }

            if (countries[i].toLowerCase().equals(auCountry)) {
                auIndex = i;
            }

            if (countries[i].toLowerCase().equals(usCountry)) {
                usIndex = i;
            }

            if (countries[i].toLowerCase().equals(caCountry)) {
                caIndex = i;
            }
        }
        // For one app code, the HTML-rendered policy and promotions texts get a custom typeface
        // span over the first match of each fixed brand phrase; a missing phrase gives -1 and is
        // skipped.
        if (getString(R.string.app_code).equals("bestwestern")) {
            Spanned policyFormatted = Html.fromHtml(policyText.getText().toString());
            Typeface typeface= Typeface.createFromAsset(MainApp.getInstance().getAssets(), "fonts/costa.ttf");
            SpannableString spannableString = new SpannableString(policyFormatted);

            int t1 = policyFormatted.toString().indexOf("Grand Harbor Members\u00AE");
            if (t1 >= 0) {
                spannableString.setSpan(new CustomTypefaceSpan("", typeface), t1, t1 + "Grand Harbor Members\u00AE".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int t2 = policyFormatted.toString().indexOf("Grand Harbor\u00AE");
            if (t2 >= 0) {
                spannableString.setSpan(new CustomTypefaceSpan("", typeface), t2, t2 + "Grand Harbor\u00AE".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            policyText.setText(spannableString);
            // LinkMovementMethod makes links in the rendered HTML respond to taps.
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            policyText.setClickable(true);

            Spanned promotionsFormatted = Html.fromHtml(promotionsText.getText().toString());
            int t3 = promotionsFormatted.toString().indexOf("Grand Harbor Members\u00AE");
            SpannableString spannableString1 = new SpannableString(promotionsFormatted);
            if (t3 >= 0) {
                spannableString1.setSpan(new CustomTypefaceSpan("", typeface), t3, t3 + "Grand Harbor Members\u00AE".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            promotionsText.setText(spannableString1);
        }
        // The adapter is fed the sorted array, so spinner positions equal the indices found above.
        ArrayAdapter<String> countrySpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, countries);
        countrySpinner.setAdapter(countrySpinnerAdapter);
        countrySpinner.setFocusable(true);
        countrySpinner.setFocusableInTouchMode(true);
        countrySpinner.setOnFocusChangeListener((view, hasFocus) -> onCountryFocusChanged(view, hasFocus));
        countrySpinner.post(() -> selectDefaultCountry());
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A position equal to the AU, US or CA index swaps in that country's state names,
            // shows the state row and points forward focus at it; any other position hides the row
            // and restores the saved focus target.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // hide the country state list if the country is not a supported country or show it for supported countries
                if (position == auIndex || position == caIndex || position == usIndex) {
                    int statesArrayId = 0;
                    if (position == auIndex) {
                        statesArrayId = R.array.states_list_names_au;
                    }
                    else if (position == usIndex) {
                        statesArrayId = R.array.states_list_names_us;
                    }
                    else if (position == caIndex) {
                        statesArrayId = R.array.states_list_names_ca;
                    }
                    String [] states = getResources().getStringArray(statesArrayId);
                    ArrayAdapter<String> statesListAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, states);
                    countryStateSpinner.setAdapter(statesListAdapter);

                    countryStateView.setVisibility(View.VISIBLE);
                    // The target is saved only if it is not already the state view, so moving from
                    // US to CA does not replace the saved target with the state view's id.
                    if (countrySpinner.getNextFocusForwardId() != countryStateView.getId()) {
                        nextFocusId = countrySpinner.getNextFocusForwardId();
                    }
                    countrySpinner.setNextFocusForwardId(countryStateView.getId());
                } else {
                    countryStateView.setVisibility(View.GONE);
                    countrySpinner.setNextFocusForwardId(nextFocusId);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // Gender labels come from genders; submitForm reads genders_code at the same position.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, getActivity().getResources().getStringArray(R.array.genders));
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setSelection(0);
        // Submission only starts here, after all views and the countryCodes map are ready.
        createButton.setOnClickListener(v -> {
            submitForm(v);
        });
        return rootView;
    }

    /**
     * Saves field texts, checkbox states and both spinners' item ids; for an ArrayAdapter the item
     * id is the position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("firstName", firstNameField.getText().toString());
        outState.putString("lastName", lastNameField.getText().toString());
        outState.putString("email", emailField.getText().toString());
        outState.putString("confirmEmail", confirmEmailField.getText().toString());
        outState.putString("password", passwordField.getText().toString());
        outState.putString("confirmPassword", confirmPasswordField.getText().toString());
        outState.putString("address", addressField.getText().toString());
        outState.putString("zipcode", zipcodeField.getText().toString());
        outState.putString("city", cityField.getText().toString());
        outState.putString("phone", phoneField.getText().toString());
        outState.putBoolean("policy", policyCheckBox.isChecked());
        outState.putBoolean("promotions", promotionsCheckBox.isChecked());
        outState.putLong("country", countrySpinner.getSelectedItemId());
        outState.putLong("gender", genderSpinner.getSelectedItemId());
    }

    /**
     * Builds a JSON body from the current auth value, the form fields and an empty hotelcode, and
     * posts it through luApi. A JSONException is only printed, and the body is still sent with
     * whatever was added before it.
     */
    public void createMembership(final String gender, final String firstname, final String lastname, final String email, final String password,
                                 final String telephone, final String address, final String country, final String state, final String city,
                                 final String zipcode) {
        JSONObject params = new JSONObject();

        try {
            User user = MainApp.getUser();
            params.put("auth", User.getAuth());
            params.put("title", gender);
            params.put("firstname", firstname);
            params.put("lastname", lastname);
            params.put("telephone", telephone);
            params.put("email", email);
            params.put("password", password);
            params.put("address", address);
            params.put("zipcode", zipcode);
            params.put("city", city);
            params.put("country", country);
            params.put("state", state);
            params.put("hotelcode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        Call<ResponseBody> call = MainApp.luApi.membershipCreate(body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Everything is skipped if the fragment is detached when the response arrives,
                // since the UI work needs getActivity.
                if (getActivity() != null) {
                    // Get response as JSON
                    JSONObject json = AppUtils.parseSessionResponse(response);

                    // Success needs both an HTTP success code and a "status" field exactly equal
                    // to "Success"; anything else shows the server message.
                    if (response.isSuccessful() && json.optString("status").equals("Success")) {
                        // update the user info
                        if (json.has("user")) {
                            try {
                                JSONObject user = json.getJSONObject("user");
                                MainApp.getUser().setAvatar(user.optString("avatar"));
                                MainApp.getUser().setName(user.optString("username"));
                                EventBus.getDefault().post(new UserUpdatedEvent());
                                MainApp.getUser().setId(user.optString("id"));
                            } catch (JSONException e) {
                                ErrorLogger.logError(e.toString());
                            }
                        }

                        // The membership id is stored only when the response has one.
                        if (json.has("membership_id")) {
                            MainApp.getUser().setMembershipId(json.optString("membership_id"));
                        }

                        getActivity().runOnUiThread(() -> onCreateSuccess());
                    } else {
                        getActivity().runOnUiThread(() -> showFormError(json));
                    }
                }
            }

            private void onCreateSuccess() {
                createButton.setEnabled(true);
                // On success the whole fragment back stack of the current manager is cleared
                // instead of popping just this screen.
                AppUtils.clearFragmentBackStack(MainActivity.currentFragmentManager());
            }

            private void enableCreateButton() {
                createButton.setEnabled(true);
            }

            // optString yields an empty string when "message" is missing, so the error box may be
            // shown empty.
            private void showFormError(JSONObject json) {
                createButton.setEnabled(true);
                if (formErrorLayout != null) {
                    formErrorLayout.setVisibility(View.VISIBLE);
                    TextView formErrorView = formErrorLayout.findViewById(R.id.tvFormError);
                    formErrorView.setText(json.optString("message"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> enableCreateButton());
                }
            }
        });
    }

    public void showSignInDialog() {
        SignInDialog signInDialog = SignInDialog.newInstance();
        signInDialog.show(getActivity().getSupportFragmentManager(), "dialog_account_signin");
    }

    /**
     * The untrimmed password must be at least 10 characters, and the trimmed one must be 10 to 80
     * characters with a digit, an ASCII letter and one other character. "abc123!xyz" passes,
     * "abcdefghij1" fails for lack of another character, and " abc123!x  " fails because it trims
     * to 8 characters.
     */
    public boolean isValidPassword(String password) {
        boolean isValid = true;
        if (password.length() < 10 ) {
            isValid = false;
        }

        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(.{10,80})$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password.trim());

        return matcher.matches() && isValid;
    }
}
