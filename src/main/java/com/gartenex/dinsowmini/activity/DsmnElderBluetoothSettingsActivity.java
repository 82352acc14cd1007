/*
 * Screen that lets the user choose which Bluetooth LE device to use for each of three types: blood
 * pressure, temperature and SpO2. The choice for each type is kept in one shared-preferences file.
 * Shortly after creation it checks for BLE support and location permission, loads the saved
 * devices into the "my devices" list and, when the adapter is on, starts a timed scan. Scan
 * results arrive as broadcasts and fill the "other devices" list. Each list is an ArrayList given
 * to its RecyclerView adapter, paired with a Hashtable keyed by MAC address for duplicate checks,
 * so the two must change together. The broadcast receiver is registered only while a scan runs.
 */
package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnMyBluetoothDeviceListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnMyBluetoothDeviceListAdapterListener;
import com.gartenex.dinsowmini.adapter.DsmnOtherBluetoothDeviceListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnOtherBluetoothDeviceListAdapterListener;
import com.gartenex.dinsowmini.bluetooth.BluetoothBleDevice;
import com.gartenex.dinsowmini.bluetooth.BluetoothHandler;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.utils.SharedPreferencesUtils;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Serves as listener for both list adapters. The positions passed to onConnectButtonClicked index
 * otherDevices, and those passed to onDisconnectButtonClicked index myDevices.
 */
public class DsmnElderBluetoothSettingsActivity extends AppCompatActivity
    implements DsmnMyBluetoothDeviceListAdapterListener, DsmnOtherBluetoothDeviceListAdapterListener {

  /**
   * Tag passed as the first argument to every Logger call in this class.
   */
  private static final String CLASSNAME = "DsmnElderBluetoothSettingsActivity";
  // request code
  private static final int REQ_CODE_ENABLE_BLUETOOTH = 22103;
  /**
   * Matched in onActivityResult and onRequestPermissionsResult; the two codes only need to differ
   * from each other and from any other request codes this activity uses.
   */
  private static final int REQ_CODE_ACCESS_COARSE_LOCATION = 22104;

  // Bundle key string
  public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

  // SharedPreferences name and keys
  public static final String SHAREDPREFERENCE_NAME = "bluetooth_settings";
  /**
   * Each device type has three keys: name, MAC address and manufacturer. A type counts as
   * configured only when its name and MAC address are both non-empty, and disconnecting writes
   * empty strings to all three keys.
   */
  public static final String SHAREDPREFERENCE_KEY_BP_DEVICE_NAME = "bp_device_name";
  public static final String SHAREDPREFERENCE_KEY_BP_DEVICE_MAC_ADDRESS = "bp_device_mac_address";
  public static final String SHAREDPREFERENCE_KEY_BP_DEVICE_MANUFACTURER = "bp_device_manufacturer";
  public static final String SHAREDPREFERENCE_KEY_TEMP_DEVICE_NAME = "temp_device_name";
  public static final String SHAREDPREFERENCE_KEY_TEMP_DEVICE_MAC_ADDRESS = "temp_device_mac_address";
  public static final String SHAREDPREFERENCE_KEY_TEMP_DEVICE_MANUFACTURER = "temp_device_manufacturer";
  public static final String SHAREDPREFERENCE_KEY_SPO2_DEVICE_NAME = "spo2_device_name";
  public static final String SHAREDPREFERENCE_KEY_SPO2_DEVICE_MAC_ADDRESS = "spo2_device_mac_address";
  public static final String SHAREDPREFERENCE_KEY_SPO2_DEVICE_MANUFACTURER = "spo2_device_manufacturer";

  public static final String SHAREDPREFERENCE_KEY_NEVER_SHOW_WARNING_BLUETOOTH_DEVICE_CONFIGURATION = "never_show_bluetooth_device_config_warning";

  /**
   * Length of one scan: 30 * 1000 = 30000 ms, after which scanRunnable stops the scan.
   */
  private static final long BLE_SCAN_PERIOD = 30 * 1000L; // in milliseconds

  /**
   * Main-looper handler. Every view change and adapter notification is posted through it, so they
   * run on the UI thread whichever thread calls the helper.
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Bound to the looper of the thread that constructs the activity. It carries only the scan
   * timeout, so removeCallbacks on this handler is enough to cancel it.
   */
  private Handler myHandler = new Handler(Looper.myLooper());
  /**
   * Timeout task of the current scan. It is null before the first scan and after an early stop
   * cancels it.
   */
  private Runnable scanRunnable;

  // variable
  private BluetoothManager bluetoothManager;
  /**
   * Taken from BluetoothManager in onCreate and used for every isEnabled check and for disable.
   */
  private BluetoothAdapter bluetoothAdapter;

  /**
   * One holder per device type, filled from preferences or from a chosen scanned device.
   * getSharedPreferencesValues adds these same objects to myDevices.
   */
  private BluetoothBleDevice bpDevice = new BluetoothBleDevice();
  private BluetoothBleDevice tempDevice = new BluetoothBleDevice();
  private BluetoothBleDevice spo2Device = new BluetoothBleDevice();
  /**
   * Backs the "my devices" adapter. The matching Hashtable maps MAC address to the same entries,
   * and the scan receiver uses it to skip devices that are already saved.
   */
  private List<BluetoothBleDevice> myDevices = new ArrayList<>();
  private Hashtable<String, BluetoothBleDevice> myDevicesHashtable = new Hashtable<>();
  /**
   * Backs the "other devices" adapter. The Hashtable keyed by MAC keeps each scanned device listed
   * once until the refresh button clears both.
   */
  private List<BluetoothBleDevice> otherDevices = new ArrayList<>();
  private Hashtable<String, BluetoothBleDevice> otherDevicesHashtable = new Hashtable<>();

  /**
   * Read from the launch extras and only logged in this class.
   */
  private String elderUserId = "";
  /**
   * Guards against starting a second scan while one runs, and against stopping a scan twice.
   */
  private boolean bluetoothScanning = false;
  /**
   * Keeps unregisterReceiver from being called on a receiver that is not registered; Android
   * throws IllegalArgumentException in that case.
   */
  private boolean receiverRegistered = false;
  /**
   * True while the scan timeout is still queued on myHandler.
   */
  private boolean scanRunnableRunning = false;

  // View
  private Switch btStatusSwitch;
  private ProgressBar myDevicesProgressBar;
  private RecyclerView myDevicesRecyclerView;
  private DsmnMyBluetoothDeviceListAdapter myDevicesListAdapter;
  private ProgressBar otherDevicesProgressBar;
  private RecyclerView otherDevicesRecyclerView;
  private DsmnOtherBluetoothDeviceListAdapter otherDevicesListAdapter;
  private ImageView otherDevicesRefreshImageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bluetooth_settings);

    // insert toolbar in the activity
    Toolbar mToolbar = (Toolbar) findViewById(R.id.bluetooth_settings_toolbar);
    if (mToolbar != null) {
      setSupportActionBar(mToolbar);
    }

    // this will add back button on the toolbar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();

    // The launching intent must carry extras, because getString is called on them directly.
    Bundle extras = getIntent().getExtras();
    elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID);
    Logger.d(CLASSNAME, "onCreate", String.format("elder-user-id: %s", elderUserId));

    // initViews assigns the view fields, so it has to run before the RecyclerViews below are
    // configured.
    initViews();

    RecyclerViewLinearLayoutManager myDevicesLayoutManager = new RecyclerViewLinearLayoutManager(this);
    myDevicesRecyclerView.setLayoutManager(myDevicesLayoutManager);
    myDevicesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter is given myDevices itself. Later changes are made on that list and followed by
    // notifyDataSetChanged instead of handing new data to the adapter.
    myDevicesListAdapter = new DsmnMyBluetoothDeviceListAdapter(this, myDevices, this);
    myDevicesRecyclerView.setAdapter(myDevicesListAdapter);

    RecyclerViewLinearLayoutManager otherDevicesLayoutManager = new RecyclerViewLinearLayoutManager(this);
    otherDevicesRecyclerView.setLayoutManager(otherDevicesLayoutManager);
    otherDevicesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    otherDevicesListAdapter = new DsmnOtherBluetoothDeviceListAdapter(this, otherDevices, this);
    otherDevicesRecyclerView.setAdapter(otherDevicesListAdapter);

    // The BLE and permission checks run 500 ms later on the main thread. The status update, saved
    // devices and first scan all follow from that call.
    uiHandler.postDelayed(() -> checkBluetoothBleAvailable(), 500);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button and goes through closeActivity.
    if (item.getItemId() == android.R.id.home) {
      // if this is clicked, activity will pop from backstack and finish current
      // activity and go back to previous activity
      onBackPressed();
      return true;
    } else
      return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Leaving the screen stops any running scan. bluetoothFlag false means the refresh icon is
    // shown again if the adapter is still on.
    scanBluetoothBleDevices(false, false);

    // The scan stop above already clears receiverRegistered when a scan was running. This check
    // handles a receiver still flagged as registered after that call.
    if (receiverRegistered) {
      unregisterReceiver(scanDeviceDataReceiver);
      receiverRegistered = false;
    }
  }

  /* This function is invoked when the user responds to our prompting to grant some permissions. */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the coarse-location request is handled. On grant it runs the same two steps as the
    // success path of checkBluetoothBleAvailable.
    switch (requestCode) {
      case REQ_CODE_ACCESS_COARSE_LOCATION: {
        // An empty result array means the request was interrupted. Either that or a denial closes
        // the screen.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          updateBluetoothStatus();
          getSharedPreferencesValues();
        } else {
          // On denial or an empty result, a long toast is shown and the screen finishes 2000 ms
          // later, leaving the message visible as it closes.
          Toast.makeText(this, R.string.error_required_permissions_no_allowed, Toast.LENGTH_LONG).show();
          uiHandler.postDelayed(() -> {
            finish();
          }, 2000);
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Answer to the system enable prompt started in enableBluetooth. On RESULT_OK the status
    // refresh, and with it a scan, runs after 500 ms; any other result closes the screen after
    // 1000 ms.
    switch (requestCode) {
      case REQ_CODE_ENABLE_BLUETOOTH:
        if (resultCode == RESULT_OK) {
          uiHandler.postDelayed(() -> updateBluetoothStatus(), 500);
        } else {
          uiHandler.postDelayed(() -> {
            finish();
          }, 1000);
        }
    }
  }

  @Override
  public void onBackPressed() {
    // Back goes through closeActivity so scanning and the receiver are released before finish.
    closeActivity();
  }

  /**
   * Stops the scan and unregisters the receiver, but leaves the timeout on myHandler queued. If
   * that timeout fires later, scanBluetoothBleDevices finds bluetoothScanning false and does
   * nothing.
   */
  private void closeActivity() {
    // before closing activity, stop scanning and unregister the receiver
    if (bluetoothScanning) {
      BluetoothHandler.getInstance(getApplicationContext()).stopScan();
      bluetoothScanning = false;
    }

    if (receiverRegistered) {
      unregisterReceiver(scanDeviceDataReceiver);
      receiverRegistered = false;
    }

    finish();
  }

  private void initViews() {
    btStatusSwitch = (Switch) findViewById(R.id.bluetooth_settings_bluetooth_status_switch);
    // Programmatic setChecked calls from updateBluetoothStatus also fire this listener. They cause
    // no loop: enableBluetooth(true) does nothing when the adapter is already on, and
    // enableBluetooth(false) does nothing when it is already off.
    btStatusSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        Logger.d(CLASSNAME, "statusSwitch_clicked", "checked: true");
        enableBluetooth(true);
      } else {
        Logger.d(CLASSNAME, "statusSwitch_clicked", "checked: false");
        enableBluetooth(false);
      }
    });

    myDevicesProgressBar = (ProgressBar) findViewById(R.id.bluetooth_settings_my_devices_progressbar);
    myDevicesRecyclerView = (RecyclerView) findViewById(R.id.bluetooth_settings_my_devices_listview);
    otherDevicesProgressBar = (ProgressBar) findViewById(R.id.bluetooth_settings_other_devices_progressbar);
    otherDevicesRecyclerView = (RecyclerView) findViewById(R.id.bluetooth_settings_other_devices_listview);
    otherDevicesRefreshImageView = (ImageView) findViewById(R.id.bluetooth_settings_other_devices_refresh_imageview);
    // Clears the list and its index so devices seen in the last scan can be listed again, then
    // starts a new scan. If a scan is still running, the start call returns without effect.
    otherDevicesRefreshImageView.setOnClickListener(v -> {
      if (otherDevices.size() > 0) {
        // clear list
        otherDevices.clear();
        otherDevicesHashtable.clear();
        uiHandler.post(() -> otherDevicesListAdapter.notifyDataSetChanged());
      }
      scanBluetoothBleDevices(true, false);
    });
  }

  /**
   * Returns true below Marshmallow (API 23), where runtime permissions do not apply, or when
   * coarse location is already granted. Otherwise it sends the request and returns false, and the
   * flow continues in onRequestPermissionsResult.
   */
  private boolean checkRequiredPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow
      if (getApplicationContext().checkSelfPermission(
          Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
            REQ_CODE_ACCESS_COARSE_LOCATION);
        return false;
      }
    }
    return true;
  }

  /**
   * Without BLE support the switch and list controls are disabled and the screen finishes 1000 ms
   * later. With BLE and the permission granted, it shows the adapter state and loads the saved
   * devices.
   */
  private void checkBluetoothBleAvailable() {
    // check whether device support Bluetooth low energy or not
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Logger.e(CLASSNAME, "checkBluetoothBleAvailable", "this device does not support Bluetooth low energy.");
      uiHandler.post(() -> {
        // disable Bluetooth switch
        btStatusSwitch.setChecked(false);
        btStatusSwitch.setEnabled(false);

        myDevicesProgressBar.setVisibility(View.GONE);

        otherDevicesProgressBar.setVisibility(View.GONE);
        otherDevicesRefreshImageView.setVisibility(View.GONE);
      });

      // The toast is shown at once and finish waits 1000 ms, so the message is on screen as the
      // activity closes.
      Toast.makeText(this, R.string.message_bluetooth_ble_not_support, Toast.LENGTH_SHORT).show();
      uiHandler.postDelayed(() -> {
        finish();
      }, 1000);
    } else {
      if (checkRequiredPermission()) {
          // updateBluetoothStatus only schedules the scan for 1000 ms later, so the saved devices
          // are already in myDevicesHashtable when the receiver first checks against it.
          updateBluetoothStatus();
          getSharedPreferencesValues();
      }
    }
  }

  /**
   * Fills the three holders from preferences and adds each configured one to both myDevices and
   * myDevicesHashtable, always in the order blood pressure, temperature, SpO2. The values are used
   * with isEmpty directly, so readString must return a non-null string for absent keys.
   */
  private void getSharedPreferencesValues() {
    // show progress-bar
    showMyDevicesProgressBar(true);

    // The type strings "bloodpressure", "temperature" and "spo2" are the ones compared in
    // onConnectButtonClicked and onDisconnectButtonClicked.
    bpDevice.setDeviceType("bloodpressure");
    bpDevice.setDeviceName(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_NAME));
    bpDevice.setDeviceMacAddress(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MAC_ADDRESS));
    bpDevice.setDeviceManufacturer(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MANUFACTURER));

    tempDevice.setDeviceType("temperature");
    tempDevice.setDeviceName(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_NAME));
    tempDevice.setDeviceMacAddress(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MAC_ADDRESS));
    tempDevice.setDeviceManufacturer(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MANUFACTURER));

    spo2Device.setDeviceType("spo2");
    spo2Device.setDeviceName(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_NAME));
    spo2Device.setDeviceMacAddress(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MAC_ADDRESS));
    spo2Device.setDeviceManufacturer(SharedPreferencesUtils.readString(getApplicationContext(),
        SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MANUFACTURER));

    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-name: %s", bpDevice.getDeviceName()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-mac-address: %s", bpDevice.getDeviceMacAddress()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("bp-device-manufacturer: %s", bpDevice.getDeviceManufacturer()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-name: %s", tempDevice.getDeviceName()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-mac-address: %s", tempDevice.getDeviceMacAddress()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("temp-device-manufacturer: %s", tempDevice.getDeviceManufacturer()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-name: %s", spo2Device.getDeviceName()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-mac-address: %s", spo2Device.getDeviceMacAddress()));
    Logger.d(CLASSNAME, "getSharedPreferencesValues", String.format("spo2-device-manufacturer: %s", spo2Device.getDeviceManufacturer()));

    // A type is listed only when both its MAC address and its name are non-empty. For example, a
    // saved MAC with an empty name leaves that type out of the list.
    if (!bpDevice.getDeviceMacAddress().isEmpty() &&
        !bpDevice.getDeviceName().isEmpty()) {
      myDevices.add(bpDevice);
      myDevicesHashtable.put(bpDevice.getDeviceMacAddress(), bpDevice);
    }

    if (!tempDevice.getDeviceMacAddress().isEmpty() &&
        !tempDevice.getDeviceName().isEmpty()) {
      myDevices.add(tempDevice);
      myDevicesHashtable.put(tempDevice.getDeviceMacAddress(), tempDevice);
    }

    if (!spo2Device.getDeviceMacAddress().isEmpty() &&
        !spo2Device.getDeviceName().isEmpty()) {
      myDevices.add(spo2Device);
      myDevicesHashtable.put(spo2Device.getDeviceMacAddress(), spo2Device);
    }

    // hide progress-bar
    showMyDevicesProgressBar(false);

    // No notification is posted when no type is configured, because the list is unchanged.
    if (myDevices.size() > 0) {
      uiHandler.post(() -> myDevicesListAdapter.notifyDataSetChanged());
    }
  }

  /**
   * Each visibility helper posts its change to uiHandler, so it can be called from a scan timeout
   * or a receiver without touching views off the UI thread.
   */
  private void showMyDevicesProgressBar(Boolean visible) {
    uiHandler.post(() -> {
      if (visible) {
        myDevicesProgressBar.setVisibility(View.VISIBLE);
      } else {
        myDevicesProgressBar.setVisibility(View.GONE);
      }
    });
  }

  private void showOtherDevicesProgressBar(Boolean visible) {
    uiHandler.post(() -> {
      if (visible) {
        otherDevicesProgressBar.setVisibility(View.VISIBLE);
      } else {
        otherDevicesProgressBar.setVisibility(View.GONE);
      }
    });
  }

  private void showOtherDevicesRefreshImageView(Boolean visible) {
    uiHandler.post(() -> {
      if (visible) {
        otherDevicesRefreshImageView.setVisibility(View.VISIBLE);
      } else {
        otherDevicesRefreshImageView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Syncs the switch with the adapter, and starts a scan 1000 ms later when the adapter is on. The
   * switch change re-enters enableBluetooth through its listener and does nothing, because the
   * state already matches.
   */
  private void updateBluetoothStatus() {
    if (bluetoothAdapter.isEnabled()) {
      uiHandler.post(() -> btStatusSwitch.setChecked(true));
      uiHandler.postDelayed(() -> scanBluetoothBleDevices(true, false), 1000);
    } else {
      uiHandler.post(() -> btStatusSwitch.setChecked(false));
    }
  }

  /**
   * Turning on goes through the system ACTION_REQUEST_ENABLE dialog, whose answer arrives in
   * onActivityResult. Turning off stops any scan with bluetoothFlag true so the refresh icon stays
   * hidden, then disables the adapter and rechecks its state.
   */
  private void enableBluetooth(Boolean enabled) {
    if (enabled) {
      if (!bluetoothAdapter.isEnabled()) {
        // turn bluetooth on
        Intent enableBtInt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtInt, REQ_CODE_ENABLE_BLUETOOTH);
      }
    } else {
      if (bluetoothAdapter.isEnabled()) {
        scanBluetoothBleDevices(false, true);

        // disable starts an asynchronous shutdown, so the status check waits 1500 ms instead of
        // running at once.
        bluetoothAdapter.disable();

        uiHandler.postDelayed(() -> updateBluetoothStatus(), 1500);
      }
    }
  }

  /**
   * enable true starts a scan only if none is running: it shows the spinner, hides refresh,
   * registers the receiver, starts the handler scan and queues a BLE_SCAN_PERIOD timeout. enable
   * false stops a running scan, cancels the timeout, unregisters and hides the spinner. With
   * bluetoothFlag true the refresh icon is always hidden; with false it is shown only if the
   * adapter is still on.
   */
  private void scanBluetoothBleDevices(Boolean enable, Boolean bluetoothFlag) {
    if (enable) {
      if (!bluetoothScanning) {
        // show progress-bar
        showOtherDevicesProgressBar(true);
        // hide refresh imageview
        showOtherDevicesRefreshImageView(false);

        BluetoothHandler mBluetoothHandler;

        // start to scan Bluetooth device
        ArrayList<BluetoothBleDevice> scanFilter = new ArrayList<>();

        // register the broadcast receiver that receives scanned Bluetooth devices
        mBluetoothHandler = BluetoothHandler.getInstance(getApplicationContext());
        // Only broadcasts with this action reach scanDeviceDataReceiver.
        IntentFilter devicesScannedFilter = new IntentFilter("com.gartenex.dinsowmini.bluetooth.handler.device.scan");
        registerReceiver(scanDeviceDataReceiver, devicesScannedFilter);
        // The receiver is registered before startScan, so results sent as soon as scanning begins
        // are not missed.
        receiverRegistered = true;
        // begin scanning bluetooth devices
        mBluetoothHandler.startScan(scanFilter, new Hashtable<>());

        bluetoothScanning = true;

        // set scan BLE time-out
        scanRunnable = () -> scanBluetoothBleDevices(false, false);
        myHandler.postDelayed(scanRunnable, BLE_SCAN_PERIOD);
        scanRunnableRunning = true;
      }
    } else {
      if (bluetoothScanning) {
        // Cancels the queued timeout when a scan is stopped early, for example by refresh, onStop
        // or turning Bluetooth off. When the timeout itself is running, removeCallbacks finds
        // nothing left to remove.
        if (scanRunnableRunning) {
          myHandler.removeCallbacks(scanRunnable);
          scanRunnable = null;
          scanRunnableRunning = false;
        }
        BluetoothHandler.getInstance(getApplicationContext()).stopScan();
        // receiverRegistered is cleared here as well, so the checks in onStop and closeActivity
        // skip a second unregister.
        unregisterReceiver(scanDeviceDataReceiver);
        receiverRegistered = false;
        bluetoothScanning = false;
        // hide progress-bar
        showOtherDevicesProgressBar(false);
        if (!bluetoothFlag) {
          if (bluetoothAdapter.isEnabled()) {
            // show refresh imageview
            showOtherDevicesRefreshImageView(true);
          } else {
            // hide refresh imageview
            showOtherDevicesRefreshImageView(false);
          }
        } else {
          // hide refresh imageview
          showOtherDevicesRefreshImageView(false);
        }
      }
    }
  }

  /**
   * *** Callback for receiving and handling BLE scanning results. ***
   */
  private final BroadcastReceiver scanDeviceDataReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Intents without the device extra are ignored. A MAC already in the other-devices list is
      // skipped. Otherwise the device is logged and added, unless it is a saved device, which
      // stays only under my devices. Such a saved device is logged again on each repeat result.
      if (intent.hasExtra("BluetoothDevice")) {
        BluetoothBleDevice scanDevice = intent.getParcelableExtra(
            "BluetoothDevice");

        if (!otherDevicesHashtable.containsKey(scanDevice.getDeviceMacAddress())) {
          Logger.d(CLASSNAME, "scanDeviceDataReceiver", String.format("device-type: %s, name: %s, mac-address: %s",
              scanDevice.getDeviceType(), scanDevice.getDeviceName(), scanDevice.getDeviceMacAddress()));

          if (!myDevicesHashtable.containsKey(scanDevice.getDeviceMacAddress())) {
            otherDevicesHashtable.put(scanDevice.getDeviceMacAddress(), scanDevice);
            otherDevices.add(scanDevice);
            // The list changes on the receiver's thread, but the adapter notification is posted to
            // the UI thread.
            uiHandler.post(() -> otherDevicesListAdapter.notifyDataSetChanged());
          }
        }
      }
    }
  };

  @Override
  public void onDisconnectButtonClicked(int pos) {
    Logger.d(CLASSNAME, "onDisconnectButtonClicked", String.format("disconnect device, position: %d", pos));
    BluetoothBleDevice device = myDevices.get(pos);
    // The MAC is copied into a local before clear() runs, because device can be the very holder
    // object being cleared.
    String macAddress = device.getDeviceMacAddress();
    Logger.d(CLASSNAME, "onDisconnectButtonClicked", String.format("device type: %s, name: %s (%s)",
        device.getDeviceType(), device.getDeviceName(), device.getDeviceMacAddress()));
    if (device.getDeviceType().equals("bloodpressure")) {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_NAME, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MAC_ADDRESS, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MANUFACTURER, "");
      bpDevice.clear();
    } else if (device.getDeviceType().equals("temperature")) {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_NAME, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MAC_ADDRESS, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MANUFACTURER, "");
      tempDevice.clear();
    } else {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_NAME, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MAC_ADDRESS, "");
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MANUFACTURER, "");
      spo2Device.clear();
    }

    myDevicesHashtable.remove(macAddress);
    myDevices.remove(device);
    uiHandler.post(() -> myDevicesListAdapter.notifyDataSetChanged());
  }

  @Override
  public void onConnectButtonClicked(int pos) {
    Logger.d(CLASSNAME, "onConnectButtonClicked", String.format("connect device, position: %d", pos));
    BluetoothBleDevice device = otherDevices.get(pos);
    Logger.d(CLASSNAME, "onConnectButtonClicked", String.format("device type: %s, name: %s (%s)",
        device.getDeviceType(), device.getDeviceName(), device.getDeviceMacAddress()));
    // break stops the loop right after the removal. Without it, continuing the for-each over the
    // modified list would throw ConcurrentModificationException.
    for (BluetoothBleDevice device1 : myDevices) {
      if (device1.getDeviceType().equalsIgnoreCase(device.getDeviceType())) {
        myDevicesHashtable.remove(device1.getDeviceMacAddress());
        myDevices.remove(device1);
        break;
      }
    }

    // Types other than bloodpressure and temperature fall through to the else branch and are
    // stored under the SpO2 keys.
    if (device.getDeviceType().equals("bloodpressure")) {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_NAME, device.getDeviceName());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MAC_ADDRESS, device.getDeviceMacAddress());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_BP_DEVICE_MANUFACTURER, device.getDeviceManufacturer());
      bpDevice.setDeviceType("bloodpressure");
      bpDevice.setDeviceName(device.getDeviceName());
      bpDevice.setDeviceMacAddress(device.getDeviceMacAddress());
      bpDevice.setDeviceManufacturer(device.getDeviceManufacturer());
    } else if (device.getDeviceType().equals("temperature")) {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_NAME, device.getDeviceName());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MAC_ADDRESS, device.getDeviceMacAddress());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_TEMP_DEVICE_MANUFACTURER, device.getDeviceManufacturer());
      tempDevice.setDeviceType("temperature");
      tempDevice.setDeviceName(device.getDeviceName());
      tempDevice.setDeviceMacAddress(device.getDeviceMacAddress());
      tempDevice.setDeviceManufacturer(device.getDeviceManufacturer());
    } else {
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_NAME, device.getDeviceName());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MAC_ADDRESS, device.getDeviceMacAddress());
      SharedPreferencesUtils.writeString(getApplicationContext(),
          SHAREDPREFERENCE_NAME, SHAREDPREFERENCE_KEY_SPO2_DEVICE_MANUFACTURER, device.getDeviceManufacturer());
      spo2Device.setDeviceType("spo2");
      spo2Device.setDeviceName(device.getDeviceName());
      spo2Device.setDeviceMacAddress(device.getDeviceMacAddress());
      spo2Device.setDeviceManufacturer(device.getDeviceManufacturer());
    }

    // Removing it from the other-devices Hashtable too keeps the list and its index in step.
    otherDevicesHashtable.remove(device.getDeviceMacAddress());
    otherDevices.remove(device);
    uiHandler.post(() -> otherDevicesListAdapter.notifyDataSetChanged());

    // The scanned device object, not the holder, goes into myDevices and is indexed by its MAC, so
    // the receiver skips later results with that MAC.
    myDevicesHashtable.put(device.getDeviceMacAddress(), device);
    myDevices.add(device);
    uiHandler.post(() -> myDevicesListAdapter.notifyDataSetChanged());
  }
}
