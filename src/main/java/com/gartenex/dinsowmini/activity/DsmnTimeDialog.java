/*
 * Shows a time picker preset from an "HH:mm" argument and reports the chosen hour and minute to
 * one registered listener. Each report is tagged with the request code and resource id from the
 * arguments, so a single listener can tell several pickers apart. The fragment is its own
 * OnTimeSetListener: onCreateDialog reads the arguments and builds the platform dialog, and
 * onTimeSet forwards the result and dismisses.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DsmnTimeDialog extends AppCompatDialogFragment
  implements DialogInterface.OnCancelListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnClickListener {

  public static final String BUNDLE_KEY_TIME_VALUE = "time_value";
  public static final String BUNDLE_KEY_REQ_CODE = "req_code";
  public static final String BUNDLE_KEY_RESOURCE_ID = "resource_id";

  private static final String CLASSNAME = DsmnTimeDialog.class.getSimpleName();

  /**
   * Only one listener is held; addListener replaces any earlier one, and with none set a chosen
   * time reaches no one.
   */
  private DsmnTimeDialogListener listener = null;
  private int requestCode;
  private int resourceId;


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    String strCurrFuncFullName = DsmnUtility.createFunctionName(CLASSNAME, "onCreateDialog");

    Bundle bundle = getArguments();
    String strTimeValue = bundle.getString(BUNDLE_KEY_TIME_VALUE);
    requestCode = bundle.getInt(BUNDLE_KEY_REQ_CODE);
    resourceId = bundle.getInt(BUNDLE_KEY_RESOURCE_ID);

    Logger.d(strCurrFuncFullName + "request-code=" + requestCode);
    Logger.d(strCurrFuncFullName + "resource-id=" + resourceId);
    Logger.d(strCurrFuncFullName + "time=" + strTimeValue);

    // The time argument gets a fixed day in front and ":00" after it so the full date-time pattern
    // parses, and then only hour and minute are read back; e.g. "07:30" gives hour 7, minute 30.
    Date startTime = DsmnUtility.createDateFromString("yyyy-MM-dd HH:mm:ss", "2016-01-01 " + strTimeValue + ":00");
    Calendar cal = Calendar.getInstance(Locale.US);
    cal.setTime(startTime);
    int iHour = cal.get(Calendar.HOUR_OF_DAY);
    int iMint = cal.get(Calendar.MINUTE);
    Logger.d(strCurrFuncFullName + "hour=" + iHour);
    Logger.d(strCurrFuncFullName + "minute=" + iMint);

    // Before Lollipop the default dialog theme is used and the dialog is made cancelable; from
    // Lollipop on, the app's picker style is applied. Both follow the device's 12/24-hour setting.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Create a new instance of TimePickerDialog and return it
      TimePickerDialog tmpDialog = new TimePickerDialog(getContext(), this, iHour, iMint, DateFormat.is24HourFormat(getContext()));
      tmpDialog.setCancelable(true);
      return tmpDialog;
    }
    else {
      TimePickerDialog tmpDialog = new TimePickerDialog(getContext(), R.style.AppTheme_DatePickerDialog, this, iHour, iMint, DateFormat.is24HourFormat(getContext()));
      return tmpDialog;
    }
  }

  public void addListener(DsmnTimeDialogListener tmp) {
    listener = tmp;
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hour, int minute) {

    if (listener != null)
      listener.onTimeDialogTimeSet(requestCode, resourceId, hour, minute);
    this.dismiss();
  }

  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }

  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  public void onClick(DialogInterface dialog, int which) {

    Logger.d("button clicked, button=" + which);
  }

}
