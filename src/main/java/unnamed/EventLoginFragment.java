/*
 * Shows a form that identifies the user for an event and starts a visit with what they submit.
 * onCreateView inflates the form, reveals and prefills each of the five rows whose key is present
 * in the fragment arguments, and keeps the location and event name from those arguments. The
 * submit button reads all five fields into startVisit2, which keeps only non-blank values and
 * starts the visit at the stored location, so onCreateView must run before any submit. The close
 * label posts a close event on the default EventBus and leaves closing to its subscribers.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.MainApp;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLoginFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView and passed to startVisit on submit; null if the
     * arguments lack it.
     */
    public String location;
    public EditText lastNameInput;
    public EditText firstNameInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText companyInput;

    public static void onCloseClick(View view) {
        EventBus.getDefault().post(new CloseFragmentEvent());
    }

    private void onSubmitClick(View view) {
        String firstNameEv = firstNameInput.getText().toString();
        String lastNameEv = lastNameInput.getText().toString();
        String emailEv = emailInput.getText().toString();
        String phoneEv = phoneInput.getText().toString();
        String companyEv = companyInput.getText().toString();
        // All five fields are read, including those in rows onCreateView left unrevealed.
        startVisit2(firstNameEv, lastNameEv, emailEv, phoneEv, companyEv);
    }

    public void startVisit2(String firstName, String lastName, String email, String phone, String company) {

        JSONObject params = new JSONObject();
        try {
            // The blank check trims but the stored value is untrimmed: a first name of "  " is
            // dropped, while " Ann " is stored with its spaces.
            if (firstName.trim().length() > 0)
                params.put("firstname", firstName);

            if (lastName.trim().length() > 0)
                params.put("lastname", lastName);

            if (email.trim().length() > 0)
                params.put("email", email);

            if (phone.trim().length() > 0)
                params.put("phone", phone);

            if (company.trim().length() > 0)
                params.put("company", company);
        } catch (JSONException e) {
            // A failed put is only printed, and the visit still starts with the keys added before
            // it.
            e.printStackTrace();
        }

        // Uses the location kept by onCreateView.
        MainApp.getUser().startVisit(location, "current", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Breadcrumb in Crashlytics crash reports showing this screen was being built.
        FirebaseCrashlytics.getInstance().log("EventLoginFragment : onCreateView");
        View eventIdentityView = inflater.inflate(R.layout.stub_event_identity, container, false);
        // With no parent container nothing is shown, so none of the setup below runs and no
        // listener is wired.
        if (container == null) {
            return null;
        }

        eventIdentityView.findViewById(R.id.tvCloseFragment).setOnClickListener(EventLoginFragment::onCloseClick);
        Button btnEventIdentity = eventIdentityView.findViewById(R.id.btnEventIdentity);

        lastNameInput = eventIdentityView.findViewById(R.id.etEventLastname);
        firstNameInput = eventIdentityView.findViewById(R.id.etEventFirstname);
        phoneInput = eventIdentityView.findViewById(R.id.etEventPhone);
        emailInput = eventIdentityView.findViewById(R.id.etEventEmail);
        companyInput = eventIdentityView.findViewById(R.id.etEventCompany);

        LinearLayout llEventLastname = eventIdentityView.findViewById(R.id.llEventLastname);
        LinearLayout llEventFirstname = eventIdentityView.findViewById(R.id.llEventFirstname);
        LinearLayout llEventPhone = eventIdentityView.findViewById(R.id.llEventPhone);
        LinearLayout llEventEmail = eventIdentityView.findViewById(R.id.llEventEmail);
        LinearLayout llEventCompany = eventIdentityView.findViewById(R.id.llEventCompany);

        Bundle bundle = getArguments();

        // A present key reveals its row even when its value is an empty string, which shows an
        // empty field; an absent key leaves the row with its layout's visibility.
        if (bundle.getString("lastname") != null) {
            llEventLastname.setVisibility(View.VISIBLE);
            lastNameInput.setText(bundle.getString("lastname"));
        }

        if (bundle.getString("firstname") != null) {
            llEventFirstname.setVisibility(View.VISIBLE);
            firstNameInput.setText(bundle.getString("firstname"));
        }

        if (bundle.getString("phone") != null) {
            llEventPhone.setVisibility(View.VISIBLE);
            phoneInput.setText(bundle.getString("phone"));
        }

        if (bundle.getString("email") != null) {
            llEventEmail.setVisibility(View.VISIBLE);
            emailInput.setText(bundle.getString("email"));
        }

        if (bundle.getString("company") != null) {
            llEventCompany.setVisibility(View.VISIBLE);
            companyInput.setText(bundle.getString("company"));
        }

        location = bundle.getString("location");
        String eventName = bundle.getString("eventName");

        TextView tvSeminarName = eventIdentityView.findViewById(R.id.tvSeminarName);
        tvSeminarName.setText(eventName);

        btnEventIdentity.setOnClickListener(this::onSubmitClick);

        TextView tvFirstName = eventIdentityView.findViewById(R.id.label_first_name);
        TextView tvLastName = eventIdentityView.findViewById(R.id.label_last_name);
        TextView tvEmail = eventIdentityView.findViewById(R.id.label_mail);
        TextView tvPhone = eventIdentityView.findViewById(R.id.label_phone);
        TextView tvCompany = eventIdentityView.findViewById(R.id.label_company);

        // The bold face comes from the app's assets under fonts/, with the file name held in the
        // bold_font string resource, and is set on the button, the event title and all five
        // labels.
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getResources().getString(R.string.bold_font));
        btnEventIdentity.setTypeface(boldFont);

        tvSeminarName.setTypeface(boldFont);

        tvFirstName.setTypeface(boldFont);
        tvLastName.setTypeface(boldFont);
        tvEmail.setTypeface(boldFont);
        tvPhone.setTypeface(boldFont);
        tvCompany.setTypeface(boldFont);


        return eventIdentityView;
    }
}
