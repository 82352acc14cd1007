package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartenex.dinsowmini.DsmnResourceAlertDialogListener;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows a single elder timeline location on a map, with its coordinate and address text. The
 * screen closes when location permission is denied, when there is no network, or when a factory
 * reset push arrives for the same elder.
 */
public class DsmnElderTimelineMapsActivity extends AppCompatActivity implements OnMapReadyCallback
{
    private final String CLASSNAME = "DsmnElderTimelineMapsActivity";

    public static final String BUNDLE_KEY_LATITUDE          = "latitude";
    public static final String BUNDLE_KEY_LONGITUDE         = "longitude";
    public static final String BUNDLE_KEY_ADDRESS           = "address";
    public static final String BUNDLE_KEY_ELDER_USER_ID     = "elder_user_id";

    // region Field Variables

    private static final String SAVED_STATE_KEY_LOCATION_LATITUDE   = "location_latitude";
    private static final String SAVED_STATE_KEY_LOCATION_LONGITUDE  = "location_longitude";
    private static final String SAVED_STATE_KEY_LOCATION_ADDRESS    = "location_address";

    private GoogleMap mMap;

    private static final int REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION = 21001;
    private boolean mLocationPermissionGranted = false;
    private DsmnGoogleMapsPlaceDetail mPlaceDetail = new DsmnGoogleMapsPlaceDetail();
    /**
     * Number of zoom levels to stay below the map's maximum when centring on the place.
     */
    private final float mapSubtractValue = 2.f;

    // region Views

    private EditText coordinateEditText;
    private TextView coordinateNameTextView;

    // endregion

    // endregion

    // region Override Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_timeline_maps);

        // Toolbar setup

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
        }

        // Maps initialization

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.elder_timeline_map_gmsmap);
        // onMapReady is called later, so the map is not usable for the rest of onCreate.
        mapFragment.getMapAsync(this);

        // Get intent data

        Bundle bundle = getIntent().getExtras();
        mPlaceDetail.setLatitude(bundle.getDouble(BUNDLE_KEY_LATITUDE));
        mPlaceDetail.setLongitude(bundle.getDouble(BUNDLE_KEY_LONGITUDE));
        mPlaceDetail.setFormattedAddress(bundle.getString(BUNDLE_KEY_ADDRESS));
        current_ElderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        // Keeps the stored elder id non-null even when the extra is missing, since onEvent
        // compares against it.
        if (current_ElderUserId == null) current_ElderUserId = "";

        // Get views

        coordinateEditText = findViewById(R.id.elder_timeline_map_coordinate_text);
        // TYPE_NULL stops the soft keyboard from editing the coordinate, while selectable text
        // still allows copying.
        coordinateEditText.setInputType(InputType.TYPE_NULL);
        coordinateEditText.setTextIsSelectable(true);

        coordinateNameTextView = findViewById(R.id.elder_timeline_map_coordinate_name_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle home button click
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set just before the location settings screen is opened, and consumed once in onResume.
     */
    private boolean checkLocationSetting = false;
    private boolean busRegistered = false;

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("resume activity.");

        // When back to this activity and check location setting, will trigger get location providers.
        if (checkLocationSetting)
        {
            // Cleared before posting so that a later resume does not queue another provider check
            // unless the settings screen was opened again.
            checkLocationSetting = false;

            // Runs the whole check again 3000 ms after returning. If providers are still off, the
            // turn-on dialog appears again, unless the screen has been left by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) getLocationProviders();
                }
            }, 3000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again each time the screen returns to the foreground, but unregistering
        // happens only in onDestroy. This flag stops a second register call, which EventBus
        // rejects with an exception for a subscriber that is already registered.
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera. In this case,
     * we just add a marker near Sydney, Australia.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

        // Permission is requested only once the map exists. On this path updateLocationUI
        // therefore finds mMap set, and does not return early.
        getLocationPermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putDouble(SAVED_STATE_KEY_LOCATION_LATITUDE, mPlaceDetail.getLatitude());
        outState.putDouble(SAVED_STATE_KEY_LOCATION_LONGITUDE, mPlaceDetail.getLongitude());
        outState.putString(SAVED_STATE_KEY_LOCATION_ADDRESS, mPlaceDetail.getFormattedAddress());

        // The custom keys are written before the superclass saves its own state into the same
        // bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Values restored here replace the ones read from the intent in onCreate.
        mPlaceDetail.setLatitude(savedInstanceState.getDouble(SAVED_STATE_KEY_LOCATION_LATITUDE));
        mPlaceDetail.setLongitude(savedInstanceState.getDouble(SAVED_STATE_KEY_LOCATION_LONGITUDE));
        mPlaceDetail.setFormattedAddress(savedInstanceState.getString(SAVED_STATE_KEY_LOCATION_ADDRESS));
    }

    // endregion

    // region Methods

    /**
     * Get location permission for use GPS location function.<br/>
     * Result will trigger Activity.onRequestPermissionsResult when permission is not ask yet.
     */
    private void getLocationPermission()
    {
        // Check permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Already exist permission
            mLocationPermissionGranted = true;

            getLocationProviders();
        } else {
            // Not exist permission, request that permission
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                    REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * <p>Callback for the result from requesting permissions.
     * This method is invoked for<br/>each call
     * to {@link ActivityCompat#requestPermissions}.</p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #getLocationProviders()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reset on every result, including results for other request codes, so only a fresh grant
        // re-enables the location steps.
        mLocationPermissionGranted = false;

        // Handle get location permission result
        if (requestCode == REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION)
        {
            // Check request permission result is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                mLocationPermissionGranted = true;

                // Check device is turned on location provider or not
                getLocationProviders();
            }
            else // User not allow location permission
            {
                finish();
            }
        }
    }

    /**
     * Get location providers and check is need to action for get location from providers or not.
     */
    private void getLocationProviders()
    {
        // Every caller can reach this method before a grant, so without permission it does
        // nothing.
        if (!mLocationPermissionGranted) return;

        // Check is connected to network or not
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager != null)
        {
            NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

            // Connected to network
            if (isConnected)
            {
                // Check location providers
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager != null)
                {
                    boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // By device turned on location provider
                    if (gps_enabled || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    {
                        updateLocationUI();
                    }
                    else // Device not turned on location provider
                    {
                        // The dialog offers only the OK action, which leads to the system location
                        // settings screen.
                        DsmnResourcesUtility.displayAlertMessageDialog(this,
                                getString(R.string.message_location_provider_turn_on),
                            new DsmnResourceAlertDialogListener() {
                                @Override
                                public void onAlertDialogOkClicked(AlertDialog dialog) {
                                    openLocationSettings(dialog);
                                }
                            });
                    }
                }
                else // Cannot get location manager
                {
                    // No location manager means the location cannot be shown, so the screen closes
                    // without a message.
                    finish();
                }
            } else { // Not connected to network
                DsmnResourcesUtility.displayAlertMessageDialog(this,
                    getString(R.string.error_not_connected_to_network),
                    new DsmnResourceAlertDialogListener() {
                        @Override
                        public void onAlertDialogOkClicked(AlertDialog dialog)
                        {
                            dialog.dismiss();
                            DsmnElderTimelineMapsActivity.this.finish();
                        }
                    });
            }
        } else { // Cannot get connectivity service
            DsmnResourcesUtility.displayAlertMessageDialog(this,
                getString(R.string.error_not_connected_to_network), new DsmnResourceAlertDialogListener() {
                    @Override
                    public void onAlertDialogOkClicked(AlertDialog dialog)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
        }
    }

    /**
     * <p>Call to open location settings activity result action.</p>
     * @param dialog AlertDialog object for dismiss it action.
     */
    private void openLocationSettings(AlertDialog dialog)
    {
        // Run in main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // Close dialog
                dialog.dismiss();

                // Open location settings
                checkLocationSetting = true;

                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationIntent);
            }
        });
    }

    /**
     * Call when need to update location(latitude, longitude) UI.
     */
    @SuppressLint("MissingPermission")
    private void updateLocationUI()
    {
        String FUNCTIONNAME = DsmnUtility.createFunctionName(CLASSNAME, "updateLocationUI");
        // Returns when the map is not yet ready. The location is drawn only after onMapReady has
        // run.
        if (mMap == null) return;

        try
        {
            if (mLocationPermissionGranted)
            {
                // A stored latitude or longitude of exactly 0 counts as "no location". The camera
                // and the text views are then left unchanged.
                if (mPlaceDetail.getLatitude() != 0 && mPlaceDetail.getLongitude() != 0)
                {
                    LatLng location = new LatLng(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude());
                    // Zooms to two levels below the map's maximum. For example, a maximum of 21
                    // gives zoom 19.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mMap.getMaxZoomLevel() - mapSubtractValue));

                    updateCoordinate(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude());
                    updateAddress(mPlaceDetail.getFormattedAddress());
                }
            }
            else // When not have permission for get current location, recheck that permission.
            {
                // Without permission this asks again. A grant leads back here through
                // getLocationProviders.
                getLocationPermission();
            }
        }
        catch (SecurityException se)
        {
            Logger.e(FUNCTIONNAME + "Update location UI fail.", se);
        }
    }

    /**
     * Create and format coordinate text from location.
     * @param latitude Latitude of location.
     * @param longitude Longitude of location.
     * @return Text of coordinate.
     */
    private String createCoordinateText(Double latitude, Double longitude)
    {
        // Prints up to 15 fraction digits and drops trailing zeros. For example, 25.0330 and
        // 121.5654 become "25.033,121.5654".
        DecimalFormat df = new DecimalFormat("#.###############", DecimalFormatSymbols.getInstance(Locale.US));
        String lat = df.format(latitude);
        String lon = df.format(longitude);
        return String.format("%s,%s", lat, lon);
    }

    /**
     * Method for display coordinate text to UI.
     * @param latitude Latitude from location.
     * @param longitude Longitude from location.
     * @see #createCoordinateText(Double, Double) Create coordinate text.
     */
    private void updateCoordinate(double latitude, double longitude)
    {
        final String coordinateText = createCoordinateText(latitude, longitude);
        // Posting to the main looper defers the text update to a later pass of the message queue,
        // even when this is called on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                coordinateEditText.setText(coordinateText);
            }
        });
    }

    /**
     * Method for display address text to UI.
     * @param address Address text from location.
     */
    private void updateAddress(String address)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                coordinateNameTextView.setText(address);
            }
        });
    }

    private String current_ElderUserId = "";

    /**
     * Receive factory reset command data and close this screen for the current elder.
     */
    @Subscribe
    public void onEvent(Push event)
    {
        if (event instanceof PushRobotFactoryReset)
        {
            PushRobotFactoryReset data = (PushRobotFactoryReset) event;
            // Only a reset for the elder shown here closes the screen. Resets for other elders are
            // ignored.
            if (data.getData().getElderUserId().equals(current_ElderUserId))
            {
                finish();
            }
        }
    }

    // endregion
}
