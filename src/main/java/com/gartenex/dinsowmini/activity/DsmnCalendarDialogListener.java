/*
 * Callback through which DsmnCalendarDialog reports the chosen date, with a 1-based month, along
 * with the caller's request code.
 */
package com.gartenex.dinsowmini.activity;

public interface DsmnCalendarDialogListener {

    public void onCalendarDialogDateSet(int requestCode, int year, int month, int day);

}
