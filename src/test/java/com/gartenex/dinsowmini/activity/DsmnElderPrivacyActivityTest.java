/*
 * Checks the elder privacy passcode for E15. openScreen stores user U15 and elder E15 and builds
 * the privacy screen before each test. enter and tap drive the passcode screen by clicking digit
 * views looked up by name, while serverPasscode and stored read the passcode from StandInServer
 * and the local database. One test turns the lock on with a passcode typed twice, checks that it
 * is stored encrypted and sent, then turns the lock off. The other stores a passcode first, then
 * checks that the home's view tab asks for it before starting a video call and refuses a wrong
 * one.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The elder's privacy passcode is set through the passcode screen, asked for by the view tab, and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderPrivacyActivityTest {
    /**
     * This is the Robolectric application context, used for the database, intents and resource
     * lookups.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The privacy screen built before each test, from which enter picks up the passcode screen it
     * started.
     */
    private DsmnElderPrivacyActivity privacy;
    /**
     * The passcode lock checkbox on the privacy screen, clicked to turn the lock on and off.
     */
    private CheckBox lock;

    @Before
    public void openScreen() throws Exception {
        ElderHomeFixture.signIn(ctx, "U15");
        ElderHomeFixture.addElder(ctx, "E15", "R15", "U15");
        privacy = Robolectric.buildActivity(DsmnElderPrivacyActivity.class,
                new Intent(ctx, DsmnElderPrivacyActivity.class).putExtra("elder_user_id", "E15")).setup().get();
        lock = privacy.findViewById(R.id.elder_privacy_menu_passcode_lock_checkbox);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, passed or failed, so the fixture's database is always closed.
        ElderHomeFixture.closeDatabase(ctx);
    }

    /** Opens the passcode screen the privacy screen asked for and taps the digits. */
    private DsmnUserPasscodeActivity enter(String... codes) throws Exception {
        // Fails at once if the privacy screen started anything other than the passcode screen.
        Intent asked = shadowOf(privacy).getNextStartedActivity();
        assertEquals(DsmnUserPasscodeActivity.class.getName(), asked.getComponent().getClassName());
        return tap(Robolectric.buildActivity(DsmnUserPasscodeActivity.class, asked).setup().get(), codes);
    }

    /**
     * Each string is one complete code entry. Passing "1234" twice covers both the entry and its
     * confirmation.
     */
    private DsmnUserPasscodeActivity tap(DsmnUserPasscodeActivity screen, String... codes) throws Exception {
        for (String code : codes) {
            // Running the main looper before each code lets the screen finish handling the
            // previous entry before new digits arrive.
            ShadowLooper.idleMainLooper();
            for (char digit : code.toCharArray()) {
                // The view id is looked up by name for each digit. getIdentifier returns 0 when no
                // view with that name exists.
                screen.findViewById(ctx.getResources().getIdentifier("user_passcode_setting_" + digit + "_textview",
                        "id", ctx.getPackageName())).performClick();
            }
        }
        return screen;
    }

    private static String serverPasscode() {
        com.google.gson.JsonObject elder = StandInServer.get("elders/E15");
        // A missing passcode field reads as an empty string, so an unset passcode and a cleared
        // one look the same.
        return elder.has("passcode") ? elder.get("passcode").getAsString() : "";
    }

    private String stored() {
        try {
            // Wraps the checked exception in an AssertionError, so this method can be called
            // inside waitFor lambdas.
            return DsmnDbModelDsmnElderPrivacy.getElderPrivacyPasscode(ctx, "E15");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void turningTheLockOnSetsThePasscodeAndOffClearsIt() throws Exception {
        // the elder home's view tab, open behind the privacy screen, starts no call for these passcodes
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        DsmnElderMainActivity home = ElderHomeFixture.openHome(ctx, "U15", "E15");
        ((TabLayout) home.findViewById(R.id.elder_tabs)).getTabAt(1).select();
        // Lets the tab switch finish before the passcode flow starts.
        ShadowLooper.idleMainLooper();

        TextView change = privacy.findViewById(R.id.elder_privacy_menu_change_passcode_textview);
        // The change-passcode row stays hidden until a passcode is set.
        assertFalse(change.isShown());
        lock.performClick();
        enter("1234", "1234");
        // Saving runs asynchronously, and both the local and the server copy must become
        // non-empty.
        assertTrue(ElderHomeFixture.waitFor(() -> !stored().isEmpty() && !serverPasscode().isEmpty()));
        // The local value is encrypted, and DsmnCrypto decrypts it back to the code that was
        // typed.
        assertEquals("1234", DsmnCrypto.decryptData(stored()));
        assertTrue(lock.isChecked());
        // Setting the passcode must not make the open home start any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ElderHomeFixture.waitFor(change::isShown));

        lock.performClick();
        // Turning the lock off asks for the current code once, with no confirmation step.
        enter("1234");
        assertTrue(ElderHomeFixture.waitFor(() -> !lock.isChecked() && stored().isEmpty() && serverPasscode().isEmpty()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theViewTabAsksForThePasscodeBeforeAutoAnswerAndRefusesAWrongOne() throws Exception {
        // The encrypted passcode goes straight into the local database, with no entry through the
        // screens.
        DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(ctx, "E15", DsmnCrypto.encryptData("1234"));
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        DsmnElderMainActivity home = ElderHomeFixture.openHome(ctx, "U15", "E15");
        ((TabLayout) home.findViewById(R.id.elder_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.elder_tab_view_auto_answer_video_call_panel).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(DsmnUserPasscodeActivity.class.getName(), asked.getComponent().getClassName());
        DsmnUserPasscodeActivity screen = tap(Robolectric.buildActivity(DsmnUserPasscodeActivity.class, asked).setup().get(), "9999");
        // A wrong code swaps the title for the invalid-code caption, keeps the screen open and
        // starts no call.
        assertTrue(ElderHomeFixture.waitFor(() -> ctx.getString(R.string.caption_user_passcode_invalid_confirm_value)
                .equals(((TextView) screen.findViewById(R.id.user_passcode_setting_title_textview)).getText().toString())));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The same passcode screen takes a second try, and the right code finishes it.
        tap(screen, "1234");
        assertTrue(ElderHomeFixture.waitFor(screen::isFinishing));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The call must start with videocall_mode 2 and carry the elder's id.
        assertEquals(2, call.getIntExtra("videocall_mode", -1));
        assertEquals("E15", call.getStringExtra("elder_user_id"));
    }
}
