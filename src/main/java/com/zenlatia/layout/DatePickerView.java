/*
 * A date field that inflates one of two layouts: a single TextView showing a long-format date, or
 * three TextViews for day number, weekday and month-year. Tapping opens a
 * DatePickerDialogFragment, but only after setFragmentManager has been called. The dialog's result
 * comes back through a callback matched on a per-instance view id, is set to midnight and passed
 * to setDate. setDate updates whichever layout is present, then forwards the date's toString to
 * the optional Callback.
 */
package com.zenlatia.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenlatia.model.Callback;
import com.zenlatia.model.DialogCallback;
import com.touchcamp.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AttributeIds3;
import unnamed.DatePickerDialogFragment;

public class DatePickerView extends RelativeLayout {
    /**
     * Only one group is filled: wDatePicker for the single-field layout, or the other three for
     * the split layout; setDate picks its branch by whether wDatePicker holds a view.
     */
    private WeakReference<TextView> wDay, wWeekDay, wMonthYear, wDatePicker;

    private Date mDate;
    private FragmentManager mManager = null;

    /**
     * Generated once per instance and passed to the dialog as its request code, so a result is
     * applied only when it comes back with this same id.
     */
    private int viewId;

    private Date minDate = null;
    private Date maxDate = null;

    private Callback mCallback;


    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds3.DATE_PICKER_VIEW);
        // Falls back to the bundled datepicker_view layout when no layout attribute is given;
        // index 1 asks for the initial date to be filled in.
        int resId = typedArray.getResourceId(0, R.layout.datepicker_view);
        boolean setCurrent = typedArray.getBoolean(1, false);
        typedArray.recycle();

        LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(resId, this, true);
        setBackgroundResource(R.drawable.portal_input_background);

        Calendar localCalendar = Calendar.getInstance();
        // To have tomorrow we just advance by one day
        localCalendar.add(Calendar.DATE, 1);
        // Setting hour, minute, second and millisecond to their minimums makes the preset date
        // tomorrow at 00:00:00.000 local time.
        localCalendar.set(Calendar.HOUR_OF_DAY, localCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        localCalendar.set(Calendar.MINUTE, localCalendar.getMinimum(Calendar.MINUTE));
        localCalendar.set(Calendar.SECOND, localCalendar.getMinimum(Calendar.SECOND));
        localCalendar.set(Calendar.MILLISECOND, localCalendar.getMinimum(Calendar.MILLISECOND));

        String newDateStr;
        View clickTarget = null;

        // The layout is detected by its content: if it holds tvDatePicker the single-field mode is
        // used, otherwise it must provide tvWeekDay, tvDay, tvMonthYear and llContainer.
        if (findViewById(R.id.tvDatePicker) != null) {

            DateFormat localDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            TextView tvDatePicker = findViewById(R.id.tvDatePicker);
            clickTarget = tvDatePicker;
            wDatePicker = new WeakReference<TextView>(tvDatePicker);

            if (setCurrent) {
                mDate = localCalendar.getTime();
                newDateStr = localDateFormat.format(mDate);
                tvDatePicker.setText(newDateStr);
            }
            tvDatePicker.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
        else {
            TextView tvWeekDay = findViewById(R.id.tvWeekDay);
            TextView tvDay = findViewById(R.id.tvDay);
            TextView tvMonthYear = findViewById(R.id.tvMonthYear);

            wDay = new WeakReference<TextView>(tvDay);
            wWeekDay = new WeakReference<TextView>(tvWeekDay);
            wMonthYear = new WeakReference<TextView>(tvMonthYear);

            // Unlike setDate, this preset does not capitalize the weekday and month names and does
            // not reach the Callback.
            if (setCurrent) {
                mDate = localCalendar.getTime();
                tvDay.setText(String.valueOf(localCalendar.get(Calendar.DAY_OF_MONTH)));
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                tvWeekDay.setText(sdf.format(localCalendar.getTime()));
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                tvMonthYear.setText(sdfMonth.format(localCalendar.getTime()));
            }
            clickTarget = this.findViewById(R.id.llContainer);
        }

        this.viewId = generateViewId();

        clickTarget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DatePickerView.this.mManager != null) {
                    // The dialog opens on the current date in epoch milliseconds, or 0 when no
                    // date is set.
                    DatePickerDialogFragment dpDialog = DatePickerDialogFragment.newInstance(DatePickerView.this.viewId,
                            (DatePickerView.this.getDate() != null) ? DatePickerView.this.getDate().getTime() : 0, 0)
                            .setCallback(new DialogCallback() {
                        @Override
                        public void execute(int requestCode, int resultCode, Intent data) {
                            if (requestCode == DatePickerView.this.viewId) {
                                Bundle resData = data.getExtras();
                                // Calendar.set takes zero-based months, so the month extra is used
                                // as a zero-based value; a missing year or month reads as 0.
                                int year = resData.getInt("year", 0);
                                int month = resData.getInt("month", 0);
                                int day = resData.getInt("dayOfMonth");

                                Calendar cal = Calendar.getInstance();
                                // Zeroing the time fields gives midnight, the same time of day as
                                // the preset date.
                                cal.set(year, month, day, 0, 0, 0);
                                cal.set(Calendar.MILLISECOND, 0);

                                DatePickerView.this.setDate(cal.getTime());
                            }
                        }
                    });
                    if (DatePickerView.this.minDate != null)
                        dpDialog.setMinDate(DatePickerView.this.minDate);
                    if (DatePickerView.this.maxDate != null)
                        dpDialog.setMaxDate(DatePickerView.this.maxDate);
                    dpDialog.show(DatePickerView.this.mManager, "dialog_calendar");
                }
            };
        });
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Uses the same yyyyMMdd pattern that setDate(String) parses, and returns an empty string when
     * no date is set.
     */
    public String getDateYMD() {
        String ret = "";
        if (mDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            ret = sdf.format(mDate);
        }
        return ret;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setDate(Date date) {
        mDate = date;

        // The split layout is used when there is no single-field reference or it has been cleared;
        // date must not be null here.
        if (wDatePicker == null || wDatePicker.get() == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("d", Locale.getDefault());
            wDay.get().setText(String.valueOf(sdf.format(date)));
            String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
            // Uppercases only the first letter, since weekday and month names start lowercase in
            // some locales, e.g. "lundi" becomes "Lundi".
            dayOfTheWeek = dayOfTheWeek.substring(0,1).toUpperCase() + dayOfTheWeek.substring(1);
            wWeekDay.get().setText(dayOfTheWeek);
            dayOfTheWeek = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
            dayOfTheWeek = dayOfTheWeek.substring(0,1).toUpperCase() + dayOfTheWeek.substring(1);
            wMonthYear.get().setText(dayOfTheWeek);
        }
        else {
            DateFormat localDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            wDatePicker.get().setText(localDateFormat.format(date));

        }

        // The callback receives Date.toString output, not the yyyyMMdd form.
        if (mCallback != null) {
            mCallback.execute(date.toString());
        }
    }

    public void setDate(String d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            // Text that does not parse is logged and ignored, leaving the stored date and the
            // views unchanged.
            setDate(sdf.parse(d));
        }
        catch(ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * Must be set before taps do anything; with no manager the click is ignored.
     */
    public void setFragmentManager(FragmentManager manager) {
        this.mManager = manager;
    }

    /**
     * Limits take effect on dialogs opened afterwards; setDate does not check against them.
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
