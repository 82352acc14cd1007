/*
 * Checks the health screen that reads paired Bluetooth measuring devices, using simulated
 * BleMeasuringDevice advertisers. A radio-on step enables Bluetooth LE, GPS and the location
 * permissions before each test, and it clears BluetoothHandler's static instance.
 * pairFromHealthScreen opens the health screen, pairs the devices from the settings screen and
 * then shows the health screen. Each test reads the devices' values on that screen, saves them
 * through the confirm dialog, and checks the record StandInServer keeps, including the measurement
 * times, which are converted to UTC.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.bluetooth.BluetoothHandler;
import com.gartenex.dinsowmini.host.BleMeasuringDevice;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Readings of paired Bluetooth devices fill the health screen, are saved to the service and listed in its history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderHealthInfo2ActivityTest {
    /**
     * Robolectric's application context, used for system services, shared preferences and intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Scanning needs the LE feature, an enabled adapter, GPS and location permission, so all four
     * are set before every test.
     */
    @Before
    public void radioOn() throws Exception {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ctx.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Sets the static BluetoothHandler.instance field to null by reflection, so each test gets
        // a new handler instead of one still holding the previous test's devices.
        Field handler = BluetoothHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void pairedDevicesReadingsAreSavedAndListedInHistory() throws Exception {
        ElderHomeFixture.signIn(ctx, "U22");
        ElderHomeFixture.addElder(ctx, "E22", "R22", "U22");
        // The blood-pressure monitor reports this local time as its own measurement time, which is
        // expected back in UTC in bp_measured_dt.
        Calendar at = new Calendar.Builder().setDate(2026, Calendar.MARCH, 5).setTimeOfDay(7, 4, 0).build();
        BleMeasuringDevice.a6BloodPressureMonitor("00:11:22:33:44:01", 128, 84, 71, at).advertise();
        BleMeasuringDevice.thermometer("00:11:22:33:44:02", 36.6f).advertise();
        // The oximeter is kept in a variable because the test later calls liftFinger on it.
        BleMeasuringDevice oximeter = BleMeasuringDevice.oximeter("00:11:22:33:44:03", 97, 68, 2.5f).advertise();
        // All three advertisers must be found and paired.
        Activity screen = pairFromHealthScreen("E22", 3);
        // Pairing records the blood-pressure monitor's device name in the bluetooth_settings
        // preferences.
        assertEquals("A6 BT", SharedPreferencesUtils.readString(ctx, "bluetooth_settings", "bp_device_name"));
        // The three readings arrive independently, so the test waits until all three show.
        assertTrue(ElderHomeFixture.waitFor(() -> "128".equals(text(screen, R.id.health_info2_blood_pressure_sys_value_textview))
                && "36.6".equals(text(screen, R.id.health_info2_body_temperature_temp_value_textview))
                && "97".equals(text(screen, R.id.health_info2_spo2_value_textview))));
        // Ends the oximeter's measurement before saving; the second test shows that a save while a
        // reading is still being measured opens no dialog.
        oximeter.liftFinger();
        screen.findViewById(R.id.health_info2_history_panel).performClick();
        // Takes the history intent now, but builds the history screen only after the save, so its
        // list includes the saved reading.
        Intent history = shadowOf(screen).getNextStartedActivity();
        save(screen);
        // A confirmed save stores one measurement and closes the health screen.
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.list("elders/E22/measurements").size() == 1 && screen.isFinishing()));
        JsonObject saved = StandInServer.list("elders/E22/measurements").get(0);
        assertEquals(84, saved.get("diastolic").getAsInt());
        // Example: a local reading at 07:04:00 in a zone seven hours ahead of UTC is expected as
        // T00:04:00.000Z.
        assertEquals(utc(at), saved.get("bp_measured_dt").getAsString());
        assertEquals(36.6f, saved.get("temperature").getAsFloat(), 0.001);
        assertEquals(68, saved.get("spo2_bpmpr").getAsInt());

        // Built from the intent that the history panel started, so it gets the same elder id.
        Activity historyScreen = Robolectric.buildActivity(DsmnElderHealthInfo2HistoryActivity.class, history).setup().get();
        RecyclerView list = historyScreen.findViewById(R.id.health_info2_history_recyclerview);
        Spinner range = historyScreen.findViewById(R.id.health_info2_history_search_spinner);
        // Tries the first three spinner ranges: ranges 0 and 1 are expected to list the one saved
        // reading, and range 2 none.
        for (int i = 0; i < 3; i++) {
            range.setSelection(i);
            // Lets delayed main-thread work run so that the selection's reload starts.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            int shown = i < 2 ? 1 : 0;
            // The spinner is disabled while a range loads, so it being enabled again with the
            // expected count means the load for that selection has finished.
            assertTrue(ElderHomeFixture.waitFor(() -> range.isEnabled() && list.getAdapter().getItemCount() == shown));
        }
        // After the last range finds nothing, the no-data panel shows.
        assertEquals(View.VISIBLE, historyScreen.findViewById(R.id.health_info2_history_no_data_panel).getVisibility());
    }

    @Test
    public void readingStillMeasuringIsNotSavedAndTheNc150KeepsItsOwnTime() throws Exception {
        ElderHomeFixture.signIn(ctx, "U22N");
        ElderHomeFixture.addElder(ctx, "E22N", "R22N", "U22N");
        Calendar at = new Calendar.Builder().setDate(2026, Calendar.FEBRUARY, 9).setTimeOfDay(6, 3, 0).build();
        // The oximeter is not told to lift a finger, so its reading counts as still being
        // measured.
        BleMeasuringDevice.oximeter("00:11:22:33:44:13", 96, 70, 1.8f).advertise();
        // The NC150 carries its own measurement time, which the saved record must keep instead of
        // the time of saving.
        BleMeasuringDevice.nc150Thermometer("00:11:22:33:44:12", 36.66f, at).advertise();
        Activity screen = pairFromHealthScreen("E22N", 2);
        assertTrue(ElderHomeFixture.waitFor(() -> "96".equals(text(screen, R.id.health_info2_spo2_value_textview))));
        // Saving while the oximeter is still measuring shows no confirm dialog, so nothing is
        // sent.
        screen.findViewById(R.id.health_info2_save_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // the NC150 is let in eight seconds after the scan starts; it hands its reading over when it lets go
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // 36.66 is shown rounded to one decimal place as 36.7.
        assertTrue(ElderHomeFixture.waitFor(() -> "36.7".equals(text(screen, R.id.health_info2_body_temperature_temp_value_textview))));
        assertTrue(StandInServer.list("elders/E22N/measurements").isEmpty());
        save(screen);
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.list("elders/E22N/measurements").size() == 1));
        // The temperature time is the NC150's own time in UTC, not the time the reading was
        // received or saved.
        assertEquals(utc(at), StandInServer.list("elders/E22N/measurements").get(0).get("temperature_measured_dt").getAsString());
    }

    /**
     * Opens the health screen as the elder home's more tab does and, from its settings icon, the settings screen,
     * pairs every device that screen finds with its connect button, goes back and lets the health screen show.
     */
    private Activity pairFromHealthScreen(String elderId, int devices) throws Exception {
        // Only create() runs for now; the remaining lifecycle steps run after pairing, as when the
        // screen comes back from the settings screen.
        ActivityController<DsmnElderHealthInfo2Activity> health = Robolectric.buildActivity(DsmnElderHealthInfo2Activity.class,
                new Intent(ctx, DsmnElderHealthInfo2Activity.class).putExtra("elder_user_id", elderId)).create();
        health.get().findViewById(R.id.toolbar_setting_image).performClick();
        // Built from the intent that the settings icon started.
        DsmnElderBluetoothSettingsActivity settings = Robolectric.buildActivity(DsmnElderBluetoothSettingsActivity.class,
                shadowOf(health.get()).getNextStartedActivity()).setup().get();
        RecyclerView others = settings.findViewById(R.id.bluetooth_settings_other_devices_listview);
        RecyclerView mine = settings.findViewById(R.id.bluetooth_settings_my_devices_listview);
        // Lets two seconds of scanning run on the main looper so that the advertisers are found.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Every advertiser started by the caller must appear under other devices before pairing
        // starts.
        assertTrue(ElderHomeFixture.waitFor(() -> others.getAdapter().getItemCount() == devices));
        for (int i = 0; i < devices; i++) {
            // Always taps the first row, because each paired device leaves the other-devices list
            // and the next one moves up to row 0.
            others.getChildAt(0).findViewById(R.id.row_other_bluetooth_device_connect_panel).performClick();
            ShadowLooper.idleMainLooper();
        }
        // After pairing, every device has moved from other devices to my devices.
        assertTrue(ElderHomeFixture.waitFor(() -> mine.getAdapter().getItemCount() == devices && others.getAdapter().getItemCount() == 0));
        settings.onBackPressed();
        // Finishes the health screen's lifecycle so that it starts reading from the newly paired
        // devices.
        return health.start().postCreate(null).resume().visible().get();
    }

    /**
     * Taps save and confirms the dialog; this expects the dialog to exist and fails with a null
     * pointer if the save showed none.
     */
    private static void save(Activity screen) {
        screen.findViewById(R.id.health_info2_save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok_cancel_positive_button).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Formats with milliseconds and a literal Z after converting to UTC, the same shape as the
     * service's times, so that strings can be compared exactly.
     */
    private static String utc(Calendar at) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(at.getTime());
    }
}
