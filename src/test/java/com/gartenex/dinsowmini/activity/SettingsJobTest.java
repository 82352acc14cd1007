/*
 * Opens each settings screen from the main screen's settings tab and checks what it writes to the
 * service and the local database. One long test edits and saves the profile twice, toggles
 * notification preferences, reads the about screen and its terms, sets and clears the app
 * passcode, and logs out. A second test removes the settings fragment between the logout request
 * and its reply and still expects the login screen. A third checks the profile's phone and e-mail
 * rules and deletes the account. The helpers take screens in order through jobs.next(), so each
 * step consumes the screen the previous tap started.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnUserDetail;
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuSettingFragment;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings, each screen opened from the main screen's settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class SettingsJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    // the settings menu: 0 profile, 1 privacy, 2 notification, 3 about, 4 logout
    private static final int PROFILE = 0, PRIVACY = 1, NOTIFICATION = 2, ABOUT = 3, LOGOUT = 4;

    @Test
    public void profilePreferencesAboutPasscodeAndLogout() throws Exception {
        // Signs in U-set, which opens the main screen, and switches to the settings tab; menu
        // positions follow the constants above.
        ListView menu = settingsTab(jobs.signedIn("U-set"));

        // profile: name, e-mail, sex, birth date (picked), phone and address saved on the service and the device
        Activity profile = open(menu, PROFILE);
        EditText name = profile.findViewById(R.id.user_profile_user_name);
        // The profile fills in asynchronously, so the starting name is awaited before it is
        // overwritten.
        UserJobs.waitFor(() -> name.getText().toString().equals("Carer U-set"));
        name.setText("Malee Sukjai");
        ((EditText) profile.findViewById(R.id.user_profile_user_email)).setText("malee@example.org");
        profile.findViewById(R.id.user_profile_gender_female).performClick();
        profile.findViewById(R.id.user_profile_user_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May: the field shows 07/05/1950
        // (day/month/year) and the service receives 1950-05-07T00:00:00.000Z.
        picker.updateDate(1950, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserJobs.waitFor(() -> text(profile, R.id.user_profile_user_birthdate).equals("07/05/1950"));
        ((EditText) profile.findViewById(R.id.user_profile_mobile_phone)).setText("+66812345678");
        ((EditText) profile.findViewById(R.id.user_profile_address)).setText("9 Moo 3, Udon Thani");
        profile.findViewById(R.id.toolbar_save_image).performClick();
        // The screen finishing is awaited before the service record is read.
        UserJobs.waitFor(profile::isFinishing);
        JsonObject onService = StandInServer.get("users/U-set");
        // All six fields are joined with | so one assertion reports every mismatch together; sex
        // is f after the female choice.
        assertEquals("Malee Sukjai|malee@example.org|f|1950-05-07T00:00:00.000Z|+66812345678|9 Moo 3, Udon Thani",
                String.join("|", onService.get("name").getAsString(), onService.get("email").getAsString(), onService.get("sex").getAsString(),
                        onService.get("birth_date").getAsString(), onService.get("mobile_phone").getAsString(), onService.get("address").getAsString()));
        // The stored detail must match the service and also keep the token type g that the sign-in
        // stored.
        DsmnUserDetail stored = DsmnDbDataAccess.getUser(jobs.app).getUserDetail();
        assertEquals("Malee Sukjai|malee@example.org|f|1950-05-07T00:00:00.000Z|+66812345678|9 Moo 3, Udon Thani", String.join("|", stored.getName(),
                stored.getEmail(), stored.getSex(), stored.getBirthDate(), stored.getMobilePhone(), stored.getAddress()));
        // the device's sign-in stays with the user, and the profile reopens with the saved values
        assertEquals("g", stored.getCurrentUserTokenType());
        Activity reopened = open(menu, PROFILE);
        UserJobs.waitFor(() -> text(reopened, R.id.user_profile_user_name).equals("Malee Sukjai")
                && text(reopened, R.id.user_profile_address).equals("9 Moo 3, Udon Thani"));
        assertEquals("07/05/1950", text(reopened, R.id.user_profile_user_birthdate));
        // a second save keeps the birth date on the service
        reopened.findViewById(R.id.toolbar_save_image).performClick();
        UserJobs.waitFor(reopened::isFinishing);
        // Saved without edits, the birth date goes back through the displayed 07/05/1950, and the
        // service must still hold the same timestamp.
        assertEquals("1950-05-07T00:00:00.000Z", StandInServer.get("users/U-set").get("birth_date").getAsString());

        // notification preferences persist
        Activity notification = open(menu, NOTIFICATION);
        // In-app sound starts checked; its click turns it off, and vibration's click turns it on,
        // as the reopened screen then shows.
        UserJobs.waitFor(() -> ((CheckBox) notification.findViewById(R.id.notification_enable_in_app_sound)).isChecked());
        notification.findViewById(R.id.notification_enable_in_app_sound).performClick();
        notification.findViewById(R.id.notification_enable_in_app_vibration).performClick();
        // A second screen opened from the menu reads the saved preferences, not the first screen's
        // views.
        Activity again = open(menu, NOTIFICATION);
        UserJobs.waitFor(() -> ((CheckBox) again.findViewById(R.id.notification_enable_in_app_vibration)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.notification_enable_in_app_sound)).isChecked());
        assertFalse(DsmnDbDataAccess.getAppSettings(jobs.app).isNotificationInAppSoundEnabled());

        // about: installed and latest version; its terms open the disclaimer text
        StartJobs.seed("apps/android", "{'app_version':'3.2.0'}");
        // The disclaimer is seeded under the default locale's language code, the key the about
        // screen is expected to ask for.
        StartJobs.seed("disclaimers/term_of_service/" + Locale.getDefault().getLanguage(), "{'disclaimer_list':[{'text':'<p>Terms of the service</p>'}]}");
        Activity about = open(menu, ABOUT);
        UserJobs.waitFor(() -> text(about, R.id.about_lastest_version_text).equals("3.2.0"));
        // 3.1.10 is the installed app version the screen reports; 3.2.0 comes from the seeded
        // apps/android record.
        assertEquals("3.1.10", text(about, R.id.about_current_version_text));
        about.findViewById(R.id.about_term_of_service_text).performClick();
        Activity disclaimer = jobs.next();
        // Terms of service open the disclaimer screen with type 0; -1 would mean the extra is
        // missing.
        assertEquals(0, disclaimer.getIntent().getIntExtra("disclaimer_type", -1));
        WebView page = disclaimer.findViewById(R.id.disclaimer_text);
        UserJobs.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Terms of the service</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // the app passcode: set, a wrong one refused, then turned off with the right one
        Activity privacy = open(menu, PRIVACY);
        CheckBox lock = privacy.findViewById(R.id.user_privacy_menu_passcode_lock_checkbox);
        // Ticking the lock opens the passcode screen in mode 0, to set a new code.
        lock.performClick();
        Activity setup = passcodeScreen(0);
        // Eight digits: the code 1234 entered, then 1234 again to confirm; the screen has closed
        // after both.
        type(setup, "12341234");
        assertTrue(setup.isFinishing());
        // The passcode is stored encrypted; decrypting it gives back the four digits.
        assertEquals("1234", DsmnCrypto.decryptData(DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(jobs.app)));
        UserJobs.waitFor(() -> lock.isChecked()
                && privacy.findViewById(R.id.user_privacy_menu_change_passcode_panel).getVisibility() == View.VISIBLE);
        // Unticking asks for the current code, in mode 1, before the lock is turned off.
        lock.performClick();
        Activity verify = passcodeScreen(1);
        type(verify, "9999");
        // A wrong code, 9999, leaves the screen open and changes its title to the invalid-code
        // caption.
        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.caption_user_passcode_invalid_confirm_value), text(verify, R.id.user_passcode_setting_title_textview));
        type(verify, "1234");
        assertTrue(verify.isFinishing());
        UserJobs.waitFor(() -> !lock.isChecked()
                && privacy.findViewById(R.id.user_privacy_menu_change_passcode_panel).getVisibility() == View.GONE);
        // Turning the lock off leaves an empty stored passcode.
        assertEquals("", DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(jobs.app));

        // logout: off the service, off the device, back to login
        menu.performItemClick(null, LOGOUT, LOGOUT);
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertEquals(DsmnLoginActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());
        assertEquals(null, StandInServer.get("users/U-set/logon"));
        // An empty id means the device no longer holds a user; see storedUserId.
        assertEquals("", storedUserId());
    }

    @Test
    public void logoutEndsOnTheLoginScreenWhenTheSettingsTabIsGoneBeforeTheReply() throws Exception {
        DsmnMainActivity main = jobs.signedIn("U-out");
        ListView menu = settingsTab(main);
        menu.performItemClick(null, LOGOUT, LOGOUT);
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        // the tab is taken down, as on a rotation, before the service answers
        FragmentManager fragments = main.getSupportFragmentManager();
        // The settings tab fragment is found by type; get() fails the test if none is attached.
        Fragment tab = fragments.getFragments().stream().filter(f -> f instanceof DsmnMainTabMenuSettingFragment).findFirst().get();
        // commitNow removes it synchronously, so the fragment is gone before anything else on the
        // main looper runs.
        fragments.beginTransaction().remove(tab).commitNow();
        // The login screen must still open even though the fragment that asked for logout no
        // longer exists.
        assertEquals(DsmnLoginActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());
        assertEquals("", storedUserId());
    }

    @Test
    public void profileRulesAndAccountDelete() throws Exception {
        ListView menu = settingsTab(jobs.signedIn("U-del"));
        Activity profile = open(menu, PROFILE);
        UserJobs.waitFor(() -> text(profile, R.id.user_profile_user_name).equals("Carer U-del"));

        // a phone number that is not 4 to 11 digits, or an e-mail that is not one, is refused before the service
        ((EditText) profile.findViewById(R.id.user_profile_mobile_phone)).setText("12-3456");
        // The dashed number 12-3456 is refused with the phone message.
        profile.findViewById(R.id.toolbar_save_image).performClick();
        assertEquals(profile.getString(R.string.message_invalid_telephone), StartJobs.dialogText(R.id.popup_only_ok_message_text));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) profile.findViewById(R.id.user_profile_mobile_phone)).setText("");
        ((EditText) profile.findViewById(R.id.user_profile_user_email)).setText("not-an-address");
        profile.findViewById(R.id.toolbar_save_image).performClick();
        assertEquals(profile.getString(R.string.message_invalid_email_value), StartJobs.dialogText(R.id.popup_only_ok_message_text));
        ShadowDialog.getLatestDialog().dismiss();
        // The e-mail on the service is still the account's original, so neither refused save
        // reached the service.
        assertEquals("u-del@example.org", StandInServer.get("users/U-del").get("email").getAsString());

        // delete the account: gone on the service and the device, back to login
        profile.findViewById(R.id.user_profile_delete_account).performClick();
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertEquals(DsmnLoginActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());
        // Deleting the account removes the whole user record on the service, not just its logon.
        assertEquals(null, StandInServer.get("users/U-del"));
        assertEquals("", storedUserId());
    }

    /** The main screen's settings tab and its menu. */
    private static ListView settingsTab(DsmnMainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).view.performClick();
        // The tab's fragment creates its list after the click, so the list's view and then its
        // first rows are awaited before use.
        UserJobs.waitFor(() -> main.findViewById(R.id.main_tab_setting_listview) != null);
        ListView menu = main.findViewById(R.id.main_tab_setting_listview);
        UserJobs.waitFor(() -> menu.getChildCount() > 0);
        return menu;
    }

    /** Taps a settings menu item and shows the screen it opens. */
    private Activity open(ListView menu, int position) throws InterruptedException {
        // getChildAt(position) matches the menu item only while the first visible row is position
        // 0.
        menu.performItemClick(menu.getChildAt(position), position, position);
        return jobs.next();
    }

    /**
     * Returns the stored user's id, or an empty string when getUser throws because no user is
     * stored.
     */
    private String storedUserId() {
        try {
            return DsmnDbDataAccess.getUser(jobs.app).getUserId();
        } catch (DsmnException noUser) {
            return "";
        }
    }

    /** The passcode screen the privacy screen asked for, in the mode it asked for. */
    private Activity passcodeScreen(int mode) throws InterruptedException {
        Activity keypad = jobs.next();
        assertEquals(DsmnUserPasscodeActivity.class, keypad.getClass());
        // getIntExtra returns -1 when mode is absent, so a screen opened without a mode fails
        // here.
        assertEquals(mode, keypad.getIntent().getIntExtra("mode", -1));
        return keypad;
    }

    private static void type(Activity keypad, String digits) throws InterruptedException {
        int[] keys = {R.id.user_passcode_setting_0_textview, R.id.user_passcode_setting_1_textview, R.id.user_passcode_setting_2_textview,
                R.id.user_passcode_setting_3_textview, R.id.user_passcode_setting_4_textview, R.id.user_passcode_setting_5_textview,
                R.id.user_passcode_setting_6_textview, R.id.user_passcode_setting_7_textview, R.id.user_passcode_setting_8_textview,
                R.id.user_passcode_setting_9_textview};
        for (char c : digits.toCharArray()) {
            // Each character indexes the key table by its digit value, so '7' - '0' gives 7; a
            // non-digit would fall outside the ten keys.
            keypad.findViewById(keys[c - '0']).performClick();
            // The condition is already true, so the wait returns at once; it is there to let each
            // press's work run before the next key.
            UserJobs.waitFor(() -> true);
        }
    }

    /**
     * Works for EditText fields too, since EditText is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
