/*
 * Callbacks to the screen owning the reminder list, for taps, long presses and switch changes.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnGeneralReminderListAdapterListener {
    void onGeneralReminderSelected(int position);
    void onGeneralReminderLongClicked(int position);
    void onGeneralReminderSwitchChecked(int position, boolean isChecked, boolean isUtcConvertSuccess, String newReminderTime);
}
