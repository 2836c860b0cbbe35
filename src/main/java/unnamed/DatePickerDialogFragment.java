/*
 * Builds a date-choosing dialog from a custom layout. newInstance stores the arguments bundle, and
 * setMinDate and setMaxDate store the limits; onCreateDialog reads all of them, so they must be
 * set before the dialog is created. On confirm, the picked year, month and day are added to the
 * arguments, copied into the activity's intent extras and passed to the callback together with the
 * id. onStart then narrows the window on wide tablet screens.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlatia.AppUtils;
import com.zenlatia.model.DialogCallback;
import com.touchcamp.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {
    public DialogCallback callback;
    /**
     * Null makes the lower limit fall back to midnight today, or later when minDayAfterToday is
     * set.
     */
    public Date minDate = null;

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * Null leaves the picker's upper limit as it is.
     */
    public Date maxDate = null;

    /**
     * Weak, so the confirm listener does not hold the picker itself; it is read back with get() on
     * click.
     */
    public WeakReference<DatePicker> datePickerRef;

    /**
     * The id is handed back to the callback. initDate is in epoch milliseconds and is used only
     * when positive. minDayAfterToday shifts the default lower limit, but only when minDate is
     * null.
     */
    public static DatePickerDialogFragment newInstance(int id, long initDate, int minDayAfterToday) {
        DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putLong("initDate", initDate);
        args.putInt("minDayAfterToday", minDayAfterToday);
        dateDialog.setArguments(args);
        return dateDialog;
    }

    public DatePickerDialogFragment setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.Theme_Dialog);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.portal_dialog_datepicker, null);
        TextView headerTitle = view.findViewById(R.id.tvHeaderTitle);
        View btnConfirm = view.findViewById(R.id.btnConfirmDatePicker);

        headerTitle.setText(R.string.booking_label_calendar);
        view.findViewById(R.id.llHeaderClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment.this.getDialog().dismiss();
            }
        });


        builder.setView(view);

        DatePicker datePicker = view.findViewById(R.id.fragment_datepicker);
        datePickerRef = new WeakReference<>(datePicker);

        // On Android 5.0/5.1 hide the system day picker selector layout
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
            // Looked up by name in the platform resources; a result of 0 means it was not found,
            // and then nothing is hidden.
            int daySpinnerId = Resources.getSystem().getIdentifier("day_picker_selector_layout", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker datePicker = datePickerRef.get();
                Bundle mArgs = getArguments();
                // getMonth is zero-based, so January is stored as 0.
                mArgs.putInt("year", datePicker.getYear());
                mArgs.putInt("month", datePicker.getMonth());
                mArgs.putInt("dayOfMonth", datePicker.getDayOfMonth());
                // The extras are merged into the host activity's intent, and that intent is what
                // the callback receives.
                getActivity().getIntent().putExtras(mArgs);

                if (callback != null) {
                    // The second argument is always 1 on this path.
                    callback.execute(getArguments().getInt("id"), 1, getActivity().getIntent());
                }
                getDialog().dismiss();
            }
        });


        Bundle args = getArguments();

        if (minDate != null){
            datePicker.setMinDate(minDate.getTime());
        } else {
            // For example, a minDayAfterToday of 2 gives midnight two days from now; 0 or a
            // negative value leaves midnight today.
            Calendar c = Calendar.getInstance();
            // shift the minimum date by the requested number of days
            if (args.getInt("minDayAfterToday", 0) > 0) {
                c.add(Calendar.DATE, args.getInt("minDayAfterToday"));
            }
            // Setting the time fields to their minimums moves the limit to the start of the day,
            // so that whole day stays selectable.
            c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
            c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
            c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));

            datePicker.setMinDate(c.getTimeInMillis());

        }

        if(maxDate != null){
            datePicker.setMaxDate(maxDate.getTime());
        }

        // A zero or negative initDate leaves the picker on its default date.
        if (args.getLong("initDate", 0) > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(args.getLong("initDate"));
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        Dialog dialog = builder.create();
        if (!AppUtils.isTablet()) {
            // outside tablets the dialog takes the full width
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is changed only when the larger screen size exceeds the configured width.
        // Otherwise the window keeps the layout set in onCreateDialog.
        if (AppUtils.isTablet() && AppUtils.getMaxScreenSize(getActivity()) > getResources().getDimensionPixelSize(R.dimen.dialog_width)) {
            // on large tablet screens limit the dialog to the configured width
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
