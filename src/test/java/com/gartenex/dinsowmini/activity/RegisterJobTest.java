package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register a new account after the sign-in, or merge it into an existing one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class RegisterJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    /** The register screen as the login screen opens it for a Google account the service doesn't know. */
    private static Activity register(String googleId, String name, String email) {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), DsmnRegisterUserActivity.class)
                .putExtra("base_url_service", StartJobs.BASE).putExtra("token_type", "g").putExtra("ext_user_id", googleId)
                .putExtra("ext_user_full_name", name).putExtra("ext_user_email", email).putExtra("ext_user_gender", "")
                .putExtra("ext_user_birthdate", "").putExtra("ext_user_profile_image_url", "");
        return Robolectric.buildActivity(DsmnRegisterUserActivity.class, intent).setup().get();
    }

    @Test
    public void registerRefusesAnEmptyNameAndOffersAMerge() throws Exception {
        // an empty name is refused with the app's message
        Activity screen = register("g-reg", "", "kanya@example.org");
        screen.findViewById(R.id.register_user_button).performClick();
        assertEquals(screen.getString(R.string.message_missing_username_value), StartJobs.dialogText(R.id.popup_only_ok_message_text));

        // with a name: the account is made on the service, stored here, and the privacy policy comes next
        ((EditText) screen.findViewById(R.id.register_user_name)).setText("Kanya Reg");
        screen.findViewById(R.id.register_user_button).performClick();
        assertEquals(DsmnPrivacyAcceptanceActivity.class, jobs.next().getClass());
        String userId = DsmnDbDataAccess.getUser(jobs.app).getUserId();
        JsonObject account = StandInServer.get("users/" + userId);
        assertEquals("g-reg", account.get("google_user_id").getAsString());
        assertEquals("Kanya Reg", account.get("name").getAsString());
        assertEquals("Kanya Reg", DsmnDbDataAccess.getUser(jobs.app).getUserDetail().getName());

        // the e-mail of a Facebook account: the merge offer, and the merge on the service
        StartJobs.seed("users/U-fb", "{'user_id':'U-fb','facebook_user_id':'f-merge','name':'Kanya','email':'kanya.fb@example.org'}");
        register("g-merge", "Kanya G", "kanya.fb@example.org").findViewById(R.id.register_user_button).performClick();
        assertEquals(screen.getString(R.string.message_facebook_user_available_for_mergence),
                StartJobs.dialogText(R.id.popup_ok_cancel_messsage_text));
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        UserJobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.message_merge_user_success), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("g-merge", StandInServer.get("users/U-fb").get("google_user_id").getAsString());
    }
}
