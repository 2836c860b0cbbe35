/*
 * Login fragment that collects an idResa value, plus a last name when the layout has that field,
 * and asks the current user object to start a visit. onCreateView inflates the layout, binds the
 * fields, wires the submit button, a background tap that hides the keyboard and a user popup menu,
 * and registers with EventBus. onDestroyView undoes the registration. An ErrorEvent received on
 * the main thread shows its message and re-enables the submit button. For the conciergeathome app
 * code, status icons next to the fields are tinted with the success or error color as text is
 * typed.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.MainApp;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNameFragment extends Fragment implements View.OnClickListener {
    public TextInputLayout userKeyLayout;
    public TextInputEditText idResaInput;
    public TextInputEditText lastNameInput;
    public Button submitButton;
    public TextView errorText;
    public View identificationError;

    public ImageView lastNameStatus;
    public ImageView userKeyStatus;

    /**
     * Starts with an empty arguments Bundle, so getArguments() returns a bundle rather than null.
     */
    public LoginNameFragment() {
        setArguments(new Bundle());
    }

    /**
     * The view argument is not used. The keyboard is hidden through the window of the activity's
     * focused view, and only while the input method is accepting text.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {

                // A null lastNameInput means the inflated layout has no etLastName view. In that
                // case only idResa is needed, and it is passed along with the "current" argument.
                if (lastNameInput == null) { // layout without a last name field
                    String idResa = idResaInput.getText().toString().trim();
                    if (idResa.length() > 0) {
                        // An empty string hides any error currently shown on the key field.
                        userKeyLayout.setError("");
                        // Disabling the button blocks repeated submits; in this class only
                        // onEvent(ErrorEvent) turns it back on.
                        v.setEnabled(false);
                        MainApp.getUser().startVisit(idResa, "current");
                    } else {
                        this.userKeyLayout.setError(getString(R.string.error_invalid_key));
                    }
                } else {
                    try {
                        String idResa = idResaInput.getText().toString().trim();
                        String lastName = lastNameInput.getText().toString().trim();

                        // Both values must be non-blank after trimming. errorText and
                        // identificationError may be absent from the layout, hence the null
                        // checks.
                        if (idResa.equals("") || lastName.equals("")) {
                            if (errorText != null)
                                errorText.setVisibility(View.VISIBLE);
                        } else {
                            if (errorText != null)
                                errorText.setVisibility(View.GONE);
                            if (identificationError != null)
                                identificationError.setVisibility(View.GONE);

                            JSONObject params = new JSONObject();
                            params.put("idresa", idResa);
                            params.put("lastname", lastName);

                            // This path sends idresa and lastname as JSON keys and, unlike the
                            // single-field path, leaves the submit button enabled.
                            MainApp.getUser().startVisit(params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container no view is created, so nothing is bound and nothing is registered with
        // EventBus.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.stub_login_name_new, container, false);

        // Registering for each created view and unregistering in onDestroyView keeps the pair
        // balanced when the view is re-created.
        EventBus.getDefault().register(this);

        lastNameInput = view.findViewById(R.id.etLastName);
        submitButton = view.findViewById(R.id.submit);
        userKeyLayout = view.findViewById(R.id.tilUserKey);
        idResaInput = view.findViewById(R.id.etIdResa);
        errorText = view.findViewById(R.id.tvError);
        identificationError = view.findViewById(R.id.identificationError);


        submitButton.setOnClickListener(this);
        LinearLayout background = view.findViewById(R.id.background);
        background.setOnClickListener(this::hideKeyboard);

        ImageButton userMenu = view.findViewById(R.id.user);
        userMenu.setOnClickListener(this::showUserMenu);

        // The user menu button is shown only when the user has a name.
        if (MainApp.getUser().getName() == null)
            userMenu.setVisibility(View.GONE);
        else
            userMenu.setVisibility(View.VISIBLE);

        // The font file name comes from the bold_font string resource and is loaded from the
        // assets fonts folder.
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getResources().getString(R.string.bold_font));

        submitButton.setTypeface(boldFont);
        // The status icons are looked up only for this app code. For any other code,
        // lastNameStatus and userKeyStatus stay null, which is why onEvent checks userKeyStatus
        // before tinting it.
        if (getString(R.string.app_code).equals("conciergeathome")) {

            lastNameStatus = view.findViewById(R.id.iv_status_lastname);
            userKeyStatus = view.findViewById(R.id.iv_status_user_key);

            // This watcher is attached to etUserName, which is a different view from the
            // etLastName field that onClick reads.
            TextInputEditText lastName = view.findViewById(R.id.etUserName);
            lastName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only text counts as empty, matching the trim that onClick
                    // applies.
                    if (s.toString().trim().length() > 0) {
                        tintStatus(lastNameStatus, R.color.success_color);
                    } else {
                        tintStatus(lastNameStatus, R.color.error_color_material_light);
                    }
                }
            });

            idResaInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The same rule applies to the idResa field, and this one tints the
                    // userKeyStatus icon.
                    if (s.toString().trim().length() > 0) {
                        tintStatus(userKeyStatus, R.color.success_color);
                    } else {
                        tintStatus(userKeyStatus, R.color.error_color_material_light);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Items are addressed by position in menu_popup: item 0 shows the user's name in black as a
     * disabled header, or is hidden when there is no name, and item 2 is the logout entry tinted
     * base gray.
     */
    private void showUserMenu(View menu) {
        PopupMenu popUpMenuWrapper = new PopupMenu(getContext(), menu);
        popUpMenuWrapper.getMenuInflater().inflate(R.menu.menu_popup, popUpMenuWrapper.getMenu());

        MenuItem item = popUpMenuWrapper.getMenu().getItem(0);
        if(MainApp.getUser().getName() != null)
        {
            item.setVisible(true);
            SpannableString s = new SpannableString(MainApp.getUser().getName());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            item.setTitle(s);
            item.setEnabled(false);
        }
        else {
            item.setVisible(false);
        }

        MenuItem logout = popUpMenuWrapper.getMenu().getItem(2);
        SpannableString s = new SpannableString(getContext().getResources().getString(R.string.label_logout));
        s.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.base_gray_color)), 0, s.length(), 0);
        logout.setTitle(s);

        popUpMenuWrapper.setOnMenuItemClickListener(this::onClearUserSelected);
        popUpMenuWrapper.show();
    }

    /**
     * Only clear_user triggers an action, but every click is reported as handled because the
     * method returns true.
     */
    private boolean onClearUserSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_user: {
                MainApp.getUser().clearUser(getActivity());
                break;
            }
        }
        return true;
    }

    /**
     * Runs on the main thread because it changes views. It is delivered only while the fragment is
     * registered, that is, between onCreateView and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        userKeyLayout.setError(event.getMessage());
        // Re-enables the button that the single-field submit path disabled.
        submitButton.setEnabled(true);
        if (identificationError != null)
            identificationError.setVisibility(View.VISIBLE);

        if(userKeyStatus != null)
            tintStatus(userKeyStatus, R.color.error_color_material_light);

    }

    /**
     * color is a color resource id. It is resolved to one color and applied as the background tint
     * of the image.
     */
    public final void tintStatus(ImageView imageView, int color) {
        imageView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(color)));
    }
}
