package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;
import com.google.gson.JsonParser;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6 (settings): notification preferences, about and terms, the app passcode. DsmnApp is not in this build yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsJobTest {

    private static final String BASE = UserJobs.BASE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedUp() throws Exception {
        UserJobs.signUp(app);
    }

    @Test
    public void preferencesAboutTermsAndPasscode() throws Exception {
        // notification preferences persist
        Activity notification = Robolectric.buildActivity(DsmnNotificationActivity.class).setup().get();
        UserJobs.waitFor(() -> ((CheckBox) notification.findViewById(R.id.notification_enable_in_app_sound)).isChecked());
        notification.findViewById(R.id.notification_enable_in_app_sound).performClick();
        notification.findViewById(R.id.notification_enable_in_app_vibration).performClick();
        assertFalse(DsmnDbDataAccess.getAppSettings(app).isNotificationInAppSoundEnabled());
        assertTrue(DsmnDbDataAccess.getAppSettings(app).isNotificationInAppVibrationEnabled());
        Activity again = Robolectric.buildActivity(DsmnNotificationActivity.class).setup().get();
        UserJobs.waitFor(() -> ((CheckBox) again.findViewById(R.id.notification_enable_in_app_vibration)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.notification_enable_in_app_sound)).isChecked());

        // about: installed and latest version; its terms open the disclaimer text
        StandInServer.seed("apps/android", JsonParser.parseString("{'app_version':'3.2.0'}").getAsJsonObject());
        StandInServer.seed("disclaimers/term_of_service/" + Locale.getDefault().getLanguage(),
                JsonParser.parseString("{'disclaimer_list':[{'text':'<p>Terms of the service</p>'}]}").getAsJsonObject());
        Activity about = Robolectric.buildActivity(DsmnAboutActivity.class).setup().get();
        UserJobs.waitFor(() -> text(about, R.id.about_lastest_version_text).equals("3.2.0"));
        assertEquals("3.1.10", text(about, R.id.about_current_version_text));
        about.findViewById(R.id.about_term_of_service_text).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(0, terms.getIntExtra("disclaimer_type", -1));
        Activity disclaimer = Robolectric.buildActivity(DsmnDisclaimerActivity.class, terms).setup().get();
        WebView page = disclaimer.findViewById(R.id.disclaimer_text);
        UserJobs.waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertEquals("<p>Terms of the service</p>", shadowOf(page).getLastLoadData().data);

        // the app passcode: set, a wrong one refused, then turned off with the right one
        Activity privacy = Robolectric.buildActivity(DsmnUserPrivacyActivity.class).setup().get();
        CheckBox lock = privacy.findViewById(R.id.user_privacy_menu_passcode_lock_checkbox);
        lock.performClick();
        Activity setup = passcodeScreen(privacy, 0);
        type(setup, "12341234");
        assertTrue(setup.isFinishing());
        assertEquals("1234", DsmnCrypto.decryptData(DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(app)));
        UserJobs.waitFor(() -> lock.isChecked()
                && privacy.findViewById(R.id.user_privacy_menu_change_passcode_panel).getVisibility() == View.VISIBLE);

        lock.performClick();
        Activity verify = passcodeScreen(privacy, 1);
        type(verify, "9999");
        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.caption_user_passcode_invalid_confirm_value),
                text(verify, R.id.user_passcode_setting_title_textview));
        assertEquals("1234", DsmnCrypto.decryptData(DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(app)));
        type(verify, "1234");
        assertTrue(verify.isFinishing());
        UserJobs.waitFor(() -> !lock.isChecked()
                && privacy.findViewById(R.id.user_privacy_menu_change_passcode_panel).getVisibility() == View.GONE);
        assertEquals("", DsmnDbModelDsmnUserPrivacy.getUserPrivacyPasscode(app));
    }

    /** The passcode screen the privacy screen asked for, in the mode it asked for. */
    static Activity passcodeScreen(Activity from, int mode) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DsmnUserPasscodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("mode", -1));
        return Robolectric.buildActivity(DsmnUserPasscodeActivity.class, intent).setup().get();
    }

    static void type(Activity keypad, String digits) throws InterruptedException {
        int[] keys = {R.id.user_passcode_setting_0_textview, R.id.user_passcode_setting_1_textview, R.id.user_passcode_setting_2_textview,
                R.id.user_passcode_setting_3_textview, R.id.user_passcode_setting_4_textview, R.id.user_passcode_setting_5_textview,
                R.id.user_passcode_setting_6_textview, R.id.user_passcode_setting_7_textview, R.id.user_passcode_setting_8_textview,
                R.id.user_passcode_setting_9_textview};
        for (char c : digits.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
            UserJobs.waitFor(() -> true);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
