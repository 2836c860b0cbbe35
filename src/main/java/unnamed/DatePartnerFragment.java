/*
 * Shows a form for registering a visit with a partner: name, email, a partner chosen from a
 * spinner, and arrival and departure dates picked from dialogs. onCreateView binds the views and
 * wires up the spinner, the date fields and the submit button, and onStart clears both dates each
 * time the fragment starts. Each date field keeps two forms of its date: localized text for
 * display, and a raw day/month/year string in its tag, which validation and the request body read.
 * On submit the fields are checked in order, and only if every check passes is a JSON body handed
 * to UserVisit.register. Error events arriving through EventBus are shown as toasts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.BOConstants;
import com.zenlatia.model.User;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DatePartnerFragment extends Fragment {
    /**
     * Error messages for the email and the two dates appear on these layouts and are cleared at
     * the start of each submit.
     */
    public TextInputLayout emailLayout;
    public TextInputLayout arrivalDateLayout;
    public TextInputLayout departureDateLayout;
    public TextInputEditText lastNameEdit;
    public TextInputEditText firstNameEdit;
    public TextInputEditText emailEdit;
    /**
     * The date edits hold display text only. The raw date used for validation and for the request
     * is stored in their tags, and a null tag means no date has been picked yet.
     */
    public TextInputEditText arrivalDateEdit;
    public TextInputEditText departureDateEdit;
    /**
     * Written by the spinner listener and read on submit; it stays null until the spinner reports
     * a selection.
     */
    public String selectedPartner;

    /**
     * Hands the close button of the custom toolbar to the activity's back handling.
     */
    public static void onBackClicked(FragmentActivity activity, View v) {
        activity.onBackPressed();
    }

    private void onDateFieldClicked(Context context, TextInputEditText editText, View view) {
        showDatePicker(context, editText);
    }

    /**
     * Earlier errors are cleared first, so only the first failing check of this attempt is shown.
     */
    private void onSubmitClicked(View v) {
        clearError(emailLayout);
        clearError(arrivalDateLayout);
        clearError(departureDateLayout);

        String firstname = getTrimmedText(firstNameEdit);
        String lastname = getTrimmedText(lastNameEdit);
        String email = getTrimmedText(emailEdit);
        // String.valueOf turns a null tag into the text "null", and the checks below use that text
        // to detect a date that was never picked.
        String arrivalDate = String.valueOf(arrivalDateEdit.getTag());
        String departureDate = String.valueOf(departureDateEdit.getTag());

        try {
            // The body is built before validation. With a missing date, formatApiDate receives
            // "null" and returns it unchanged, but validation stops before the body is sent.
            JSONObject jsonObject = new JSONObject();
            MainApp.getUser();
            jsonObject.put("auth", User.getAuth());
            jsonObject.put("firstname", firstname);
            jsonObject.put("lastname", lastname);
            jsonObject.put("email", email);
            jsonObject.put("partner", selectedPartner);
            jsonObject.put("arrival", formatApiDate(arrivalDate));
            jsonObject.put("departure", formatApiDate(departureDate));

            // Only one specific app_code value adds a fixed id_client to the body.
            String appCode = getString(R.string.app_code);
            if (appCode.equals("domainedesormes")) {
                jsonObject.put("id_client", 5786);
            }

            // Checks run in order and stop at the first failure: email format, arrival present,
            // departure present, then departure strictly after arrival. Only if all of them pass
            // is the visit registered. The names are not checked.
            if (!AppUtils.isValidEmail(email)) {
                emailLayout.setError(getString(R.string.label_error_email));
            } else if (arrivalDate.equals("null")) {
                arrivalDateLayout.setError(getString(R.string.label_error_arrival_date));
            } else if (departureDate.equals("null")) {
                departureDateLayout.setError(getString(R.string.label_error_departure_date));
            } else if (!parseDate(departureDate).after(parseDate(arrivalDate))) {
                departureDateLayout.setError(getString(R.string.label_error_departure_date));
            } else {
                UserVisit.register(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DatePicker months start at zero, hence the +1 below. Day 5 of month index 2 gives the tag
     * "5/3/" followed by the year, and the field shows the same date in the device's short format.
     */
    private void onDateSet(TextInputEditText editText, DatePicker picker, int year, int month, int dayOfMonth) {
        int mYear = year;
        int mMonth = month + 1;
        int mDay = dayOfMonth;
        String mDate = mDay + "/" + mMonth + "/" + mYear;
        editText.setText(formatDisplayDate(mDate));
        // Validation and the request read the tag, not the shown text, whose format depends on the
        // locale.
        editText.setTag(mDate);
    }

    /**
     * An empty string is passed as the error to clear the message.
     */
    public final void clearError(TextInputLayout layout) {
        layout.setError("");
    }

    /**
     * Does nothing without an activity. The close bar is shown only when the new_toolbar string
     * resource is "true".
     */
    public final void setupToolbar(FragmentActivity activity, View view) {
        if (activity == null) {
            return;
        }
        String newToolbarRes = activity.getResources().getString(R.string.new_toolbar);
        if (newToolbarRes.equals("true")) {
            ConstraintLayout view_container = view.findViewById(R.id.view);
            ImageButton btn_close = view.findViewById(R.id.tvCloseFragment);
            view_container.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(v -> onBackClicked(activity, v));
        }
    }

    /**
     * With no input type and no key listener the field cannot be typed into, and a click opens the
     * date picker instead. Null fields are skipped.
     */
    public final void setupDateField(Context context, TextInputEditText editText) {
        if (editText != null) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setKeyListener(null);
            editText.setOnClickListener(v -> onDateFieldClicked(context, editText, v));
        }
    }

    /**
     * Partners come from the user's BOConstants tourOperator list when it exists and is not empty.
     * Otherwise the built-in list below is used.
     */
    public final void setupPartnerSpinner(Context context, Spinner spinner) {
        if (spinner == null) {
            return;
        }
        BOConstants boConstants = MainApp.getUser().getBoConstants();

        ArrayList<String> partnersList = null;
        if (boConstants != null) {
            ArrayList<String> tourOperator = boConstants.tourOperator;
            if (tourOperator != null && !tourOperator.isEmpty()) {
                partnersList = boConstants.tourOperator;
            }
        }

        String[] defaultPartners = {
                "Canvas",
                "Eurocamp",
                "Homair",
                "KelAir",
                "Keycamp",
                "Lifestyle",
                "Rent A Tent",
                "Roan",
                "Tohapi",
                "Vacanselect",
                "Vacansoleil"
        };

        // toArray with an empty array returns a String[] sized to the list.
        String[] partners = partnersList != null ? partnersList.toArray(new String[0]) : defaultPartners;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item,
                partners);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen partner's text is stored for the submit body.
                selectedPartner = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Submit is wired only if the layout has the button.
     */
    public final void setupSubmitButton(Button submitButton) {
        if (submitButton != null) {
            submitButton.setOnClickListener(this::onSubmitClicked);
        }
    }

    /**
     * Parses d/M/yyyy text such as the date tags; dd and MM also accept single-digit values such
     * as "5/3/". On failure it logs and returns null, so callers must handle null.
     */
    @SuppressLint("SimpleDateFormat")
    public final Date parseDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Logger.log("Date format parsing not working");
        }
        return date;
    }

    /**
     * Formats the date in the locale's short style. Text that does not parse is returned as given.
     */
    public final String formatDisplayDate(String dateString) {
        Date date = parseDate(dateString);
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return date == null ? dateString : format.format(date);
    }

    /**
     * Converts to year-month-day for the request, so "5/3/" plus a year becomes that year followed
     * by "-03-05". Input that does not parse, including "null", is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public final String formatApiDate(String dateString) {
        Date date = parseDate(dateString);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return date == null ? dateString : format.format(date);
    }

    /**
     * A null view or null text gives an empty string rather than null.
     */
    public final String getTrimmedText(TextInputEditText editText) {
        return editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment only between its
        // creation and destruction.
        EventBus.getDefault().register(this);
    }

    /**
     * All views are bound to fields before the setup calls, because the submit and date handlers
     * read those fields later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stub_register_with_partner, container, false);
        Context context = view.getContext();

        emailLayout = view.findViewById(R.id.tilEmail);
        arrivalDateLayout = view.findViewById(R.id.tilArrivalDate);
        departureDateLayout = view.findViewById(R.id.tilDepartureDate);
        firstNameEdit = view.findViewById(R.id.etFirstname);
        lastNameEdit = view.findViewById(R.id.etLastname);
        emailEdit = view.findViewById(R.id.etEmail);
        arrivalDateEdit = view.findViewById(R.id.etArrivalDate);
        departureDateEdit = view.findViewById(R.id.etDepartureDate);

        Spinner spinner = view.findViewById(R.id.spinner);
        Button submitButton = view.findViewById(R.id.submit);

        setupToolbar(getActivity(), view);
        setupPartnerSpinner(context, spinner);
        setupDateField(context, arrivalDateEdit);
        setupDateField(context, departureDateEdit);
        setupSubmitButton(submitButton);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, which Toast requires, and shows the event's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        String errorMessage = event.getMessage();
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears both dates and their tags each time the fragment starts, so the arrival-first rule in
     * showDatePicker starts fresh. It relies on onCreateView having bound the edits, which happens
     * before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        arrivalDateEdit.setText("");
        arrivalDateEdit.setTag(null);
        departureDateEdit.setText("");
        departureDateEdit.setTag(null);
    }

    public final void showDatePicker(Context context, TextInputEditText editText) {
        // Departure cannot be picked before arrival: the error is shown and no dialog opens.
        if (arrivalDateEdit.getTag() == null && editText != arrivalDateEdit) {
            departureDateLayout.setError(getString(R.string.label_error_departure_date_arrival_date_not_entered));
        } else {
            // The dialog opens on today's date.
            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        onDateSet(editText, view, year, monthOfYear, dayOfMonth);
                    }, mYear, mMonth, mDay);

            // For departure, the earliest selectable time is one day (86,400,000 ms) after the
            // parsed arrival. For arrival, it is the current moment, which blocks past days.
            if (arrivalDateEdit.getTag() != null && editText != arrivalDateEdit) {
                String tag = String.valueOf(arrivalDateEdit.getTag());
                Date arrivalDate = parseDate(tag);
                long minDate = arrivalDate.getTime() + 86400000L;
                datePickerDialog.getDatePicker().setMinDate(minDate);
            } else {
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            }
            datePickerDialog.show();
        }
    }
}
