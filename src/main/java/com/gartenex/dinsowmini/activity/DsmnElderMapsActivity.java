/*
 * Lets a user pick a location on a map and sends it back. The screen starts at the place passed in
 * the extras if there is one; otherwise it uses the device's last known location or a fixed
 * fallback. Each time the camera stops, the map centre is copied into mPlaceDetail and shown in a
 * read-only coordinate field. onMapReady registers the camera listeners and starts a chain of
 * checks: permission, then network and location provider, then updateLocationUI, which places the
 * camera. Save posts mPlaceDetail on the default EventBus and closes. A denied permission closes
 * the screen, and so does a missing network once its dialog is dismissed. Text updates go through
 * a main-looper Handler, and onDestroy drops any work still pending on it.
 */
package com.gartenex.dinsowmini.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class DsmnElderMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String CLASSNAME = "DsmnElderMapsActivity";

    /**
     * Extras keys for the starting place. A missing latitude or longitude reads as 0, and
     * updateLocationUI treats 0 as no place given.
     */
    public static final String BUNDLE_KEY_LATITUDE = "latitude";
    public static final String BUNDLE_KEY_LONGITUDE = "longitude";
    public static final String BUNDLE_KEY_ADDRESS = "address";
    public static final String BUNDLE_KEY_COUNTRY_CODE = "country_code";
    /**
     * When this key is absent or false, the save icon is hidden and the screen only shows the
     * place.
     */
    public static final String BUNDLE_KEY_IS_OWNER_FLAG = "is_owner_flag";

    private static final String SAVED_STATE_KEY_CAMERA_POSITION = "camera_position";
    private static final String SAVED_STATE_KEY_LOCATION_ADDRESS = "location_address";
    private static final String SAVED_STATE_KEY_LOCATION_LATITUDE = "location_latitude";
    private static final String SAVED_STATE_KEY_LOCATION_LONGITUDE = "location_longitude";
    private static final String SAVED_STATE_KEY_LOCATION_COUNTRY_CODE = "location_country_code";
    private static final String SAVED_STATE_KEY_LOCATION_COUNTRY_NAME = "location_country_name";

    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    private static final int REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION = 21001;

    /**
     * The camera is placed at the map's maximum zoom minus this amount; for example, a maximum of
     * 21 gives a zoom of 19.
     */
    private final float mapSubtractValue = 2.0f;

    private GoogleMap mMap;
    private CameraPosition mCameraPosition;
    private EditText coordinateEditText;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    private boolean mLocationPermissionGranted = false;
    /**
     * Fallback centre used when the device location cannot be read.
     */
    private final LatLng mDefaultLocation = new LatLng(13.737085, 100.623035);

    /**
     * Holds the place being edited. It is filled from the extras, from saved state, from camera
     * stops or from the device location, and is posted as it stands on save.
     */
    private DsmnGoogleMapsPlaceDetail mPlaceDetail = new DsmnGoogleMapsPlaceDetail();

    /**
     * Stays true until the first camera idle event, or until updateLocationUI falls back to the
     * device location. While it is true, camera moves do not clear the field and the idle event is
     * ignored.
     */
    private boolean firstTime = true;
    /**
     * Set just before the system location settings open, so the next onResume rechecks the
     * providers once.
     */
    private boolean checkLocationSetting = false;
    /**
     * Text updates and the delayed provider check are posted here so they run on the main thread;
     * onDestroy clears this Handler.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_maps);

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.elder_map_gmsmap);
        // getMapAsync calls onMapReady later, so all map work starts there. requireNonNull throws
        // at once if the layout lacks the map fragment.
        Objects.requireNonNull(mapFragment).getMapAsync(this);

        coordinateEditText = findViewById(R.id.elder_map_coordinate_text);
        // The field is shown but cannot be edited: no keyboard opens, though the text can still be
        // selected.
        coordinateEditText.setInputType(InputType.TYPE_NULL);
        coordinateEditText.setTextIsSelectable(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        boolean isOwner = false;

        ImageView saveImage = null;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The save icon is looked up only when an action bar exists; otherwise saveImage stays
            // null and the hiding step below is skipped.
            saveImage = toolbar.findViewById(R.id.toolbar_save_image);
            saveImage.setOnClickListener(v -> saveLocation());
        }

        Bundle bundle = getIntent().getExtras();
        // Values from the extras are only the starting point, because onRestoreInstanceState may
        // overwrite them.
        if (bundle != null) {
            mPlaceDetail.setLatitude(bundle.getDouble(BUNDLE_KEY_LATITUDE));
            mPlaceDetail.setLongitude(bundle.getDouble(BUNDLE_KEY_LONGITUDE));
            mPlaceDetail.setFormattedAddress(bundle.getString(BUNDLE_KEY_ADDRESS));
            mPlaceDetail.setCountryCode(bundle.getString(BUNDLE_KEY_COUNTRY_CODE));
            if (bundle.containsKey(BUNDLE_KEY_IS_OWNER_FLAG)) {
                isOwner = bundle.getBoolean(BUNDLE_KEY_IS_OWNER_FLAG);
            }
        }

        Logger.d(CLASSNAME, "onCreate", "language=" + Locale.getDefault().getLanguage());
        Logger.d(CLASSNAME, "onCreate", "latitude=" + mPlaceDetail.getLatitude());
        Logger.d(CLASSNAME, "onCreate", "longitude=" + mPlaceDetail.getLongitude());
        Logger.d(CLASSNAME, "onCreate", "address=" + mPlaceDetail.getFormattedAddress());
        Logger.d(CLASSNAME, "onCreate", "country code=" + mPlaceDetail.getCountryCode());
        Logger.d(CLASSNAME, "onCreate", "is_owner_flag=" + isOwner);

        if (!isOwner) {
            if (saveImage != null) {
                saveImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("resume activity.");

        // After the user returns from the location settings, the provider check runs again once,
        // 3000 ms later. The flag is reset first so later resumes do not repeat the check.
        if (checkLocationSetting) {
            checkLocationSetting = false;
            mUiHandler.postDelayed(this::getLocationProviders, 3000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Place fields are saved only once the map is ready. Otherwise nothing is saved and the
        // restore keeps the place passed in the intent extras.
        if (mMap != null) {
            outState.putDouble(SAVED_STATE_KEY_LOCATION_LATITUDE, mPlaceDetail.getLatitude());
            outState.putDouble(SAVED_STATE_KEY_LOCATION_LONGITUDE, mPlaceDetail.getLongitude());
            outState.putString(SAVED_STATE_KEY_LOCATION_ADDRESS, mPlaceDetail.getFormattedAddress());
            outState.putString(SAVED_STATE_KEY_LOCATION_COUNTRY_CODE, mPlaceDetail.getCountryCode());
            outState.putString(SAVED_STATE_KEY_LOCATION_COUNTRY_NAME, mPlaceDetail.getCountryName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so restored values, when saved, replace those from the intent extras.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(SAVED_STATE_KEY_LOCATION_LATITUDE)) {
            mPlaceDetail.setLatitude(savedInstanceState.getDouble(SAVED_STATE_KEY_LOCATION_LATITUDE));
            mPlaceDetail.setLongitude(savedInstanceState.getDouble(SAVED_STATE_KEY_LOCATION_LONGITUDE));
            mPlaceDetail.setFormattedAddress(savedInstanceState.getString(SAVED_STATE_KEY_LOCATION_ADDRESS));
            mPlaceDetail.setCountryCode(savedInstanceState.getString(SAVED_STATE_KEY_LOCATION_COUNTRY_CODE));
            mPlaceDetail.setCountryName(savedInstanceState.getString(SAVED_STATE_KEY_LOCATION_COUNTRY_NAME));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending text updates and the delayed provider check so none of them runs after the
        // activity is gone.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void clearMapDetail() {
        mUiHandler.post(() -> coordinateEditText.setText(""));
    }

    private String createCoordinateText(Double latitude, Double longitude) {
        // Allows up to 15 fraction digits and drops trailing zeros, so 13.0 and 100.5 give
        // "13,100.5". The decimal separator is always '.'.
        DecimalFormat df = new DecimalFormat("#.###############", DecimalFormatSymbols.getInstance(Locale.US));
        return String.format("%s,%s", df.format(latitude), df.format(longitude));
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onMapReady");
        Logger.d(functionName + "google map ready.");
        mMap = googleMap;

        // A camera move clears the coordinate text so it does not show a stale value during a
        // drag; the text is filled again when the camera stops.
        mMap.setOnCameraMoveStartedListener(reason -> {
            if (!firstTime) {
                clearMapDetail();
            }
        });

        // The first idle event after the initial camera placement is skipped.
        mMap.setOnCameraIdleListener(() -> {
            if (!firstTime) {
                // Each camera stop writes the new centre into mPlaceDetail, and that object is
                // what save posts.
                mCameraPosition = mMap.getCameraPosition();
                mPlaceDetail.setLatitude(mMap.getCameraPosition().target.latitude);
                mPlaceDetail.setLongitude(mMap.getCameraPosition().target.longitude);
                Logger.d(functionName + "latitude=" + mPlaceDetail.getLatitude() + ", longitude=" + mPlaceDetail.getLongitude());
                updateCoordinate(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
            } else {
                firstTime = false;
            }
        });
        // The permission chain starts only now, so any camera placement it leads to happens on a
        // map that already exists.
        getLocationPermission();
    }

    private void getLocationPermission() {
        // If permission is already granted, the code goes straight to the provider checks;
        // otherwise the system dialog's answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            getLocationProviders();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset first, so any answer other than a grant of the first permission leaves it false. A
        // denial, or an empty result, for this request closes the screen.
        mLocationPermissionGranted = false;
        if (requestCode == REQ_KEY_PERMISSIONS_ACCESS_FINE_LOCATION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mLocationPermissionGranted = true;
                getLocationProviders();
            } else {
                finish();
            }
        }
    }

    private void getLocationProviders() {
        // Runs only after permission is granted. It is reached from the permission path and, after
        // the settings screen, from the delayed call in onResume.
        if (mLocationPermissionGranted) {
            boolean hasNetwork = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as available.
                hasNetwork = networkInfo != null && networkInfo.isConnectedOrConnecting();
            }

            if (hasNetwork) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    // Either GPS or network location is enough. If both are off, the dialog offers
                    // to open the settings, and the check runs again on return through onResume.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        updateLocationUI();
                    } else {
                        DsmnResourcesUtility.displayAlertMessageDialog(this,
                                getString(R.string.message_location_provider_turn_on),
                                dialog -> openLocationSettings(dialog));
                    }
                } else {
                    // Without a location service the screen closes.
                    finish();
                }
            } else {
                DsmnResourcesUtility.displayAlertMessageDialog(this,
                        getString(R.string.error_not_connected_to_network),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
            }
        }
    }

    private void openLocationSettings(AlertDialog dialog) {
        // The flag is set before the settings screen starts so that the onResume after the user
        // returns sees it.
        mUiHandler.post(() -> {
            dialog.dismiss();
            checkLocationSetting = true;
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        });
    }

    private void updateLocationUI() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "updateLocationUI");

        // Returns early if the map is not ready yet.
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                // setMyLocationEnabled requires the location permission and can throw
                // SecurityException, which is caught below.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                // A zero latitude or longitude counts as no place given, for example when the
                // extras lacked the coordinates; in that case the device location is used instead.
                if ((mPlaceDetail.getLatitude() != 0) && (mPlaceDetail.getLongitude() != 0)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude()), mMap.getMaxZoomLevel() - mapSubtractValue));
                    // firstTime is still true here, so the idle event after this move is skipped;
                    // that is why the text is set directly on the next line.
                    mCameraPosition = mMap.getCameraPosition();

                    updateCoordinate(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude());
                } else {
                    // Cleared here so the idle event after the device-location move updates the
                    // place and the text as usual.
                    firstTime = false;
                    getDeviceLocation();
                }
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                // Without permission, the my-location layer and its button are turned off and
                // permission is requested again.
                getLocationPermission();
            }
        } catch (SecurityException ex) {
            Logger.e(functionName + "Update location UI fail.", ex);
        }
    }

    private void getDeviceLocation() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDeviceLocation");

        try {
            if (mLocationPermissionGranted) {
                // The last known location arrives asynchronously. Passing this activity scopes the
                // listener to the activity's lifecycle, so it is removed when the activity stops.
                mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Location location = task.getResult();
                        // A successful task can still return null when no location is known. In
                        // that case the fallback centre is stored in mPlaceDetail and the
                        // my-location button is hidden.
                        if (location != null) {
                            Logger.d("result=" + task.getResult().getLatitude() + "," + task.getResult().getLongitude());

                            mPlaceDetail.setLatitude(task.getResult().getLatitude());
                            mPlaceDetail.setLongitude(task.getResult().getLongitude());

                            updateCoordinate(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude());

                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude()), mMap.getMaxZoomLevel() - mapSubtractValue));
                        } else {
                            Logger.e(functionName + "current location is null. Using defaults.", task.getException());

                            mPlaceDetail.setLatitude(mDefaultLocation.latitude);
                            mPlaceDetail.setLongitude(mDefaultLocation.longitude);

                            mMap.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(mPlaceDetail.getLatitude(), mPlaceDetail.getLongitude()), mMap.getMaxZoomLevel() - mapSubtractValue));
                            mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    } else {
                        // On failure the camera moves to the fallback but mPlaceDetail is not
                        // changed here; because firstTime is already false, the idle event that
                        // follows writes the centre into it.
                        Logger.e(functionName + "current location is null. Using defaults.", task.getException());

                        mMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(mDefaultLocation, mMap.getMaxZoomLevel() - mapSubtractValue));
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                });
            }
        } catch (SecurityException ex) {
            Logger.e(functionName + "Get current location fail.", ex);
        } catch (Exception ex) {
            Logger.e(functionName + "Get current location fail.", ex);
        }
    }

    private void saveLocation() {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "saveLocation");

        // Does nothing until the map is ready. The camera position is only logged; the object
        // posted is mPlaceDetail, last set by a camera stop or by the location lookup.
        if (mMap != null) {
            CameraPosition cameraPosition = mMap.getCameraPosition();
            Logger.d(functionName + "latitude=" + cameraPosition.target.latitude + ", longitude=" + cameraPosition.target.longitude);

            // Subscribers on the default bus that accept DsmnGoogleMapsPlaceDetail receive this
            // object. The screen then closes without setting a result.
            EventBus.getDefault().post(mPlaceDetail);
            finish();
        }
    }

    /**
     * Formats on the calling thread and posts only the text change, so it can be called from any
     * thread.
     */
    private void updateCoordinate(double latitude, double longitude) {
        String coordinate = createCoordinateText(latitude, longitude);
        mUiHandler.post(() -> coordinateEditText.setText(coordinate));
    }
}
