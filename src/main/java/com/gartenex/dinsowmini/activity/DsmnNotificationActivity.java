/*
 * Shows four notification checkboxes, fills them from the app settings stored in the local
 * database, and writes each user change straight back through
 * DsmnDbDataAccess.updateAppNotificationSettings. onCreate wires each box to its own handler and
 * then calls getDbData, which reads the settings and posts the checkbox updates to the main
 * looper. The shared loading flag stays true from the read until that posted runnable finishes, so
 * the listener calls fired by those programmatic setChecked calls return without writing. The
 * master box gates the other three: unchecking it disables and clears them, and each sub-handler
 * writes only while its box is enabled.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnAppSettings;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

public class DsmnNotificationActivity extends AppCompatActivity {
    private static final String CLASSNAME = "DsmnNotificationActivity";

    /**
     * Filled once by getDbData and read by the posted runnable; it is not refreshed after the
     * handlers below write new values, so it reflects only what was stored when the screen opened.
     */
    private DsmnAppSettings appSettings;
    /**
     * True while the checkboxes are being set from stored values; every change handler returns
     * early while it is set, so restoring the screen never writes back to the database.
     */
    private boolean loading = false;

    /**
     * The first box is the master switch; the handlers in this class enable the three in-app boxes
     * only while it is checked.
     */
    private CheckBox notificationEnableCheckbox, notificationInAppAlertsCheckbox;
    private CheckBox notificationInAppSoundCheckbox, notificationInAppVibrationCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup toolbar action
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Assign reference to checkboxes
        notificationEnableCheckbox = (CheckBox) findViewById(R.id.notification_enable_checkbox);
        // Listeners are attached before getDbData runs, so they do fire when the stored values are
        // applied; the loading flag, not the order of setup, keeps those calls from writing.
        notificationEnableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEnableChecked(isChecked);
            }
        });

        notificationInAppAlertsCheckbox = (CheckBox) findViewById(R.id.notification_enable_in_app_alerts);
        notificationInAppAlertsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationInAppAlertsChecked(isChecked);
            }
        });

        notificationInAppSoundCheckbox = (CheckBox) findViewById(R.id.notification_enable_in_app_sound);
        notificationInAppSoundCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationInAppSoundChecked(isChecked);
            }
        });

        notificationInAppVibrationCheckbox = (CheckBox) findViewById(R.id.notification_enable_in_app_vibration);
        notificationInAppVibrationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationInAppVibrationChecked(isChecked);
            }
        });

        // Get data from local db and display data on screen
        getDbData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the system back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getDbData() {
        String _FUNCTION_CODE = "getDbData";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Set before the read so the listener calls caused by the posted setChecked calls are
        // ignored; it is cleared at the end of the runnable or in the catch block.
        loading = true;

        try {
            // Get app's general settings
            appSettings = DsmnDbDataAccess.getAppSettings(this);

            // The checkbox updates run as a later message on the main looper, after onCreate has
            // returned, and loading stays true until then. If getAppSettings throws, nothing is
            // posted and the boxes keep their layout state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Check notification checkboxes
                    if (appSettings.isNotificationEnabled()) {
                        notificationEnableCheckbox.setChecked(true);
                    } else {
                        notificationEnableCheckbox.setChecked(false);
                    }

                    if (appSettings.isNotificationInAppAlertsEnabled()) {
                        notificationInAppAlertsCheckbox.setChecked(true);
                    } else {
                        notificationInAppAlertsCheckbox.setChecked(false);
                    }

                    if (appSettings.isNotificationInAppSoundEnabled()) {
                        notificationInAppSoundCheckbox.setChecked(true);
                    } else {
                        notificationInAppSoundCheckbox.setChecked(false);
                    }

                    if (appSettings.isNotificationInAppVibrationEnabled()) {
                        notificationInAppVibrationCheckbox.setChecked(true);
                    } else {
                        notificationInAppVibrationCheckbox.setChecked(false);
                    }

                    // Enable checkbox
                    if (notificationEnableCheckbox.isChecked()) {
                        // Only the enabling case is handled here; when the stored master value is
                        // off, the sub-boxes keep whatever enabled state they already had.
                        notificationInAppAlertsCheckbox.setEnabled(true);
                        notificationInAppSoundCheckbox.setEnabled(true);
                        notificationInAppVibrationCheckbox.setEnabled(true);
                    }

                    // Cleared last, after every setChecked above, so each listener call fired by
                    // those updates still saw loading as true.
                    loading = false;
                }
            });
        } catch (DsmnException ex) {
            // Reset here too, because no runnable was posted to clear it; otherwise every handler
            // would keep returning early.
            loading = false;

            Logger.e(methodName + "get app's notification settings fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }

    private void notificationEnableChecked(boolean isChecked) {
        String _FUNCTION_CODE = "notificationEnableChecked";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Update db data if only not in loading status
        if (loading) { return; }

        // Checking the master box keeps the sub-boxes' current checked states and stores them with
        // the master on; e.g. alerts on, sound off, vibration on is written as (true, true, false,
        // true).
        if (isChecked) {
            notificationInAppAlertsCheckbox.setEnabled(true);
            notificationInAppSoundCheckbox.setEnabled(true);
            notificationInAppVibrationCheckbox.setEnabled(true);

            try {
                DsmnDbDataAccess.updateAppNotificationSettings(this, true,
                    notificationInAppAlertsCheckbox.isChecked(),
                    notificationInAppSoundCheckbox.isChecked(),
                    notificationInAppVibrationCheckbox.isChecked());
            } catch (DsmnException ex) {
                Logger.e(methodName + "update app's notification settings fail.", ex);
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
            }
        } else {
            // Disable and uncheck all checkbox
            notificationInAppAlertsCheckbox.setEnabled(false);
            notificationInAppSoundCheckbox.setEnabled(false);
            notificationInAppVibrationCheckbox.setEnabled(false);

            // Disabling first matters: each setChecked(false) fires a sub-handler, which returns
            // because its box is no longer enabled, so the database gets only the single all-false
            // write below.
            notificationInAppAlertsCheckbox.setChecked(false);
            notificationInAppSoundCheckbox.setChecked(false);
            notificationInAppVibrationCheckbox.setChecked(false);

            try {
                DsmnDbDataAccess.updateAppNotificationSettings(this, false, false, false, false);
            } catch (DsmnException ex) {
                Logger.e(methodName + "update app's notification settings fail.", ex);
                DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
            }
        }
    }

    private void notificationInAppAlertsChecked(boolean isChecked) {
        String _FUNCTION_CODE = "notificationInAppAlertsChecked";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Update db data when only not in loading status
        if (loading || !notificationInAppAlertsCheckbox.isEnabled()) {
            return;
        }

        try {
            // The master value is passed as true because this handler gets past its guard only
            // while the box is enabled, and this class enables it only when the master box is
            // checked; the new alerts value comes from isChecked and the other two from their
            // boxes.
            DsmnDbDataAccess.updateAppNotificationSettings(this, true, isChecked,
                    notificationInAppSoundCheckbox.isChecked(), notificationInAppVibrationCheckbox.isChecked());
        } catch (DsmnException ex) {
            Logger.e(methodName + "update app's notification settings fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }

    private void notificationInAppSoundChecked(boolean isChecked) {
        String _FUNCTION_CODE = "notificationInAppSoundChecked";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Update db data when only not in loading status
        if (loading || !notificationInAppSoundCheckbox.isEnabled()) {
            return;
        }

        try {
            // Same pattern as the alerts handler, with the new sound value in the third position
            // and the other flags read from their boxes.
            DsmnDbDataAccess.updateAppNotificationSettings(this, true,
                    notificationInAppAlertsCheckbox.isChecked(), isChecked, notificationInAppVibrationCheckbox.isChecked());
        } catch (DsmnException ex) {
            Logger.e(methodName + "update app's notification settings fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }

    private void notificationInAppVibrationChecked(boolean isChecked) {
        String _FUNCTION_CODE = "notificationInAppVibrationChecked";
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, _FUNCTION_CODE);

        // Update db data when only not in loading status
        if (loading || !notificationInAppVibrationCheckbox.isEnabled()) {
            return;
        }

        try {
            // Same pattern with the new vibration value last; every write sends all four flags, so
            // each handler rebuilds the full set from the current boxes.
            DsmnDbDataAccess.updateAppNotificationSettings(this, true,
                    notificationInAppAlertsCheckbox.isChecked(), notificationInAppSoundCheckbox.isChecked(), isChecked);
        } catch (DsmnException ex) {
            Logger.e(methodName + "update app's notification settings fail.", ex);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()), null);
        }
    }
}
