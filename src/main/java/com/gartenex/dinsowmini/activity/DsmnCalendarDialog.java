/*
 * A date picker dialog fragment. It opens on a "yyyy-MM-dd" date taken from its arguments and does
 * not allow dates before today. When Done is pressed, it reports the chosen year, 1-based month
 * and day, together with the caller's request code, to the listener registered through
 * addListener. Cancel only dismisses the dialog. If no listener has been added, Done also only
 * dismisses.
 */
package com.gartenex.dinsowmini.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DsmnCalendarDialog extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener
                                                            ,DialogInterface.OnCancelListener
                                                            ,DialogInterface.OnDismissListener {

    private final static String CLASSNAME = "DsmnCalendarDialog";


    public final static String BUNDLE_KEY_REQ_CODE = "req_code";
    public final static String BUNDLE_KEY_DATE_VALUE = "date_value";

    DatePickerDialog dpd = null;
    private DsmnCalendarDialogListener listener = null;
    /**
     * Read from the arguments and echoed back unchanged, so one listener can tell several dialogs
     * apart.
     */
    private int requestCode;
    
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msgPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCreateDialog");

        // The arguments must contain BUNDLE_KEY_DATE_VALUE formatted as yyyy-MM-dd and
        // BUNDLE_KEY_REQ_CODE.
        Bundle args = getArguments();
        String dateValue = args.getString(BUNDLE_KEY_DATE_VALUE);
        requestCode = args.getInt(BUNDLE_KEY_REQ_CODE);

        Logger.d(msgPrefix + "request-code=" + requestCode);
        Logger.d(msgPrefix + "date=" + dateValue);

        Date date = DsmnUtility.createDateFromString("yyyy-MM-dd", dateValue);
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based. For March it returns 2, month becomes 3, and month-1
        // passes 2 back to the picker.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Logger.d(msgPrefix + "year=" + year);
        Logger.d(msgPrefix + "month=" + month);
        Logger.d(msgPrefix + "day=" + day);

        // Create a new instance of Date Picker Dialog and return it
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dpd = new DatePickerDialog(getContext(), this, year, month-1, day);

        } else {
            // The custom date-picker theme is applied only on API level 21 and above.
            dpd = new DatePickerDialog(getContext(), R.style.AppTheme_DatePickerDialog, this, year, month-1, day);
        }

        String cancelCaption = getString(R.string.caption_cancel);
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, cancelCaption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("cancel clicked");
                DsmnCalendarDialog.this.dismiss();
            }
        });

        String doneCaption = getString(R.string.caption_done);
        dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, doneCaption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are read directly from the DatePicker rather than from onDateSet's
                // fields, and getMonth() is shifted to 1-based. For example, 11 becomes 12 for
                // December.
                Logger.d("done button clicked, year=" + dpd.getDatePicker().getYear()
                                            + ", month=" + (dpd.getDatePicker().getMonth() + 1)
                                            + ", day=" + dpd.getDatePicker().getDayOfMonth());
                if (listener != null) {
                    selectedYear = dpd.getDatePicker().getYear();
                    selectedMonth = dpd.getDatePicker().getMonth() + 1;
                    selectedDay = dpd.getDatePicker().getDayOfMonth();

                    listener.onCalendarDialogDateSet(requestCode, selectedYear, selectedMonth, selectedDay);
                }

                DsmnCalendarDialog.this.dismiss();
            }
        });

        // Restrict the selectable date range to today's date and later
        Date currentDate = new Date();
        calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(currentDate);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today's date is rebuilt from year, month and day only, zero-padded so it matches
        // yyyy-MM-dd. For example, month 3 and day 7 become "-03-07". The current time of day is
        // left out of the string.
        String currentDateStr = Integer.toString(year) + "-";
        currentDateStr += month<10 ? ("0" + Integer.toString(month)) : Integer.toString(month);
        currentDateStr += "-";
        currentDateStr += day<10 ? ("0" + Integer.toString(day)) : Integer.toString(day);

        Logger.d(msgPrefix + "current-date=" + currentDateStr);
        currentDate = DsmnUtility.createDateFromString("yyyy-MM-dd", currentDateStr);
        calendar.setTime(currentDate);

        // setMinDate takes epoch milliseconds, so the Date is converted with getTime().
        dpd.getDatePicker().setMinDate(calendar.getTime().getTime());

        return dpd;
    }


    public void addListener(DsmnCalendarDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        selectedYear = year;
        // Stores the month 1-based, the same way the Done button listener does.
        selectedMonth = month + 1;
        selectedDay = day;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
