/*
 * Callback for a picked time, carrying the request code and resource id it was opened with.
 */
package com.gartenex.dinsowmini.activity;

public interface DsmnTimeDialogListener {

  public void onTimeDialogTimeSet(int alarmReqCode, int resId, int hourOfDay, int minute);
}
