/*
 * Collects one session of an elder's health readings (blood pressure, body temperature and SpO2
 * from Bluetooth LE devices, plus a respiration rate pushed over EventBus) and posts them to the
 * measurement service. Startup is a chain: BLE support, then location permission, Bluetooth
 * enabled, a location provider on, device settings read from SharedPreferences, and finally a scan
 * through the BluetoothHandler singleton. Boolean fields record how far the chain got, so onResume
 * and onActivityResult can carry it on after a system screen returns. Three broadcast receivers,
 * registered only while scanning, feed connection status, readings and completion into the
 * measurement objects.
 */
package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartenex.dinsowmini.DsmnResourceAlertDialogWithCheckboxListener;
import com.gartenex.dinsowmini.DsmnResourceOkCancelDialogListener;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.BPMeasurementData;
import com.gartenex.dinsowmini.activity.data.Spo2MeasurementData;
import com.gartenex.dinsowmini.activity.data.TemperatureMeasurementData;
import com.gartenex.dinsowmini.bluetooth.A6BTMeasurement;
import com.gartenex.dinsowmini.bluetooth.BluetoothBleDevice;
import com.gartenex.dinsowmini.bluetooth.BluetoothHandler;
import com.gartenex.dinsowmini.bluetooth.NC150BTMeasurement;
import com.gartenex.dinsowmini.bluetooth.OximeterMeasurement;
import com.gartenex.dinsowmini.bluetooth.ThermometerMeasurement;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.measurement.DsmnMeasurementServiceV2;
import com.gartenex.dinsowmini.core.service.measurement.req.DsmnAddElderMeasurementReq;
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderRespirationRateUpdated;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.utils.SharedPreferencesUtils;
import com.gartenex.dinsowmini.repository.ElderMeasurementRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderHealthInfo2Activity extends AppCompatActivity
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String CLASSNAME = "DsmnElderHealthInfo2Activity";

    /**
     * Bundle keys for the three parcelable measurement objects written in onSaveInstanceState and
     * read back in onRestoreInstanceState.
     */
    private static final String SAVE_STATE_KEY_BP_MEASUREMENT_DATA = "bp_measurement_data";
    private static final String SAVE_STATE_KEY_TEMP_MEASUREMENT_DATA = "temp_measurement_data";
    private static final String SAVE_STATE_KEY_SPO2_MEASUREMENT_DATA = "spo2_measurement_data";

    /**
     * Keys for the respiration-rate state; the displayed text, the value and the measured time are
     * each saved under their own key.
     */
    private static final String SAVE_STATE_KEY_RR_MEASUREMENT_DATA = "rr_measurement_data";
    private static final String SAVE_STATE_KEY_RR_GETTING_DATA = "rr_getting_data";
    private static final String SAVE_STATE_KEY_RR_VALUE = "rr_value";
    private static final String SAVE_STATE_KEY_RR_MEASURED_DT = "rr_measured_dt";

    /**
     * Intent extra carrying the elder's user id; onCreate reads it, and the settings and history
     * screens are started with it under the same key.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Request codes that route results: the first to the Bluetooth branch of onActivityResult, the
     * second to onRequestPermissionsResult, the third to the location branch of onActivityResult.
     */
    private static final int REQ_CODE_ENABLE_BLUETOOTH = 22101;
    private static final int REQ_CODE_ACCESS_COARSE_LOCATION = 22102;
    private static final int REQ_CODE_ENABLE_LOCATION_PROVIDER = 22103;

    /**
     * Delay in milliseconds between a refusal handled in onActivityResult and the call to
     * finish().
     */
    private static final long CLOSE_ACTIVITY_TIMEOUT = 1000;

    /**
     * Options for closeActivity: the normal path (back key or toolbar up arrow) offers to save
     * pending readings, while the cancel-button path asks whether to discard them.
     */
    private static final int CLOSE_ACTIVITY_NORMALLY = 1;
    private static final int CLOSE_ACTIVITY_BY_CANCEL_BUTTON = 2;

    /**
     * Icon states for the three per-device status images: gray for no configured device, blue for
     * a configured one, and the connected icon once the handler reports a connection; any other
     * value falls back to gray.
     */
    private static final int BLUETOOTH_STATUS_NO_CONFIGURATION = 0;
    private static final int BLUETOOTH_STATUS_HAS_CONFIGURATION = 1;
    private static final int BLUETOOTH_STATUS_CONNECTED = 2;

    /**
     * Handler on the main looper; most view changes in this class are posted through it, so the
     * update helpers can be called from receivers and service callbacks alike.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Elder whose readings are taken; set from the intent extra in onCreate, sent with the save
     * request and the respiration-rate fetch, and compared against factory-reset pushes.
     */
    private String elderUserId = "";

    // elder's measure values
    private BPMeasurementData bpMeasurementData = new BPMeasurementData();
    /**
     * Together with bpMeasurementData above, these hold the latest reading for each measurement
     * type plus its completion flag; the checks in this class treat only values above zero as a
     * reading.
     */
    private TemperatureMeasurementData tempMeasurementData = new TemperatureMeasurementData();
    private Spo2MeasurementData spo2MeasurementData = new Spo2MeasurementData();

    // rr value
    private String rrMeasuredDt = "";
    /**
     * Respiration rate and, above it, its measured-time string, set from EventBus pushes and
     * cleared by tapping the RR panel; saveData sends them as they are, so with no rate it sends 0
     * and an empty time.
     */
    private int rr = 0;

    // bluetooth values
    private BluetoothBleDevice bpDevice = new BluetoothBleDevice();
    /**
     * With bpDevice above, one record per device type filled in getSharedPreferencesValues; an
     * empty MAC address means no device of that type is configured, and that test drives scanning,
     * save checks and status icons.
     */
    private BluetoothBleDevice tempDevice = new BluetoothBleDevice();
    private BluetoothBleDevice spo2Device = new BluetoothBleDevice();

    // cross-page values
    private int neverShowBluetoothDeviceConfigWarning = 0;

    /**
     * Progress flags for the startup chain. permissionRequest becomes true once
     * checkRequiredPermission has run, whatever its outcome, and permissionDenied blocks further
     * setupBluetooth calls after the user refused the permission.
     */
    private boolean permissionRequest = false;
    private boolean permissionDenied = false;
    /**
     * bluetoothChecking marks that the chain has started, so onResume carries it on instead of
     * restarting it; bluetoothEnabledRequest is true while a system enable screen (Bluetooth or
     * location) is open, and bluetoothEnabledDenied once the user refused one, which stops
     * onResume from retrying before finish runs.
     */
    private boolean bluetoothChecking = false;
    private boolean bluetoothEnabledRequest = false;
    private boolean bluetoothEnabledDenied = false;

    /**
     * receiverRegistered guards unregisterReceiver, which throws for a receiver that is not
     * registered; bluetoothScanning keeps a scan and its receiver registration from being started
     * twice.
     */
    private boolean receiverRegistered = false;
    private boolean bluetoothScanning = false;
    /**
     * True while a save request is outstanding; saveData ignores further calls and closeActivity
     * refuses to close until a callback or the catch block clears it.
     */
    private boolean dataSaving = false;

    // database data
    private DsmnServer server = null;
    /**
     * Server (declared above) and user loaded by getDbData; both stay null if the database read
     * fails, and onResume retries only when both are null.
     */
    private DsmnUser user = null;
    /**
     * Header for repository calls, filled in getDbData with the user's current ext user id serving
     * as both token and id.
     */
    private ApiRequestHeader apiRequestHeader = new ApiRequestHeader();
    /**
     * Re-entry guard for refreshRRData while a fetch is in flight; cleared in both fetch
     * callbacks.
     */
    private boolean rrGetting = false;
    /**
     * Re-entry guard for getDbData, reset on both its success and failure paths.
     */
    private boolean dbGetting = false;

    // layout controls
    // bp
    private ImageView bpBtStatusImageView;
    /**
     * Blood pressure widgets (status image declared above): three value texts and the panel whose
     * tap clears a completed reading.
     */
    private TextView bpSysValueTextView;
    private TextView bpDiaValueTextView;
    private TextView bpPulseValueTextView;
    private ConstraintLayout bpMeasurePanel;
    // temp
    private ImageView tempBtStatusImageView;
    /**
     * Temperature widgets: the value text shows one decimal place, and the panel tap clears a
     * completed reading.
     */
    private TextView tempValueTextView;
    private ConstraintLayout tempMeasurePanel;
    // spo2
    private ImageView spo2BtStatusImageView;
    /**
     * SpO2 widgets: only the SpO2 percentage is displayed, though pulse rate and PI are also
     * stored for saving.
     */
    private TextView spo2ValueTextView;
    private ConstraintLayout spo2MeasurePanel;
    // rr
    private ImageView rrStatusImageView;
    /**
     * Respiration-rate widgets: filled from EventBus pushes, the saved state or refreshRRData
     * rather than from Bluetooth.
     */
    private TextView rrValueTextView;
    private ConstraintLayout rrMeasurePanel;

    /**
     * Save button; its background reflects canSaveData, but its click is gated separately by
     * checkDataBeforeSave.
     */
    private Button saveButton;

    /**
     * Sets up the toolbar with an up arrow and a settings icon, keeps the screen on, reads the
     * elder id, binds views and loads server and user from the database; the Bluetooth chain is
     * started from onResume, not from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.activity_elder_health_info2);

        // keep screen on while activity visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The settings icon is wired only when an action bar exists.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            ImageView settingImageView = (ImageView) toolbar.findViewById(R.id.toolbar_setting_image);
            settingImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showElderBluetoothSettingsActivity();
                }
            });
        }

        // get parameters from intent
        Bundle intentBundle = getIntent().getExtras();
        // Throws NullPointerException when the activity was started without any extras; a bundle
        // lacking the key instead leaves elderUserId null.
        Objects.requireNonNull(intentBundle);
        elderUserId = intentBundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(CLASSNAME, "onCreate", String.format("elder-user-id: %s", elderUserId));

        // Views must be bound here because onRestoreInstanceState, which runs later, writes to
        // rrValueTextView directly.
        this.initViews();

        // get database config & data
        this.getDbData();
    }

    /**
     * The toolbar up arrow goes through the same closeActivity path as the back key, so pending
     * readings prompt a save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            case android.R.id.home: // this is back button
                this.closeActivity(true, CLOSE_ACTIVITY_NORMALLY);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * EventBus registration here pairs with the unregister in onStop, so onEvent receives pushes
     * only while the activity is started.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        Logger.d(CLASSNAME, "onStart", "started.");

        // register Android EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Retries the database load if it failed, then drives the Bluetooth chain. On the first resume
     * bluetoothChecking is false, so the BLE check is posted after 500 ms. On later resumes, for
     * example back from the permission, Bluetooth or location screen, it calls setupBluetooth
     * again unless an enable screen is still open, the user refused one, or the permission was
     * refused.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Logger.d(CLASSNAME, "onResume", "resumed.");

        if (!dbGetting)
        {
            // Only a load that left both fields null is retried; a load that set one of them is
            // not repeated here.
            if (server == null && user == null)
            {
                // get database config & data
                this.getDbData();
            }
        }

        // Chain not started, or cleared again by checkBluetoothDeviceSetting: begin from the BLE
        // feature check after 500 ms.
        if (!bluetoothChecking)
        {
            uiHandler.postDelayed(() -> {
                // check if bluetooth is enabled
                this.checkBluetoothBleAvailable();
            }, 500);
        }
        else if (!this.bluetoothEnabledRequest && !this.bluetoothEnabledDenied)
        {
            // If the permission step has not run yet it runs now; otherwise the chain continues
            // only when that step was not refused.
            if (!permissionRequest)
            {
                if (checkRequiredPermission())
                {
                    // all required permissions are available
                    setupBluetooth();
                }
            }
            else if (!permissionDenied)
            {
                // all required permissions are available
                setupBluetooth();
            }
        }
    }

    /**
     * Stops the scan, which also unregisters the three receivers, before leaving EventBus, so
     * neither readings nor pushes are handled while the activity is stopped.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        Logger.d(CLASSNAME, "onStop", "stopped.");

        this.scanBluetoothBleDevices(false);

        // unregister Android EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Saves the three measurement objects as parcelables plus the respiration-rate state; device
     * settings and startup flags are not saved and are rebuilt from preferences and the startup
     * chain.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Logger.d(CLASSNAME, "onSaveInstanceState", "save instance states.");

        outState.putParcelable(SAVE_STATE_KEY_BP_MEASUREMENT_DATA, bpMeasurementData);
        outState.putParcelable(SAVE_STATE_KEY_TEMP_MEASUREMENT_DATA, tempMeasurementData);
        outState.putParcelable(SAVE_STATE_KEY_SPO2_MEASUREMENT_DATA, spo2MeasurementData);
        // The respiration rate is saved as its displayed text, its value and its measured time.
        outState.putString(SAVE_STATE_KEY_RR_MEASUREMENT_DATA, rrValueTextView.getText().toString());
        outState.putInt(SAVE_STATE_KEY_RR_VALUE, rr);
        outState.putString(SAVE_STATE_KEY_RR_MEASURED_DT, rrMeasuredDt);
    }

    /**
     * Runs after onStart, when views are already bound, so it writes the restored RR text directly
     * and leaves the other panels and the save button to showRestoredMeasurementData.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);

        Logger.d(CLASSNAME, "onRestoreInstanceState", "restore instance states.");

        if (savedState != null)
        {
            bpMeasurementData = savedState.getParcelable(SAVE_STATE_KEY_BP_MEASUREMENT_DATA);
            tempMeasurementData = savedState.getParcelable(SAVE_STATE_KEY_TEMP_MEASUREMENT_DATA);
            spo2MeasurementData = savedState.getParcelable(SAVE_STATE_KEY_SPO2_MEASUREMENT_DATA);
            rrValueTextView.setText(savedState.getString(SAVE_STATE_KEY_RR_MEASUREMENT_DATA, ""));
            rr = savedState.getInt(SAVE_STATE_KEY_RR_VALUE, 0);
            rrMeasuredDt = savedState.getString(SAVE_STATE_KEY_RR_MEASURED_DT, "");

            showRestoredMeasurementData();
        }
    }

    /**
     * Carries on the chain after the location permission prompt. Any granted entry is enough:
     * results of denied and granted give grantedCount 1 and setupBluetooth runs. With every entry
     * denied, permissionDenied is set and a dialog leads to the app's details settings page. An
     * empty result array, which Android returns when the request is interrupted, shows the dialog
     * and then finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case REQ_CODE_ACCESS_COARSE_LOCATION:
                if (grantResults.length > 0)
                {
                    int grantedCount = 0;
                    for (int result : grantResults)
                    {
                        if (result == PackageManager.PERMISSION_GRANTED)
                        {
                            grantedCount++;
                        }
                    }

                    // Here either requested permission is enough, coarse or fine, before Bluetooth
                    // setup continues.
                    if (grantedCount > 0)
                    {
                        // the permission request is allowed
                        Logger.d(CLASSNAME, "onRequestPermissionResult", "permission granted.");

                        // proceed next step
                        this.setupBluetooth();
                    }
                    else
                    {
                        // Recorded before the dialog so checkBluetoothBleAvailable and onResume
                        // stop calling setupBluetooth.
                        this.permissionDenied = true;

                        // the permission request is denied
                        Logger.e(CLASSNAME, "onRequestPermissionResult", "permission denied.");

                        // check if the app should show the permission rationale
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            // guide user to app setting to allow permissions to be used by app.
                            DsmnResourcesUtility.displayAlertMessageDialog(this,
                                    getString(R.string.error_required_permissions_no_allowed), dialog -> {
                                        dialog.dismiss();

                                        // open app details settings
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI naming this app selects its own details
                                        // page in system settings.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                            );
                        }
                        else
                        {
                            // guide user to app setting to allow permissions to be used by app.
                            DsmnResourcesUtility.displayAlertMessageDialog(this,
                                    getString(R.string.error_required_permissions_no_allowed), dialog -> {
                                        dialog.dismiss();

                                        // open app details settings
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                            );
                        }
                    }
                }
                else
                {
                    // An interrupted request counts as a refusal, and this branch closes the
                    // screen once the dialog is dismissed.
                    this.permissionDenied = true;

                    // the permission request is denied
                    Logger.e(CLASSNAME, "onRequestPermissionResult", "permission denied.");

                    DsmnResourcesUtility.displayAlertMessageDialog(this,
                            getString(R.string.error_required_permissions_no_allowed), dialog -> {
                                dialog.dismiss();
                                finish();
                            }
                    );
                }
                break;
        }
    }

    /**
     * Handles returns from the two system enable screens; both branches first clear
     * bluetoothEnabledRequest so onResume may carry on the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQ_CODE_ENABLE_BLUETOOTH:
                // The enable-Bluetooth request reports back under this request code.
                this.bluetoothEnabledRequest = false;

                // After enabling, the device check is posted 1500 ms later and runs only if
                // bluetoothChecking is false when it fires.
                if (resultCode == RESULT_OK)
                {
                    // bluetooth is already enabled
                    Logger.d(CLASSNAME, "onActivityResult", "bluetooth enabled.");

                    // check bluetooth device configuration
                    uiHandler.postDelayed(() -> {
                        if (!bluetoothChecking)
                        {
                            this.checkBluetoothDeviceSetting();
                        }
                    }, 1500);
                }
                else
                {
                    // Refusal sets bluetoothEnabledDenied, which stops onResume from retrying
                    // setup, then closes the screen after CLOSE_ACTIVITY_TIMEOUT.
                    Logger.e(CLASSNAME, "onActivityResult", "bluetooth enabled is denied.");

                    this.bluetoothEnabledDenied = true;
                    uiHandler.postDelayed(this::finish, CLOSE_ACTIVITY_TIMEOUT);
                }
                break;

            case REQ_CODE_ENABLE_LOCATION_PROVIDER:
                // The location settings screen reports no result, so the provider state is read
                // again here.
                this.bluetoothEnabledRequest = false;

                // An enabled provider needs no action here: onResume then finds no open request
                // and calls setupBluetooth again, which now passes the location check.
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // Either the GPS or the network provider counts as enabled, the same test as in
                // checkLocationEnabled.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    Logger.e(CLASSNAME, "onActivityResult", "location provider is not enabled.");

                    this.bluetoothEnabledDenied = true;
                    // With both providers still off the screen closes after the timeout, and the
                    // denied flag keeps onResume from reopening the location screen meanwhile.
                    uiHandler.postDelayed(this::finish, CLOSE_ACTIVITY_TIMEOUT);
                }
                break;
        }
    }

    /**
     * Back never finishes directly; closeActivity decides whether to prompt, to finish, or to stay
     * while a save is running.
     */
    @Override
    public void onBackPressed()
    {
        this.closeActivity(true, CLOSE_ACTIVITY_NORMALLY);

        // do not call super.onBackPressed() to prevent close current activity
    }

    /**
     * Binds views and wires taps. The blood pressure, temperature and SpO2 panels clear their
     * reading only when it is complete, the RR panel clears unconditionally, the cancel button
     * asks to discard, and the save button confirms before saveData.
     */
    private void initViews()
    {
        // history
        ConstraintLayout historyPanel = findViewById(R.id.health_info2_history_panel);
        historyPanel.setOnClickListener(view -> showHealthInfo2HistoryActivity());

        // blood pressure
        this.bpBtStatusImageView = findViewById(R.id.health_info2_blood_pressure_status_imageview);
        this.bpSysValueTextView = findViewById(R.id.health_info2_blood_pressure_sys_value_textview);
        this.bpDiaValueTextView = findViewById(R.id.health_info2_blood_pressure_dia_value_textview);
        this.bpPulseValueTextView = findViewById(R.id.health_info2_blood_pressure_pulse_value_textview);
        this.bpMeasurePanel = findViewById(R.id.health_info2_blood_pressure_measure_panel);
        // Panel taps are how a finished reading is discarded so that type can be measured again.
        this.bpMeasurePanel.setOnClickListener(view -> {
            this.clearBloodPressureMeasurementData();
        });

        // body temperature
        this.tempBtStatusImageView = findViewById(R.id.health_info2_body_temperature_status_imageview);
        this.tempValueTextView = findViewById(R.id.health_info2_body_temperature_temp_value_textview);
        this.tempMeasurePanel = findViewById(R.id.health_info2_body_temperature_measure_panel);
        this.tempMeasurePanel.setOnClickListener(view -> {
            this.clearTempMeasurementData();
        });

        // sPO2
        this.spo2BtStatusImageView = findViewById(R.id.health_info2_spo2_status_imageview);
        this.spo2ValueTextView = findViewById(R.id.health_info2_spo2_value_textview);
        this.spo2MeasurePanel = findViewById(R.id.health_info2_spo2_measure_panel);
        this.spo2MeasurePanel.setOnClickListener(view -> {
            this.clearSpO2MeasurementData();
        });

        // rr
        this.rrStatusImageView = findViewById(R.id.health_info2_rr_status_imageview);
        this.rrValueTextView = findViewById(R.id.health_info2_rr_value_textview);
        this.rrMeasurePanel = findViewById(R.id.health_info2_rr_measure_panel);
        this.rrMeasurePanel.setOnClickListener(view -> {
            this.clearRRData();
        });

        // Cancel passes the cancel-button option, which asks whether to discard rather than
        // offering to save.
        Button cancelButton = findViewById(R.id.health_info2_cancel_button);
        cancelButton.setOnClickListener(view -> {
            this.closeActivity(true, CLOSE_ACTIVITY_BY_CANCEL_BUTTON);
        });

        // Save does nothing unless checkDataBeforeSave finds a configured device with a completed
        // reading; otherwise a Save/Cancel confirmation comes before saveData.
        this.saveButton = findViewById(R.id.health_info2_save_button);
        this.saveButton.setOnClickListener(view -> {
            if (this.checkDataBeforeSave())
            {
                DsmnResourcesUtility.displayOkCancelDialogWithCustomCaptions(this,
                        getString(R.string.message_confirm_save_data),
                        getString(R.string.caption_save),
                        getString(R.string.caption_cancel),
                        new DsmnResourceOkCancelDialogListener()
                        {
                            @Override
                            public void onOkCancelDialogOkClicked(AlertDialog dialog)
                            {
                                dialog.dismiss();

                                // save the data
                                saveData();
                            }

                            @Override
                            public void onOkCancelDialogCancelClicked(AlertDialog dialog)
                            {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    /**
     * Loads the server record for the phone's country code and timezone offset, then the current
     * user, then fills apiRequestHeader. A DsmnException is only logged, and any field not yet
     * assigned keeps its earlier value, so server or user may stay null. dbGetting prevents
     * overlapping loads.
     */
    private void getDbData()
    {
        if (!dbGetting)
        {
            dbGetting = true;

            // Country info supplies the country code and timezone offset used to pick the server
            // record.
            DsmnCountryInfo dsmnCountryInfo = DsmnCountryInfo.create(this);

            try
            {
                // get server from database
                this.server = DsmnDbDataAccess.getServer(this, dsmnCountryInfo.getCountryCode(), dsmnCountryInfo.getTimezoneOffset());
                // get current user from database
                this.user = DsmnDbDataAccess.getUser(this);

                // create the api request header object
                apiRequestHeader.setAppVersion("3.1.10");
                // The same ext user id serves as both token and ext user id in the header.
                apiRequestHeader.setToken(this.user.getCurrentExtUserId());
                apiRequestHeader.setExtUserId(this.user.getCurrentExtUserId());
                apiRequestHeader.setExtUserType(this.user.getUserDetail().getCurrentUserTokenType());

                this.dbGetting = false;
            }
            catch (DsmnException e)
            {
                // database error
                this.dbGetting = false;
                Logger.e(CLASSNAME, "getDbData", "database error.", e);
            }
        }
    }

    /**
     * Decides how to leave the screen. While dataSaving is true nothing happens. When saveData is
     * true (as at every call site here) and checkDataBeforeSave finds pending readings, a dialog
     * appears: the normal option offers Save, whose success callback later finishes, or Cancel,
     * which discards and finishes; the cancel-button option finishes on Yes and stays on No. With
     * nothing pending it finishes at once.
     */
    private void closeActivity(boolean saveData, int closeOption)
    {
        // check if the data is saving
        if (!this.dataSaving)
        {
            if (saveData)
            {
                // save data before close this activity

                // check the data
                if (this.checkDataBeforeSave())
                {
                    Logger.d(CLASSNAME, "closeActivity", "prevent closing.");

                    if (closeOption == CLOSE_ACTIVITY_NORMALLY)
                    {
                        DsmnResourcesUtility.displayOkCancelDialogWithCustomCaptions(this,
                                getString(R.string.message_confirm_save_data),
                                getString(R.string.caption_save),
                                getString(R.string.caption_cancel),
                                new DsmnResourceOkCancelDialogListener()
                                {
                                    @Override
                                    public void onOkCancelDialogOkClicked(AlertDialog dialog)
                                    {
                                        dialog.dismiss();

                                        // save the data before close the activity
                                        saveData();
                                    }

                                    @Override
                                    public void onOkCancelDialogCancelClicked(AlertDialog dialog)
                                    {
                                        dialog.dismiss();

                                        // ignore the data and close the activity
                                        Logger.w(CLASSNAME, "closeActivity", "user cancel save the data.");

                                        // close this activity
                                        finish();
                                    }
                                }
                        );
                    }
                    else
                    {
                        DsmnResourcesUtility.displayOkCancelDialogWithCustomCaptions(this,
                                getString(R.string.message_cancel_this_data),
                                getString(R.string.caption_yes),
                                getString(R.string.caption_no),
                                new DsmnResourceOkCancelDialogListener()
                                {
                                    @Override
                                    public void onOkCancelDialogOkClicked(AlertDialog dialog)
                                    {
                                        dialog.dismiss();

                                        // ignore the data and close the activity
                                        finish();
                                    }

                                    @Override
                                    public void onOkCancelDialogCancelClicked(AlertDialog dialog)
                                    {
                                        dialog.dismiss();

                                        // keep the data and stay on this activity
                                        Logger.w(CLASSNAME, "closeActivity", "user cancel save the data.");
                                    }
                                }
                        );
                    }
                }
                else
                {
                    Logger.d(CLASSNAME, "closeActivity", "allow closing.");

                    // close this activity
                    finish();
                }
            }
            else
            {
                Logger.d(CLASSNAME, "closeActivity", "allow closing.");

                // close this activity
                finish();
            }
        }
        else
        {
            Logger.d(CLASSNAME, "closeActivity", "data is saving, prevent closing.");
        }
    }

    /**
     * Decides the save button's background. True when at least one type holds a completed reading
     * with positive values: blood pressure needs systolic, diastolic and pulse, temperature needs
     * the temperature, SpO2 needs SpO2 and PI. Unlike checkDataBeforeSave it ignores device
     * configuration. Example: a completed temperature of 36.5 alone gives true even with blood
     * pressure empty.
     */
    private boolean canSaveData()
    {
        boolean result = true;

        if (bpMeasurementData.getSystolic() > 0 && bpMeasurementData.getDiastolic() > 0 && bpMeasurementData.getPulse() > 0 &&
                bpMeasurementData.isCompleteReceivedData())
        {
            Logger.d(CLASSNAME, "canSaveData", "bp pressure data passed.");
        }
        else if (tempMeasurementData.getTemperature() > 0 && tempMeasurementData.isCompleteReceivedData())
        {
            Logger.d(CLASSNAME, "canSaveData", "temperature data passed.");
        }
        else if (spo2MeasurementData.getSpo2Percent() > 0 && spo2MeasurementData.getPiPercent() > 0 && spo2MeasurementData.isCompleteReceivedData())
        {
            Logger.d(CLASSNAME, "canSaveData", "spo2 data passed.");
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Tap handler for the blood pressure panel; acts only on a completed reading with all three
     * values positive. It clears the data, resets the texts and panel, recomputes the save button,
     * restarts scanning if it had stopped, and asks BluetoothHandler to receive blood pressure
     * data again.
     */
    private void clearBloodPressureMeasurementData()
    {
        if (bpMeasurementData.getSystolic() > 0 && bpMeasurementData.getDiastolic() > 0 && bpMeasurementData.getPulse() > 0 &&
                bpMeasurementData.isCompleteReceivedData())
        {
            // clear the measurement data
            bpMeasurementData.clear();

            // reset measurement ui values
            uiHandler.post(() -> {
                this.bpSysValueTextView.setText("");
                this.bpDiaValueTextView.setText("");
                this.bpPulseValueTextView.setText("");

                // The disable background marks the panel as waiting for a new reading.
                this.bpMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);

                // canSaveData runs after the clear, so the button reflects only the remaining
                // types.
                if (this.canSaveData())
                {
                    Logger.d(CLASSNAME, "clearBloodPressureMeasurementData", "can save the data.");
                    this.showSavableButton();
                }
                else
                {
                    Logger.e(CLASSNAME, "clearBloodPressureMeasurementData", "cannot save the data.");
                    this.showCannotSaveButton();
                }

                // start bluetooth scan
                if (!this.bluetoothScanning)
                {
                    this.scanBluetoothBleDevices(true);
                }
            });

            // reset device complete receive data state
            BluetoothHandler.getInstance(this.getApplicationContext()).receiveDataAgain("bloodpressure");
        }
    }

    /**
     * Tap handler for the temperature panel, with the same steps as the blood pressure clear; it
     * acts only on a completed reading with a positive temperature.
     */
    private void clearTempMeasurementData()
    {
        if (tempMeasurementData.getTemperature() > 0 && tempMeasurementData.isCompleteReceivedData())
        {
            // clear the measurement data
            tempMeasurementData.clear();

            // reset measurement ui values
            uiHandler.post(() -> {
                this.tempValueTextView.setText("");

                this.tempMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);

                if (this.canSaveData())
                {
                    Logger.d(CLASSNAME, "clearTempMeasurementData", "can save the data.");
                    this.showSavableButton();
                }
                else
                {
                    Logger.e(CLASSNAME, "clearTempMeasurementData", "cannot save the data.");
                    this.showCannotSaveButton();
                }

                // start bluetooth scan
                if (!this.bluetoothScanning)
                {
                    this.scanBluetoothBleDevices(true);
                }
            });

            // reset device complete receive data state
            BluetoothHandler.getInstance(this.getApplicationContext()).receiveDataAgain("temperature");
        }
    }

    /**
     * Tap handler for the SpO2 panel, with the same steps as the other clears; it needs a
     * completed reading with both SpO2 and PI positive.
     */
    private void clearSpO2MeasurementData()
    {
        if (spo2MeasurementData.getSpo2Percent() > 0 && spo2MeasurementData.getPiPercent() > 0 &&
                spo2MeasurementData.isCompleteReceivedData())
        {
            // clear the measurement data
            spo2MeasurementData.clear();

            // reset measurement ui values
            uiHandler.post(() -> {
                this.spo2ValueTextView.setText("");

                this.spo2MeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);

                if (this.canSaveData())
                {
                    Logger.d(CLASSNAME, "clearSpO2MeasurementData", "can save the data.");
                    this.showSavableButton();
                }
                else
                {
                    Logger.e(CLASSNAME, "clearSpO2MeasurementData", "cannot save the data.");
                    this.showCannotSaveButton();
                }

                // start bluetooth scan
                if (!this.bluetoothScanning)
                {
                    this.scanBluetoothBleDevices(true);
                }
            });

            // reset device complete receive data state
            BluetoothHandler.getInstance(this.getApplicationContext()).receiveDataAgain("spo2");
        }
    }

    /**
     * Both save-button helpers change only the background; the button stays clickable either way.
     */
    private void showSavableButton()
    {
        uiHandler.post(() -> {
            this.saveButton.setBackgroundResource(R.drawable.bg_button_save_measure);
        });
    }

    private void showCannotSaveButton()
    {
        uiHandler.post(() -> {
            this.saveButton.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
        });
    }

    /**
     * Returns true when coarse or fine location is already granted, or on releases before Android
     * 6, where runtime permissions do not apply. Otherwise it requests both after 250 ms and
     * returns false, leaving onRequestPermissionsResult to carry on. permissionRequest is set on
     * every path, telling checkBluetoothBleAvailable and onResume that this step has run.
     */
    private boolean checkRequiredPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // A request is made only when neither is granted; holding either one passes.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // request permission if user never allow or deny the permission
                Logger.w(CLASSNAME, "checkRequiredPermission", "request access required permissions.");

                this.permissionRequest = true;

                // request permission
                uiHandler.postDelayed(() -> ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQ_CODE_ACCESS_COARSE_LOCATION), 250);

                return false;
            }
            else
            {
                // permission is already available
                this.permissionRequest = true;
                return true;
            }
        }
        else
        {
            // permission is already available
            this.permissionRequest = true;
            return true;
        }
    }

    /**
     * First step of the chain. It marks the chain as started and, on devices without BLE, finishes
     * the activity through a dialog. Otherwise it runs the permission step if that has not run, or
     * goes on to setupBluetooth if it ran and was not refused. When a refusal is on record nothing
     * further happens here.
     */
    private void checkBluetoothBleAvailable()
    {
        this.bluetoothChecking = true;

        // check if this Android device support for bluetooth low energy
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            // the Android OS device does not support bluetooth low energy
            Logger.e(CLASSNAME, "checkBluetoothBleAvailable", "this device does not support Bluetooth low energy.");

            // display alert message dialog
            DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_bluetooth_ble_not_support), dialog -> {
                dialog.dismiss();
                finish();
            });
        }
        else if (!this.permissionRequest)
        {
            // check require permission
            if (this.checkRequiredPermission())
            {
                // all required permissions are available
                setupBluetooth();
            }
        }
        else if (!this.permissionDenied)
        {
            // all required permissions are available
            setupBluetooth();
        }
    }

    /**
     * Step after permissions. With no adapter the activity is finished through a dialog. A
     * disabled adapter opens the system enable screen, whose result returns in onActivityResult.
     * An enabled adapter moves on to the location check.
     */
    private void setupBluetooth()
    {
        // get bluetooth adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null)
        {
            if (bluetoothAdapter.isEnabled())
            {
                // the bluetooth status is enabled

                Logger.d(CLASSNAME, "setupBluetooth", "check bluetooth device configuration data.");

                // check if a location provider is enabled
                this.checkLocationEnabled();
            }
            else
            {
                // request user to enable the bluetooth
                Logger.d(CLASSNAME, "setupBluetooth", "request enable bluetooth.");
                this.enableBluetooth();
            }
        }
        else
        {
            // display alert message dialog
            DsmnResourcesUtility.displayAlertMessageDialog(this, getString(R.string.message_bluetooth_ble_not_support), dialog -> {
                dialog.dismiss();
                finish();
            });
        }
    }

    /**
     * The location settings screen opens only when both providers are off; otherwise the chain
     * goes on to read device settings and scan.
     */
    private void checkLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            this.enableLocation();
        }
        else
        {
            Logger.d(CLASSNAME, "checkLocationEnabled", "request enable bluetooth.");

            this.checkBluetoothDeviceSetting();
        }
    }

    /**
     * The location screen is opened with its own request code, so its result is handled in that
     * branch of onActivityResult.
     */
    private void enableLocation()
    {
        // The flag keeps onResume from calling setupBluetooth, and so from reopening this screen,
        // while the settings screen is showing; onActivityResult clears it on return.
        this.bluetoothEnabledRequest = true;

        // request user enable location option
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQ_CODE_ENABLE_LOCATION_PROVIDER);
    }

    /**
     * Rereads the name, MAC address and manufacturer of each device from the bluetooth_settings
     * preferences, so changes made in the settings screen apply at the next device check. The type
     * strings set here match those the receivers in this class switch on.
     */
    private void getSharedPreferencesValues()
    {
        // device: blood pressure
        this.bpDevice.setDeviceName(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "bp_device_name"));
        this.bpDevice.setDeviceMacAddress(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "bp_device_mac_address"));
        this.bpDevice.setDeviceManufacturer(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "bp_device_manufacturer"));
        this.bpDevice.setDeviceType("bloodpressure");

        // device: temperature
        this.tempDevice.setDeviceName(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "temp_device_name"));
        this.tempDevice.setDeviceMacAddress(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "temp_device_mac_address"));
        this.tempDevice.setDeviceManufacturer(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "temp_device_manufacturer"));
        this.tempDevice.setDeviceType("temperature");

        // device: sPO2
        this.spo2Device.setDeviceName(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "spo2_device_name"));
        this.spo2Device.setDeviceMacAddress(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "spo2_device_mac_address"));
        this.spo2Device.setDeviceManufacturer(SharedPreferencesUtils.readString(this.getApplicationContext(), "bluetooth_settings", "spo2_device_manufacturer"));
        this.spo2Device.setDeviceType("spo2");

        // cross-page values
        this.neverShowBluetoothDeviceConfigWarning = SharedPreferencesUtils.readInt(this.getApplicationContext(), "bluetooth_settings", "never_show_bluetooth_device_config_warning");

        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-name: %s", this.bpDevice.getDeviceName()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-mac-address: %s", this.bpDevice.getDeviceMacAddress()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-manufacturer: %s", this.bpDevice.getDeviceManufacturer()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-name: %s", this.tempDevice.getDeviceName()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-mac-address: %s", this.tempDevice.getDeviceMacAddress()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-manufacturer: %s", this.tempDevice.getDeviceManufacturer()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-name: %s", this.spo2Device.getDeviceName()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-mac-address: %s", this.spo2Device.getDeviceMacAddress()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-manufacturer: %s", this.spo2Device.getDeviceManufacturer()));
        Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format(Locale.US, "never-show-bluetooth-device-config-waring: %d", this.neverShowBluetoothDeviceConfigWarning));
    }

    /**
     * Final setup step, also reached from the delayed check in onActivityResult. With no device
     * configured, all three types are reset to gray and their data cleared, a warning appears
     * unless the user opted out, and no scan starts. Otherwise each type is shown as configured or
     * reset one by one, and scanning starts. bluetoothChecking is cleared on every path, after
     * dismissal when the warning shows.
     */
    private void checkBluetoothDeviceSetting()
    {
        this.bluetoothChecking = true;

        // get default bluetooth devices from SharedPreferences
        this.getSharedPreferencesValues();

        if (this.bpDevice.getDeviceMacAddress().isEmpty() && this.tempDevice.getDeviceMacAddress().isEmpty() &&
                this.spo2Device.getDeviceMacAddress().isEmpty())
        {
            // Each type is reset the same way: gray icon, cleared data, and a posted reset of its
            // panel and texts.
            this.showBloodPressureBluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
            this.bpMeasurementData.clear();
            uiHandler.post(() -> {
                this.bpMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                this.bpSysValueTextView.setText("");
                this.bpDiaValueTextView.setText("");
                this.bpPulseValueTextView.setText("");
            });

            this.showTempBluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
            this.tempMeasurementData.clear();
            uiHandler.post(() -> {
                this.tempMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                this.tempValueTextView.setText("");
            });

            this.showSpO2BluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
            this.spo2MeasurementData.clear();
            uiHandler.post(() -> {
                this.spo2MeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                this.spo2ValueTextView.setText("");
            });

            // Zero means the warning has not been turned off.
            if (this.neverShowBluetoothDeviceConfigWarning == 0)
            {
                // display alert message dialog
                DsmnResourcesUtility.displayAlertMessageDialogWithCheckbox(this,
                        getString(R.string.message_no_bluetooth_device_configured),
                        getString(R.string.caption_never_show_message_again),
                        new DsmnResourceAlertDialogWithCheckboxListener()
                        {
                            @Override
                            public void onAlertDialogOkClickedWithCheckboxSelected(AlertDialog dialog)
                            {
                                dialog.dismiss();

                                // Ticking the checkbox stores 1, so later visits skip the warning.
                                SharedPreferencesUtils.writeInt(getApplicationContext(),
                                        "bluetooth_settings", "never_show_bluetooth_device_config_warning", 1);

                                bluetoothChecking = false;
                            }

                            @Override
                            public void onAlertDialogOkClicked(AlertDialog dialog)
                            {
                                dialog.dismiss();

                                bluetoothChecking = false;
                            }
                        }
                );
            }
            else
            {
                this.bluetoothChecking = false;
            }
        }
        else
        {
            // Cleared before scanning, so the next onResume starts the chain afresh instead of
            // carrying it on.
            this.bluetoothChecking = false;

            // A type without a MAC address loses any earlier reading, and its panel and texts are
            // reset.
            if (!this.bpDevice.getDeviceMacAddress().isEmpty())
            {
                this.showBloodPressureBluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
            }
            else
            {
                this.showBloodPressureBluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
                this.bpMeasurementData.clear();
                uiHandler.post(() -> {
                    this.bpMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                    this.bpSysValueTextView.setText("");
                    this.bpDiaValueTextView.setText("");
                    this.bpPulseValueTextView.setText("");
                });
            }

            if (!this.tempDevice.getDeviceMacAddress().isEmpty())
            {
                this.showTempBluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
            }
            else
            {
                this.showTempBluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
                this.tempMeasurementData.clear();
                uiHandler.post(() -> {
                    this.tempMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                    this.tempValueTextView.setText("");
                });
            }

            if (!this.spo2Device.getDeviceMacAddress().isEmpty())
            {
                this.showSpO2BluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
            }
            else
            {
                this.showSpO2BluetoothStatus(BLUETOOTH_STATUS_NO_CONFIGURATION);
                this.spo2MeasurementData.clear();
                uiHandler.post(() -> {
                    this.spo2MeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                    this.spo2ValueTextView.setText("");
                });
            }

            // start scan bluetooth low energy devices
            this.scanBluetoothBleDevices(true);
        }
    }

    /**
     * The three status helpers differ only in the image they update; status values outside the
     * three constants show the gray icon.
     */
    private void showBloodPressureBluetoothStatus(int status)
    {
        switch (status)
        {
            case BLUETOOTH_STATUS_HAS_CONFIGURATION:
                uiHandler.post(() -> this.bpBtStatusImageView.setImageResource(R.drawable.ic_bluetooth_blue_24dp));
                break;

            case BLUETOOTH_STATUS_CONNECTED:
                uiHandler.post(() -> this.bpBtStatusImageView.setImageResource(R.drawable.ic_bluetooth_connected_blue_24dp));
                break;

            case BLUETOOTH_STATUS_NO_CONFIGURATION:
            default:
                uiHandler.post(() -> this.bpBtStatusImageView.setImageResource(R.drawable.ic_bluetooth_gray_24dp));
                break;
        }
    }

    private void showTempBluetoothStatus(int status)
    {
        switch (status)
        {
            case BLUETOOTH_STATUS_HAS_CONFIGURATION:
                uiHandler.post(() -> this.tempBtStatusImageView.setImageResource(R.drawable.ic_bluetooth_blue_24dp));
                break;

            case BLUETOOTH_STATUS_CONNECTED:
                uiHandler.post(() -> this.tempBtStatusImageView.setImageResource(R.drawable.ic_bluetooth_connected_blue_24dp));
                break;

            case BLUETOOTH_STATUS_NO_CONFIGURATION:
            default:
                uiHandler.post(() -> this.tempBtStatusImageView.setImageResource((R.drawable.ic_bluetooth_gray_24dp)));
                break;
        }
    }

    private void showSpO2BluetoothStatus(int status)
    {
        switch (status)
        {
            case BLUETOOTH_STATUS_HAS_CONFIGURATION:
                uiHandler.post(() -> this.spo2BtStatusImageView.setImageResource(R.drawable.ic_bluetooth_blue_24dp));
                break;

            case BLUETOOTH_STATUS_CONNECTED:
                uiHandler.post(() -> this.spo2BtStatusImageView.setImageResource(R.drawable.ic_bluetooth_connected_blue_24dp));
                break;

            case BLUETOOTH_STATUS_NO_CONFIGURATION:
            default:
                uiHandler.post(() -> this.spo2BtStatusImageView.setImageResource(R.drawable.ic_bluetooth_gray_24dp));
                break;
        }
    }

    /**
     * Opens the settings screen for the same elder; when the chain later reaches
     * checkBluetoothDeviceSetting, the saved device settings are read again.
     */
    private void showElderBluetoothSettingsActivity()
    {
        Intent intent = new Intent(this, DsmnElderBluetoothSettingsActivity.class);
        intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, this.elderUserId);
        startActivity(intent);
    }

    /**
     * The enable screen's result arrives in onActivityResult under REQ_CODE_ENABLE_BLUETOOTH; the
     * flag pauses the setup calls from onResume meanwhile.
     */
    private void enableBluetooth()
    {
        this.bluetoothEnabledRequest = true;

        // request user enable bluetooth
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQ_CODE_ENABLE_BLUETOOTH);
    }

    /**
     * Starts or stops scanning together with the three receivers. Starting registers the
     * receivers, not exported to other apps, then passes only devices with a MAC address to
     * BluetoothHandler.startScan; a start while scanning does nothing. Stopping calls stopScan and
     * unregisters separately, each guarded by its flag, so a repeated stop, such as onStop after
     * the connection receiver already stopped, does nothing more.
     */
    private void scanBluetoothBleDevices(Boolean startScan)
    {
        if (startScan)
        {
            if (!this.bluetoothScanning)
            {
                // initialize bluetooth handler
                BluetoothHandler.getInstance(this.getApplicationContext());

                // register receiver to receive connection status and data
                ContextCompat.registerReceiver(this, deviceConnectionReceiver,
                        new IntentFilter("com.gartenex.dinsowmini.bluetooth.handler.device.connection"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
                // Receivers are registered before startScan, so broadcasts sent as soon as a
                // device connects have a listener.
                ContextCompat.registerReceiver(this, measurementDataReceiver,
                        new IntentFilter("com.gartenex.dinsowmini.bluetooth.handler.device.measurement"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, deviceCompleteReceiveDataReceiver,
                        new IntentFilter("com.gartenex.dinsowmini.bluetooth.handler.device.data.complete"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
                this.receiverRegistered = true;

                // create device list for scan
                List<BluetoothBleDevice> deviceList = new ArrayList<>();
                // Only configured devices are scanned for; with blood pressure and SpO2 MACs set
                // and temperature empty, the list has two entries.
                if (!this.bpDevice.getDeviceMacAddress().isEmpty())
                {
                    deviceList.add(this.bpDevice);
                }
                if (!this.tempDevice.getDeviceMacAddress().isEmpty())
                {
                    deviceList.add(this.tempDevice);
                }
                if (!this.spo2Device.getDeviceMacAddress().isEmpty())
                {
                    deviceList.add(this.spo2Device);
                }

                // start bluetooth scanning
                BluetoothHandler.getInstance(this.getApplicationContext()).startScan(deviceList, new Hashtable<>());
                this.bluetoothScanning = true;
            }
        }
        else
        {
            if (this.bluetoothScanning)
            {
                // stop bluetooth scanning
                BluetoothHandler.getInstance(this.getApplicationContext()).stopScan();
                this.bluetoothScanning = false;
            }

            if (this.receiverRegistered)
            {
                // unregister receiver
                unregisterReceiver(deviceConnectionReceiver);
                unregisterReceiver(measurementDataReceiver);
                unregisterReceiver(deviceCompleteReceiveDataReceiver);
                this.receiverRegistered = false;
            }
        }
    }

    /**
     * True when at least one device is configured and at least one configured device has a
     * completed reading. Example: blood pressure and SpO2 configured, only blood pressure complete
     * gives expected 2 and received 1, so true; nothing configured gives 0 and 0, so false. It
     * decides whether saving is offered and whether leaving prompts; value checks come later in
     * saveData.
     */
    private boolean checkDataBeforeSave()
    {
        boolean result = false;

        int expectDeviceNumber = 0;
        int receivedDataCount = 0;

        if (!this.bpDevice.getDeviceMacAddress().isEmpty())
        {
            expectDeviceNumber++;

            if (this.bpMeasurementData.isCompleteReceivedData())
            {
                receivedDataCount++;
            }
        }
        if (!this.tempDevice.getDeviceMacAddress().isEmpty())
        {
            expectDeviceNumber++;

            if (this.tempMeasurementData.isCompleteReceivedData())
            {
                receivedDataCount++;
            }
        }
        if (!this.spo2Device.getDeviceMacAddress().isEmpty())
        {
            expectDeviceNumber++;

            if (this.spo2MeasurementData.isCompleteReceivedData())
            {
                receivedDataCount++;
            }
        }

        if (expectDeviceNumber > 0 && receivedDataCount > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Sends one add-measurement request for the elder. dataSaving blocks a second request and
     * keeps closeActivity from closing until a callback or the catch block clears it. Each device
     * section is added only when that device is configured and its values are positive, so a
     * partial session sends only the types that delivered. Success finishes the activity 100 ms
     * later; failure restores the caption and shows an error dialog.
     */
    private void saveData()
    {
        if (!this.dataSaving)
        {
            this.dataSaving = true;

            // set caption of button to "SAVING"
            uiHandler.post(() -> this.saveButton.setText(R.string.caption_saving));

            // Any exception while building the request, for example a NullPointerException when
            // getDbData left user or server null, lands in the catch below with a database error
            // message.
            try
            {
                // The request context carries the add-measurement service code, the user's ext id
                // and token type, and the service server address.
                DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_MEASUREMENT_ADD_ELDER_MEASUREMENT,
                        "3.1.10", this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(),
                        this.server.getServiceServer());

                // get current datetime
                Date currentDatetime = new Date();

                // create service request object
                DsmnAddElderMeasurementReq req = new DsmnAddElderMeasurementReq();
                // The overall measured time is the moment of saving in ISO 8601 form; each device
                // section carries its own reading time.
                req.setMeasuredDt(DsmnUtility.formatDateAsISO8601(currentDatetime));
                req.setUserId(this.user.getUserId());
                req.setUserAppVersion("3.1.10");

                // Blood pressure is sent only with all three values positive; the completion flag
                // is not checked here.
                if (!this.bpDevice.getDeviceMacAddress().isEmpty() && bpMeasurementData.getSystolic() > 0 &&
                        bpMeasurementData.getDiastolic() > 0 && bpMeasurementData.getPulse() > 0)
                {
                    req.setBpDeviceName(bpDevice.getDeviceName());
                    req.setBpDeviceMacAddress(bpDevice.getDeviceMacAddress());
                    req.setBpMeasuredDt(DsmnUtility.formatDateAsISO8601(bpMeasurementData.getMeasuredDt()));
                    req.setSystolic(bpMeasurementData.getSystolic());
                    req.setDiastolic(bpMeasurementData.getDiastolic());
                    req.setPulse(bpMeasurementData.getPulse());
                    req.setBpExtraInfo(bpMeasurementData.getExtraInfo());
                }

                // Temperature is sent with the unit stored with the reading, which both
                // temperature paths in this class set to "c".
                if (!this.tempDevice.getDeviceMacAddress().isEmpty() && tempMeasurementData.getTemperature() > 0)
                {
                    req.setTempDeviceName(tempDevice.getDeviceName());
                    req.setTempDeviceMacAddress(tempDevice.getDeviceMacAddress());
                    req.setTempMeasuredDt(DsmnUtility.formatDateAsISO8601(tempMeasurementData.getMeasuredDt()));
                    req.setTemperature(tempMeasurementData.getTemperature());
                    req.setTempUnit(tempMeasurementData.getTemperatureUnit());
                }

                // SpO2 here also requires a positive pulse rate, which canSaveData does not check.
                if (!this.spo2Device.getDeviceMacAddress().isEmpty() && spo2MeasurementData.getSpo2Percent() > 0 &&
                        spo2MeasurementData.getBpmPR() > 0 && spo2MeasurementData.getPiPercent() > 0)
                {
                    req.setSpo2DeviceName(spo2Device.getDeviceName());
                    req.setSpo2DeviceMacAddress(spo2Device.getDeviceMacAddress());
                    req.setSpo2MeasuredDt(DsmnUtility.formatDateAsISO8601(spo2MeasurementData.getMeasuredDt()));
                    req.setSpo2Percent(spo2MeasurementData.getSpo2Percent());
                    req.setSpo2BpmPR(spo2MeasurementData.getBpmPR());
                    req.setSpo2PiPercent(spo2MeasurementData.getPiPercent());
                }

                // Respiration rate is sent unconditionally; with none received it goes out as 0
                // with an empty time.
                req.setRr(this.rr);
                req.setRrMeasuredDt(this.rrMeasuredDt);

                // call the add elder's measurement service
                DsmnMeasurementServiceV2.addElderMeasurement(request, (serviceRequestId, errorCode, errorDescription, errorSource, errorTraceId, httpStatusCode, serviceError) -> {
                    Logger.e(CLASSNAME, "saveData", "error-code="+errorCode);
                    Logger.e(CLASSNAME, "saveData", "error-desc="+errorDescription);
                    Logger.e(CLASSNAME, "saveData", "error-source="+errorSource);
                    Logger.e(CLASSNAME, "saveData", "error-trace="+errorTraceId);
                    Logger.e(CLASSNAME, "saveData", "http-status-code="+httpStatusCode);
                    Logger.e(CLASSNAME, "saveData", "server-error="+DsmnUtility.createServiceErrorLog(serviceError));

                    // set caption of the button to "SAVE"
                    uiHandler.post(() -> this.saveButton.setText(R.string.caption_save));

                    // The dialog text is looked up from the error code, and the raw service error
                    // is passed along with it.
                    DsmnResourcesUtility.displayErrorMessageDialog(this,
                            DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serviceError);

                    // Cleared only after the dialog is shown, so the user can save again once it
                    // is dismissed.
                    this.dataSaving = false;
                }, (serviceRequestId, res) -> {
                    Logger.d(CLASSNAME, "saveData", "elder's measurement added, measured-id: " + res.getMeasuredId());

                    // set caption of the button to "SAVE"
                    uiHandler.post(() -> this.saveButton.setText(R.string.caption_save));

                    // close activity
                    uiHandler.postDelayed(this::finish, 100);

                    this.dataSaving = false;
                }, this.elderUserId, req);
            }
            catch (Exception e)
            {
                Logger.e(CLASSNAME, "saveData", "get data from database fail.", e);

                // set caption of the button to "SAVE"
                uiHandler.post(() -> this.saveButton.setText(R.string.caption_save));

                DsmnResourcesUtility.displayErrorMessageDialog(this,
                        getString(R.string.error_database_operation_fail), null);

                this.dataSaving = false;
            }
        }
    }

    /**
     * Opens the history screen for this elder.
     */
    private void showHealthInfo2HistoryActivity()
    {
        Intent intent = new Intent(this, DsmnElderHealthInfo2HistoryActivity.class);
        intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, this.elderUserId);
        startActivity(intent);
    }

    /*
     *  Bluetooth Device Connection Handler
     */
    private final BroadcastReceiver deviceConnectionReceiver = new BroadcastReceiver()
    {
        // Handles connection broadcasts carrying a device type and a status; intents missing
        // either extra are ignored. The type selects which icon shows connected or just
        // configured. Afterwards it compares configured devices with completed ones, and when
        // every configured device is complete and a scan runs, it stops scanning one second later.
        // Example: temperature and SpO2 configured and both complete give 2 == 2, so the scan
        // stops.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String bluetoothDeviceType = "";
            int connectionStatus = 0;

            if (intent.hasExtra("BluetoothDeviceType") && intent.hasExtra("ConnectionStatus"))
            {
                bluetoothDeviceType = intent.getStringExtra("BluetoothDeviceType");
                // Unknown device types leave the icons unchanged but still reach the completion
                // count below.
                connectionStatus = intent.getIntExtra("ConnectionStatus", 0);

                Logger.d(CLASSNAME, "deviceConnectionReceiver", "device-type: " + bluetoothDeviceType + ", status: " + connectionStatus);

                // update ui to show device connection status (status 1 means connected)
                switch (bluetoothDeviceType)
                {
                    case "bloodpressure":
                        if (connectionStatus == BluetoothHandler.BLUETOOTH_DEVICE_CONNECTED)
                        {
                            showBloodPressureBluetoothStatus(BLUETOOTH_STATUS_CONNECTED);
                        }
                        else
                        {
                            showBloodPressureBluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
                        }
                        break;

                    case "temperature":
                        if (connectionStatus == BluetoothHandler.BLUETOOTH_DEVICE_CONNECTED)
                        {
                            showTempBluetoothStatus(BLUETOOTH_STATUS_CONNECTED);
                        }
                        else
                        {
                            showTempBluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
                        }
                        break;

                    case "spo2":
                        if (connectionStatus == BluetoothHandler.BLUETOOTH_DEVICE_CONNECTED)
                        {
                            showSpO2BluetoothStatus(BLUETOOTH_STATUS_CONNECTED);
                        }
                        else
                        {
                            showSpO2BluetoothStatus(BLUETOOTH_STATUS_HAS_CONFIGURATION);
                        }
                        break;

                    default:
                        // do nothing
                        break;
                }

                // check if all devices have complete receiving data status
                int configuredDeviceCount = 0;
                int completedDeviceCount = 0;
                // blood pressure device
                if (!bpDevice.getDeviceMacAddress().isEmpty())
                {
                    configuredDeviceCount++;
                    // check the data
                    if (bpMeasurementData.isCompleteReceivedData())
                    {
                        completedDeviceCount++;
                    }
                }
                // temperature device
                if (!tempDevice.getDeviceMacAddress().isEmpty())
                {
                    configuredDeviceCount++;
                    // check the data
                    if (tempMeasurementData.isCompleteReceivedData())
                    {
                        completedDeviceCount++;
                    }
                }
                // spo2 device
                if (!spo2Device.getDeviceMacAddress().isEmpty())
                {
                    configuredDeviceCount++;
                    // check the data
                    if (spo2MeasurementData.isCompleteReceivedData())
                    {
                        completedDeviceCount++;
                    }
                }
                // check
                if (configuredDeviceCount == completedDeviceCount && bluetoothScanning)
                {
                    Logger.d(CLASSNAME, "deviceConnectionReceiver", "stop bluetooth scanning.");

                    // stop bluetooth device scanning
                    uiHandler.postDelayed(() -> {
                        scanBluetoothBleDevices(false);
                    }, 1000);
                }
            }
        }
    };

    /**
     * Turns reading broadcasts into measurement data. Blood pressure and NC150BT temperatures
     * carry the device's own date and minute, while the other thermometer and the oximeter are
     * stamped with the phone's current time. Blood pressure and temperature are reported to
     * BluetoothHandler as soon as they are stored; SpO2 keeps updating until a no-detect sample
     * ends the series.
     */
    private final BroadcastReceiver measurementDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String measurementType = "";

            if (intent.hasExtra("MeasurementType"))
            {
                measurementType = intent.getStringExtra("MeasurementType");

                Logger.d(CLASSNAME, "measurementDataReceiver", "measurement-type: "+measurementType);

                switch (measurementType)
                {
                    case "bloodpressure":
                        A6BTMeasurement a6BTMeasurement = (A6BTMeasurement) intent.getParcelableExtra("BloodPressure");
                        // Readings flagged as having no value are ignored.
                        if (a6BTMeasurement.hasValue)
                        {
                            // The device fields are packed as yyyyMMddHHmmss with seconds fixed at
                            // 00, zero-padding short values, so month 3 and day 7 become 03 and
                            // 07. A string that fails to parse is logged and the reading dropped.
                            String measuredDtString = String.format(Locale.US, "%04d%02d%02d%02d%02d00", a6BTMeasurement.year, a6BTMeasurement.month,
                                    a6BTMeasurement.day, a6BTMeasurement.hour, a6BTMeasurement.minute);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                            try
                            {
                                Date measuredDt = simpleDateFormat.parse(measuredDtString);

                                Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "measured-dt: %s", logDateFormat.format(measuredDt)));
                                Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "sys: %d", a6BTMeasurement.systolic));
                                Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "dia: %d", a6BTMeasurement.diastolic));
                                Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "pulse: %d", a6BTMeasurement.pulse));

                                // Readings are accepted until the type is marked complete, which
                                // for blood pressure happens in deviceCompleteReceiveDataReceiver;
                                // after that they are ignored until the panel tap clears the data.
                                if (!bpMeasurementData.isCompleteReceivedData())
                                {
                                    // show result
                                    updateBloodPressureValues(measuredDt, a6BTMeasurement.systolic, a6BTMeasurement.diastolic, a6BTMeasurement.pulse);

                                    // update device data receive complete data state
                                    BluetoothHandler.getInstance(getApplicationContext()).setDeviceCompleteReceiveData(
                                            "bloodpressure", bpDevice.getDeviceMacAddress());
                                }
                            }
                            catch (ParseException e)
                            {
                                Logger.e(CLASSNAME, "measurementDataReceiver", "invalid measurement date value.");
                            }
                        }
                        break;

                    case "temperature":
                        // The two thermometer payloads are told apart by their extra name; an
                        // intent with neither is dropped.
                        if (intent.hasExtra("Thermometer"))
                        {
                            ThermometerMeasurement thermometerMeasurement = (ThermometerMeasurement) intent.getParcelableExtra("Thermometer");
                            if (thermometerMeasurement.hasValue)
                            {
                                Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "temperature: %.1f", thermometerMeasurement.temperature));

                                // This thermometer's reading is stamped with the phone's current
                                // time and stored with unit "c".
                                if (!tempMeasurementData.isCompleteReceivedData())
                                {
                                    // show result
                                    updateTemperatureValues(new Date(), thermometerMeasurement.temperature, "c");

                                    // update device data receive complete state
                                    BluetoothHandler.getInstance(getApplicationContext()).setDeviceCompleteReceiveData(
                                            "temperature", tempDevice.getDeviceMacAddress());
                                }
                            }
                        }
                        else if (intent.hasExtra("Thermometer_NC150BT"))
                        {
                            NC150BTMeasurement nc150btMeasurement = (NC150BTMeasurement) intent.getParcelableExtra("Thermometer_NC150BT");
                            if (nc150btMeasurement.isHasValue())
                            {
                                String measuredDtString = String.format(Locale.US, "%04d%02d%02d%02d%02d00", nc150btMeasurement.getYear(),
                                        nc150btMeasurement.getMonth(), nc150btMeasurement.getDay(), nc150btMeasurement.getHour(),
                                        nc150btMeasurement.getMinute());
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try
                                {
                                    Date measuredDt = simpleDateFormat.parse(measuredDtString);

                                    Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "measured-dt: %s", logDateFormat.format(measuredDt)));
                                    Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "measured temperature: %.2f", nc150btMeasurement.getMeasureTemperature()));

                                    if (!tempMeasurementData.isCompleteReceivedData())
                                    {
                                        // Rounds to one decimal: 36.76 becomes 367.6, rounds to
                                        // 368, then 36.8.
                                        float roundedMeasuredTemperature = nc150btMeasurement.getMeasureTemperature();

                                        roundedMeasuredTemperature *= 10;
                                        roundedMeasuredTemperature = Math.round(roundedMeasuredTemperature);
                                        roundedMeasuredTemperature /= 10;

                                        Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US,
                                                "formatted measured temperature: %.1f", roundedMeasuredTemperature));

                                        // show result
                                        updateTemperatureValues(measuredDt, roundedMeasuredTemperature, "c");

                                        // update device data receive complete state
                                        BluetoothHandler.getInstance(getApplicationContext()).setDeviceCompleteReceiveData(
                                                "temperature", tempDevice.getDeviceMacAddress());
                                    }
                                }
                                catch (ParseException e)
                                {
                                    Logger.e(CLASSNAME, "measurementDataReceiver", "invalid measurement date value.");
                                }
                            }
                        }
                        break;

                    case "spo2":
                        // Oximeter samples arrive as a stream, so the logic below distinguishes
                        // the first sample, later ones and the closing one.
                        OximeterMeasurement oximeterMeasurement = (OximeterMeasurement) intent.getParcelableExtra("Oximeter");
                        if (oximeterMeasurement.hasValue)
                        {
                            Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "spo2: %d", oximeterMeasurement.spo2Percent));
                            Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "bpmPR: %d", oximeterMeasurement.bpmPR));
                            Logger.d(CLASSNAME, "measurementDataReceiver", String.format(Locale.US, "PI: %f", oximeterMeasurement.piPercent));

                            if (!spo2MeasurementData.isCompleteReceivedData())
                            {
                                // Once a reading is stored, a sample with PI 0 and pulse rate 255,
                                // which the code treats as the sensor no longer detecting, ends
                                // the series: the stored values become final and the handler is
                                // told.
                                if (spo2MeasurementData.getSpo2Percent() > 0 && spo2MeasurementData.getPiPercent() > 0)
                                {
                                    // check if the sensor is no detect
                                    if (oximeterMeasurement.piPercent == 0 && oximeterMeasurement.bpmPR == 255)
                                    {
                                        // this case is the data complete receive
                                        spo2MeasurementData.setCompleteReceivedData(true);

                                        // update device data complete receive state
                                        BluetoothHandler.getInstance(getApplicationContext()).setDeviceCompleteReceiveData(
                                                "spo2", spo2Device.getDeviceMacAddress());
                                    }
                                    else
                                    {
                                        // Samples with PI 0 but another pulse rate are dropped
                                        // without ending the series; the rest pass to
                                        // updateSpO2Values, which applies its own guard.
                                        if (oximeterMeasurement.piPercent > 0)
                                        {
                                            // show result
                                            updateSpO2Values(new Date(), oximeterMeasurement.spo2Percent, oximeterMeasurement.bpmPR, oximeterMeasurement.piPercent);

                                            // the data will receive continuously until we get a device show no detect result
                                        }
                                    }
                                }
                                else
                                {
                                    // Before any reading is stored, only a sample with positive PI
                                    // and a pulse rate other than 255 starts the series, so a
                                    // no-detect sample cannot end an empty series.
                                    if (oximeterMeasurement.piPercent > 0 && oximeterMeasurement.bpmPR != 255)
                                    {
                                        // show result
                                        updateSpO2Values(new Date(), oximeterMeasurement.spo2Percent, oximeterMeasurement.bpmPR, oximeterMeasurement.piPercent);

                                        // the data will receive continuously until we get a device show no detect result
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        // do nothing
                        break;
                }
            }
        }
    };

    /**
     * Marks a type complete when BluetoothHandler reports that a device delivered its data. The
     * flag makes measurementDataReceiver ignore further readings of that type, the panel switches
     * to the measure-again background, and the save button is refreshed. An intent without
     * MeasurementType is ignored; any type other than bloodpressure or temperature is handled as
     * SpO2.
     */
    private final BroadcastReceiver deviceCompleteReceiveDataReceiver = new BroadcastReceiver()
    {
        // Method name used in this receiver's log lines.
        String funcName = "deviceCompleteReceiveDataReceiver";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String measurementType = "";
            String deviceMacAddress = "";

            if (intent.hasExtra("MeasurementType"))
            {
                measurementType = intent.getStringExtra("MeasurementType");
                // The MAC address is read only for the log line.
                deviceMacAddress = intent.getStringExtra("DeviceMacAddress");

                Logger.d(CLASSNAME, funcName, String.format("device: %s (%s) has complete receive data.", measurementType, deviceMacAddress));

                // change background image for the measurement data panel
                if (measurementType.equals("bloodpressure"))
                {
                    bpMeasurementData.setCompleteReceivedData(true);
                    uiHandler.post(() -> bpMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again));

                    if (canSaveData())
                    {
                        showSavableButton();
                    }
                    else
                    {
                        showCannotSaveButton();
                    }
                }
                else if (measurementType.equals("temperature"))
                {
                    tempMeasurementData.setCompleteReceivedData(true);
                    uiHandler.post(() -> tempMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again));

                    if (canSaveData())
                    {
                        showSavableButton();
                    }
                    else
                    {
                        showCannotSaveButton();
                    }
                }
                else
                {
                    spo2MeasurementData.setCompleteReceivedData(true);
                    uiHandler.post(() -> spo2MeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again));

                    if (canSaveData())
                    {
                        showSavableButton();
                    }
                    else
                    {
                        showCannotSaveButton();
                    }
                }
            }
        }
    };

    /**
     * Stores a blood pressure reading and posts its display, each value as a plain integer.
     */
    private void updateBloodPressureValues(Date measuredDt, int systolic, int diastolic, int pulse)
    {
        this.bpMeasurementData.setMeasuredDt(measuredDt);
        this.bpMeasurementData.setSystolic(systolic);
        this.bpMeasurementData.setDiastolic(diastolic);
        this.bpMeasurementData.setPulse(pulse);

        uiHandler.post(() -> {
            bpSysValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getSystolic()));
            bpDiaValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getDiastolic()));
            bpPulseValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getPulse()));
        });
    }

    /**
     * Stores a temperature and its unit, then shows it with one decimal place, so 37 appears as
     * 37.0.
     */
    private void updateTemperatureValues(Date measuredDt, float temperature, String temperatureUnit)
    {
        this.tempMeasurementData.setMeasuredDt(measuredDt);
        this.tempMeasurementData.setTemperature(temperature);
        this.tempMeasurementData.setTemperatureUnit(temperatureUnit);

        uiHandler.post(() -> {
            tempValueTextView.setText(String.format(Locale.US, "%.1f", tempMeasurementData.getTemperature()));
        });
    }

    /**
     * Applies the same guard as the receiver, so a sample with PI 0 or pulse rate 255 never
     * replaces the stored reading; pulse rate and PI are kept for saving but not shown.
     */
    private void updateSpO2Values(Date measuredDt, int spo2Percent, int bpmPR, float piPercent)
    {
        if (piPercent > 0 && bpmPR != 255)
        {
            this.spo2MeasurementData.setMeasuredDt(measuredDt);
            this.spo2MeasurementData.setSpo2Percent(spo2Percent);
            this.spo2MeasurementData.setBpmPR(bpmPR);
            this.spo2MeasurementData.setPiPercent(piPercent);

            uiHandler.post(() -> {
                spo2ValueTextView.setText(String.format(Locale.US, "%d", spo2MeasurementData.getSpo2Percent()));
            });
        }
    }

    /**
     * Shows measurement data restored from the saved state, with the panel and save button
     * backgrounds that match it.
     */
    private void showRestoredMeasurementData()
    {
        // Values are written only when positive, and only completed types get the measure-again
        // background; other panels keep their layout default.
        uiHandler.post(() -> {
            if (bpMeasurementData.getSystolic() > 0)
            {
                bpSysValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getSystolic()));
                bpDiaValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getDiastolic()));
                bpPulseValueTextView.setText(String.format(Locale.US, "%d", bpMeasurementData.getPulse()));
            }
            if (bpMeasurementData.isCompleteReceivedData())
            {
                bpMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
            }

            if (tempMeasurementData.getTemperature() > 0)
            {
                tempValueTextView.setText(String.format(Locale.US, "%.1f", tempMeasurementData.getTemperature()));
            }
            if (tempMeasurementData.isCompleteReceivedData())
            {
                tempMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
            }

            if (spo2MeasurementData.getSpo2Percent() > 0)
            {
                spo2ValueTextView.setText(String.format(Locale.US, "%d", spo2MeasurementData.getSpo2Percent()));
            }
            if (spo2MeasurementData.isCompleteReceivedData())
            {
                spo2MeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
            }
        });

        // Runs outside the posted block; the button helpers post their own change, which runs
        // after the text restore above.
        if (canSaveData())
        {
            showSavableButton();
        }
        else
        {
            showCannotSaveButton();
        }
    }

    /**
     * Clears the respiration rate, so saveData sends 0 and an empty time; unlike the other panels
     * it acts whether or not a value is present and starts no scan.
     */
    private void clearRRData()
    {
        this.rr = 0;
        this.rrMeasuredDt = "";

        uiHandler.post(() -> {
            this.rrValueTextView.setText("");

            this.rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
        });
    }

    /**
     * Fetches the elder's latest respiration rate once server and user are loaded. The panel is
     * dimmed during the fetch and gets the measure-again background on either outcome. An empty
     * measured time in the response clears the shown value; otherwise the returned rate is
     * displayed.
     */
    private void refreshRRData()
    {
        if (!this.rrGetting)
        {
            if (this.server != null && this.user != null)
            {
                this.rrGetting = true;

                uiHandler.post(() -> {
                    this.rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_save_measure_disable);
                });

                // get respiration rate
                ElderMeasurementRepository repository = new ElderMeasurementRepository(this);
                // Errors carry an HTTP status, a code and a message, all of which are logged.
                repository.getRespirationRateCallback(server.getServiceServer(), this.apiRequestHeader, this.elderUserId, apiError -> {
                    rrGetting = false;

                    Logger.e(CLASSNAME, "refreshRRData", String.format("http-status: %d, code: %s, message: %s", apiError.getHttpStatus(), apiError.getCode(), apiError.getMessage()));

                    uiHandler.post(() -> {
                        rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
                    });
                }, res -> {
                    rrGetting = false;

                    Logger.d(CLASSNAME, "refreshRRData", String.format("measured-dt: %s, respiration-rate: %d", res.getMeasuredDt(), res.getRespirationRate()));

                    if (!res.getMeasuredDt().isEmpty())
                    {
                        uiHandler.post(() -> {
                            rrValueTextView.setText(Integer.toString(res.getRespirationRate()));
                            rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
                        });
                    }
                    else
                    {
                        uiHandler.post(() -> {
                            rrValueTextView.setText("");
                            rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
                        });
                    }
                });
            }
        }
    }

    /*
     * Events from Android EventBus
     */
    @Subscribe
    public void onEvent(Push push)
    {
        // Factory-reset pushes close this screen only when they name the elder shown here.
        if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset pushRobotFactoryReset = (PushRobotFactoryReset) push;

            // receive factory reset, check if it is for the current elder
            if (pushRobotFactoryReset.getData().getElderUserId().equals(this.elderUserId))
            {
                this.finish();
            }
        } else if (push instanceof PushElderRespirationRateUpdated) {
            PushElderRespirationRateUpdated pushElderRRUpdated = (PushElderRespirationRateUpdated) push;

            // Respiration-rate pushes replace the stored rate and time, which saveData sends next,
            // and the panel shows the new value.
            this.rr = pushElderRRUpdated.getData().getRespirationRate();
            this.rrMeasuredDt = pushElderRRUpdated.getData().getMeasuredDt();

            uiHandler.post(() -> {
                rrValueTextView.setText(Integer.toString(pushElderRRUpdated.getData().getRespirationRate()));
                rrMeasurePanel.setBackgroundResource(R.drawable.bg_button_measure_again);
            });
        }
    }
}
