/*
 * Walks the flow that links an elder to a robot. From the owned-robot list the user picks create
 * or search in the mapping popup and accepts the owner policy. The user then lands on the
 * registration screen or the search screen. Screens started for a result are run by hand with
 * answer, which builds the screen, lets the test act on it and feeds its result back to the
 * caller. started and startedForResult drain queued intents until one matches. The tests check
 * what reaches StandInServer, the local database and the files, and that a birth date left empty
 * is refused while the picker's range stops too young or too old a date.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Link an elder to a robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnRegisterElderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Drops the cached database helper after each test so the next one starts on a new
        // database file.
        ElderHomeFixture.closeDatabase(app);
    }

    /** Hands a screen's result back to the screen that started it for a result. */
    private static <T extends Activity> T answer(Activity caller, Class<T> screen, java.util.function.Consumer<T> use) throws InterruptedException {
        Intent started = startedForResult(caller, i -> isScreen(i, screen));
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        use.accept(activity);
        ShadowLooper.idleMainLooper();
        shadowOf(caller).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** From the robot list: the mapping choice, then the owner policy accepted; returns the started screen. */
    private Intent chooseAndAcceptPolicy(String serial, int choiceViewId) throws Exception {
        // Owner policy version 7 is seeded; the accepted version must reach the next screen as
        // owner_policy_version and be recorded under users/<id>/privacy-owner/7.
        JsonObject policy = new JsonObject();
        policy.addProperty("version", "7");
        policy.addProperty("version_dt", "2024-01-01");
        StandInServer.seed("privacy/owner", policy);

        DsmnOwnedRobotActivity robots = RobotsTestSupport.openRobots();
        ListView list = robots.findViewById(R.id.owned_robot_listview);
        RobotsTestSupport.waitFor(() -> RobotsTestSupport.rows(list).contains(serial));
        RobotsTestSupport.row(list, serial).performClick();

        // The clicked popup item decides the next screen: the create item leads to
        // DsmnRegisterElderActivity, the search item to DsmnSearchElderActivity.
        answer(robots, DsmnElderMappingPopupMenuActivity.class, popup -> popup.findViewById(choiceViewId).performClick());
        answer(robots, DsmnElderPrivacyAcceptanceActivity.class, page -> {
            try {
                // Clicks accept on each poll until a confirmation dialog is showing; its positive
                // button then confirms the policy.
                RobotsTestSupport.waitFor(() -> {
                    page.findViewById(R.id.elder_privacy_acceptance_accept_button).performClick();
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                });
            } catch (InterruptedException e) {
                // Consumer.accept cannot throw a checked exception, so an interrupted wait is
                // rethrown as an AssertionError that fails the test.
                throw new AssertionError(e);
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok_cancel_positive_button).performClick();
        });
        // Skips every other started intent and takes the one carrying owner_policy_version, which
        // must name the tapped robot and version 7.
        Intent next = started(robots, i -> i.hasExtra("owner_policy_version"));
        assertEquals(serial, next.getStringExtra("robot_serial_no"));
        assertEquals("7", next.getStringExtra("owner_policy_version"));
        return next;
    }

    /** The next screen started for a result that matches (the started screens are the application's, in order). */
    private static Intent startedForResult(Activity caller, java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        Intent[] found = new Intent[1];
        RobotsTestSupport.waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                if (wanted.test(r.intent)) {
                    found[0] = r.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Implicit intents such as the chooser have no component, so they never match a screen class.
     */
    private static boolean isScreen(Intent i, Class<?> screen) {
        return i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
    }

    /** The next started screen that matches, skipping the others. */
    private static Intent started(Activity from, java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        RobotsTestSupport.waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void pickBirthDate(DsmnRegisterElderActivity register, int yearsAgo) {
        register.findViewById(R.id.register_elder_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // DatePicker months are zero-based, so month 0 with day 15 picks 15 January of the year
        // yearsAgo before the current one.
        picker.updateDate(c.get(Calendar.YEAR) - yearsAgo, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registersNewElderWithMapAndCroppedPhoto() throws Exception {
        ElderHomeFixture.signIn(app, "U10");
        RobotsTestSupport.seedRobot("R10", "U10");
        Intent started = chooseAndAcceptPolicy("R10", R.id.elder_mapping_popup_menu_create_new_elder);
        assertEquals(DsmnRegisterElderActivity.class.getName(), started.getComponent().getClassName());
        DsmnRegisterElderActivity register = Robolectric.buildActivity(DsmnRegisterElderActivity.class, started).setup().get();

        ((EditText) register.findViewById(R.id.register_elder_name)).setText("Grace Hopper");
        register.findViewById(R.id.register_elder_gender_female).performClick();
        // Eighty years back; the main screen's contact row later shows this elder as "Age: 80
        // Years".
        pickBirthDate(register, 80);
        ((EditText) register.findViewById(R.id.register_elder_address)).setText("1 Loop Road");

        // The map: the user moves it to a position and saves.
        register.findViewById(R.id.register_elder_map).performClick();
        Intent mapIntent = started(register, i -> isScreen(i, DsmnElderMapsActivity.class));
        DsmnElderMapsActivity maps = Robolectric.buildActivity(DsmnElderMapsActivity.class, mapIntent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.elder_map_gmsmap);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map through the main looper, so the looper is idled before
        // map[0] is used.
        fragment.getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        // The last camera position, 13.75, 100.5, is the one saved; the register screen's map
        // field then holds it formatted as "13.75, 100.5".
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1, 1)));
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(13.75, 100.5)));
        ShadowLooper.idleMainLooper();
        maps.findViewById(R.id.toolbar_save_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("13.75, 100.5", ((EditText) register.findViewById(R.id.register_elder_map)).getText().toString());

        // The photo: popup, gallery, crop.
        register.findViewById(R.id.register_elder_profile_image).performClick();
        answer(register, DsmnProfileImagePopupActivity.class, popup -> {
            assertNull("no photo yet, no delete item", popup.findViewById(R.id.profile_image_popup_menu_delete_photo));
            popup.findViewById(R.id.profile_image_popup_menu_select_photo).performClick();
        });
        // The select-photo item starts a chooser for a result; it is answered with a file URI to a
        // 60 by 40 PNG written into the cache directory.
        Intent gallery = startedForResult(register, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop screen's result goes back to the register screen, which keeps the cropped image
        // for the registration.
        answer(register, DsmnCropImageActivity.class, crop -> crop.findViewById(R.id.crop_image_button).performClick());

        register.findViewById(R.id.register_elder_button).performClick();
        // Registration ends by starting the main screen; the intent is kept so the main screen can
        // be built from it below.
        Intent main = started(register, i -> isScreen(i, DsmnMainActivity.class));

        // The new elder's id is created during registration, so it is found on the server by robot
        // serial R10; records without robot_serial_no compare against "" and are skipped.
        JsonObject elder = StandInServer.list("elders").stream()
                .filter(e -> "R10".equals(e.has("robot_serial_no") ? e.get("robot_serial_no").getAsString() : "")).findFirst().get();
        assertEquals("Grace Hopper", elder.get("name").getAsString());
        String elderUserId = elder.get("elder_user_id").getAsString();
        String imagePath = elder.get("profile_image_path").getAsString();
        assertEquals("Grace Hopper", DsmnDbDataAccess.getElder(app, elderUserId).get(0).getUserDetail().getName());
        assertEquals(imagePath, DsmnDbDataAccess.getElder(app, elderUserId).get(0).getUserDetail().getProfileImagePath());
        // The photo file must exist in the elder's local folder, under the name
        // DsmnUtility.getFileNameNoExt gives for the server image path.
        assertTrue(new File(DsmnUtility.getLocalElderDirPath(app, elderUserId), DsmnUtility.getFileNameNoExt(imagePath)).isFile());
        assertNotNull(StandInServer.get("users/U10/privacy-owner/7"));
        // the main screen's row shows the new elder's age
        RecyclerView contacts = Robolectric.buildActivity(DsmnMainActivity.class, main).setup().get().findViewById(R.id.tab_main_contact_listview);
        // The contact row fills asynchronously, so the count and the age text are polled together.
        RobotsTestSupport.waitFor(() -> contacts.getChildCount() == 1 && "Age: 80 Years".equals(
                ((TextView) contacts.getChildAt(0).findViewById(R.id.row_main_tab_contact_age_text)).getText().toString()));
    }

    @Test
    public void searchFindsElderAndLinksItToRobot() throws Exception {
        ElderHomeFixture.signIn(app, "U10S");
        RobotsTestSupport.seedRobot("R10S", "U10S");
        // Seeds elder E10S, already owned by U10S and with the mobile phone the search will use,
        // plus U10S's owner monitor record.
        JsonObject known = new JsonObject();
        known.addProperty("elder_user_id", "E10S");
        known.addProperty("name", "Ada Search");
        known.addProperty("mobile_phone", "0812345678");
        known.addProperty("owner_user_id", "U10S");
        StandInServer.seed("elders/E10S", known);
        JsonObject monitor = new JsonObject();
        monitor.addProperty("user_id", "U10S");
        monitor.addProperty("elder_user_id", "E10S");
        monitor.addProperty("role", "owner");
        StandInServer.seed("elders/E10S/monitor/U10S", monitor);

        Intent started = chooseAndAcceptPolicy("R10S", R.id.elder_mapping_popup_menu_search_elder);
        assertEquals(DsmnSearchElderActivity.class.getName(), started.getComponent().getClassName());
        DsmnSearchElderActivity search = Robolectric.buildActivity(DsmnSearchElderActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.search_elder_value)).setText("0812345678");
        search.findViewById(R.id.search_elder_button).performClick();

        // The result screen is started for a result; clicking the elder's row links the elder, and
        // the search screen then starts the main screen.
        answer(search, DsmnSearchElderResultActivity.class, result -> {
            ListView list = result.findViewById(R.id.search_elder_result_listview);
            assertTrue(RobotsTestSupport.rows(list).contains("Ada Search"));
            RobotsTestSupport.row(list, "Ada Search").performClick();
        });
        started(search, i -> isScreen(i, DsmnMainActivity.class));
        // Linking writes robot serial R10S onto the elder's server record and stores the elder in
        // the local database.
        assertEquals("R10S", StandInServer.get("elders/E10S").get("robot_serial_no").getAsString());
        assertEquals("Ada Search", DsmnDbDataAccess.getElder(app, "E10S").get(0).getUserDetail().getName());
    }

    @Test
    public void birthDateYoungerThanAllowedIsRefused() throws Exception {
        ElderHomeFixture.signIn(app, "U10B");
        // Built directly with the extras the policy step would pass, without going through the
        // robot list.
        Intent start = new Intent(app, DsmnRegisterElderActivity.class)
                .putExtra("robot_serial_no", "R10B").putExtra("owner_policy_version", "7");
        DsmnRegisterElderActivity register = Robolectric.buildActivity(DsmnRegisterElderActivity.class, start).setup().get();

        // The picker offers only birth dates from 130 to 13 years ago.
        register.findViewById(R.id.register_elder_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the year of each bound is compared, so the day and month the picker uses do not
        // matter; one Calendar is reused for both bounds.
        Calendar bound = Calendar.getInstance();
        int year = bound.get(Calendar.YEAR);
        bound.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals(year - 13, bound.get(Calendar.YEAR));
        bound.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(year - 130, bound.get(Calendar.YEAR));
        picker.dismiss();

        // Without a birth date the app's message is shown and nothing is sent.
        ((EditText) register.findViewById(R.id.register_elder_birthdate)).setText("");
        register.findViewById(R.id.register_elder_button).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is shown in the app's single-button popup with
        // message_must_specific_birthdate.
        assertEquals(register.getString(R.string.message_must_specific_birthdate),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_only_ok_message_text)).getText().toString());
        // No elder record on the server names robot R10B, so nothing was sent for the empty birth
        // date.
        assertTrue(StandInServer.list("elders").stream().noneMatch(e -> e.has("robot_serial_no") && "R10B".equals(e.get("robot_serial_no").getAsString())));
    }
}
