/*
 * Drives the elder home and the profile screen through one long scenario whose steps rely on the
 * state earlier steps left behind. First it stores a signed-in owner and an elder, writes a JPEG
 * profile picture into the elder's folder, records two notifications, and seeds StandInServer with
 * a tenant menu order and two pronouns. After the home opens, the test checks the toolbar title,
 * picture, tabs and badge, and waits for the menu order to reach the database. The toolbar picture
 * then leads into the profile screen, where the owner edits and saves. Last, a rename push on the
 * still-open home is checked.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The elder home (name, picture, four tabs, unread badge, tenant menu order) and the profile screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderMainActivityTest {
    /**
     * This is the Robolectric application context, used for every database, file, resource and
     * screen call in the test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after each test even when an assertion stopped it early, so the database the
        // fixture used is always closed.
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void showsTheElderStoresTheMenuOrderAndSavesAProfileChange() throws Exception {
        // The ids passed next tie elder E11 to robot R11 and owner U11. R11 is the robot whose
        // menu order is seeded and whose id the push at the end carries.
        ElderHomeFixture.signIn(ctx, "U11");
        DsmnElder elder = ElderHomeFixture.addElder(ctx, "E11", "R11", "U11");
        elder.getUserDetail().setProfileImagePath("E11.jpg");
        elder.getUserDetail().setBirthDate("1941-03-09T00:00:00.000Z");
        // The profile and its image path are written to the database before the home opens,
        // because the home shows what is stored rather than this object.
        DsmnDbDataAccess.updateElderProfile(ctx, elder);
        DsmnDbDataAccess.updateElderProfileImagePath(ctx, "E11", "E11.jpg");
        // The picture's file name is built the same way as the saved photo's path checked later:
        // the elder's folder plus getFileNameNoExt of the image path.
        File picture = new File(DsmnUtility.getLocalElderDirPath(ctx, "E11"), DsmnUtility.getFileNameNoExt("E11.jpg"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // This writes a 40 by 40 bitmap as JPEG at quality 90. The try-with-resources closes
            // the stream before the home opens.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Two separate notifications for E11 are what make the unread badge read 2 further down.
        ElderHomeFixture.notify(ctx, "E11", "n1", 11021);
        ElderHomeFixture.notify(ctx, "E11", "n2", 11021);
        // The menu order names tenant T11 and holds two entries. The second, described as Songs,
        // is what the wait below expects at index 1.
        StandInServer.seed("robots/R11/menuorder", ElderHomeFixture.json("{'tenant_code':'T11','menu_order':["
                + "{'menu_type':'content-category','menu_level':'system','menu_id':'6','menu_desc':'','menu_bgcolor':'#336699'},"
                + "{'menu_type':'content-category','menu_level':'tenant','menu_id':'t1','menu_desc':'Songs','menu_bgcolor':'#993366'}]}"));
        // p1 has one name and p2 has two. With the leading no-setting entry, that gives the four
        // spinner rows the profile screen waits for: no-setting, Grandma, Auntie, Aunt. The
        // expected title "Grandma E11" carries p1's name.
        StandInServer.seed("pronouns/en/p1", ElderHomeFixture.json("{'pronoun_id':'p1','pronoun_names':[{'name':'Grandma','filename':'p1.mp3'}]}"));
        StandInServer.seed("pronouns/en/p2", ElderHomeFixture.json("{'pronoun_id':'p2','pronoun_names':[{'name':'Auntie','filename':'p2.mp3'},{'name':'Aunt','filename':'p2b.mp3'}]}"));

        DsmnElderMainActivity home = ElderHomeFixture.openHome(ctx, "U11", "E11");
        assertEquals("Grandma E11", home.getSupportActionBar().getTitle().toString());
        ImageView profile = home.findViewById(R.id.toolbar_profile_imageview);
        // The picture loads asynchronously, so waitFor polls until the drawable is something other
        // than the default person icon.
        assertTrue(ElderHomeFixture.waitFor(() -> profile.getDrawable() != null
                && shadowOf(profile.getDrawable()).getCreatedFromResId() != R.drawable.ic_baseline_person_white_24));
        TabLayout tabs = home.findViewById(R.id.elder_tabs);
        // There are four tabs, and the custom view of the last one carries the "more" caption.
        assertEquals(4, tabs.getTabCount());
        assertEquals(home.getString(R.string.caption_more),
                ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.custom_tab_textview)).getText().toString());
        assertEquals(View.VISIBLE, ElderHomeFixture.badge(home).getVisibility());
        assertEquals("2", ElderHomeFixture.badge(home).getText().toString());
        // Three conditions are polled together: the robot's tenant code, two stored menus, and
        // Songs second.
        assertTrue(ElderHomeFixture.waitFor(() -> {
            try {
                return "T11".equals(DsmnDbModelDsmnRobotTenant.getRobotTenantCode(ctx, "R11"))
                        && DsmnDbModelDsmnTenantMenuOrder.getTenantMenus(ctx, "T11").size() == 2
                        && "Songs".equals(DsmnDbModelDsmnTenantMenuOrder.getTenantMenus(ctx, "T11").get(1).getMenuDesc());
            } catch (Exception storingAgain) {
                // the home asks for the menus twice (onCreate and onResume): each answer clears them and stores them again
                return false;
            }
        }));

        // the toolbar picture opens the profile; the owner changes the hospital phone and the pronoun and saves
        profile.performClick();
        // Robolectric records the started intent instead of launching it, so the profile screen is
        // built from that same intent by hand.
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(DsmnElderProfileActivity.class.getName(), asked.getComponent().getClassName());
        DsmnElderProfileActivity screen = Robolectric.buildActivity(DsmnElderProfileActivity.class, asked).setup().get();
        EditText name = screen.findViewById(R.id.elder_profile_name_edittext);
        assertEquals("Grandma E11", name.getText().toString());
        // The stored ISO birth date 1941-03-09 appears in day/month/year form.
        assertEquals("09/03/1941", ((EditText) screen.findViewById(R.id.elder_profile_birth_date_edittext)).getText().toString());
        Spinner pronoun = screen.findViewById(R.id.elder_profile_pronoun_spinner);
        // the list starts with the no-setting entry, then each name of the pronouns fetched from the service
        assertTrue(ElderHomeFixture.waitFor(() -> pronoun.getCount() == 4));
        // Index 2 of no-setting, Grandma, Auntie, Aunt is Auntie, from pronoun p2, the id both
        // stores are expected to hold after saving.
        pronoun.setSelection(2);
        ((EditText) screen.findViewById(R.id.elder_profile_hospital_phone_edittext)).setText("021234567");
        CareFixture.pickAndCropPhoto(screen, screen.findViewById(R.id.elder_profile_image), CareFixture.picture(ctx.getCacheDir(), "new.jpg", 0xff33cc66));
        screen.findViewById(R.id.elder_profile_save_button).performClick();
        // The screen finishes only once saving completes, so later checks wait for isFinishing
        // first.
        assertTrue(ElderHomeFixture.waitFor(screen::isFinishing));
        // the new photo is kept in the elder's folder, from which the profile shows it
        String photo = StandInServer.get("elders/E11").get("profile_image_path").getAsString();
        assertTrue(new File(DsmnUtility.getLocalElderDirPath(ctx, "E11"), DsmnUtility.getFileNameNoExt(photo)).isFile());
        // A fresh profile screen opened from the same intent has to show the saved photo rather
        // than the no-profile placeholder.
        ImageView shown = Robolectric.buildActivity(DsmnElderProfileActivity.class, asked).setup().get().findViewById(R.id.elder_profile_image);
        assertTrue(ElderHomeFixture.waitFor(() -> shown.getDrawable() != null
                && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.ic_no_profile_gray_768x768));
        assertTrue(StandInServer.getJson("elders/E11").contains("\"hospital_phone\":\"021234567\""));
        DsmnElder stored = DsmnDbDataAccess.getElder(ctx, "E11").get(0);
        assertEquals("021234567", stored.getUserDetail().getHospitalPhone());
        assertEquals("p2", stored.getPronounId());
        assertEquals("p2", StandInServer.get("elders/E11").get("pronoun_id").getAsString());
        // The birth date was not edited, so it comes back unchanged in ISO form on both sides.
        assertEquals("1941-03-09T00:00:00.000Z", StandInServer.get("elders/E11").get("birth_date").getAsString());
        assertEquals("1941-03-09T00:00:00.000Z", stored.getUserDetail().getBirthDate());

        // renamed on another device: the push, sent off the main thread, shows the new name on the home's toolbar
        stored.getUserDetail().setName("Granny E11");
        // The new name goes into the database before the push, because the home reads the name
        // from there when it handles the push.
        DsmnDbDataAccess.updateElderProfile(ctx, stored);
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_PROFILE_CHANGED, "{'elder_user_id':'E11','profile_image_changed':false}", "R11", "E11", "U11");
        // Right after the push the title is still the old one, which shows the change is posted to
        // the main thread and not applied at once.
        assertEquals("Grandma E11", home.getSupportActionBar().getTitle().toString());
        assertTrue(ElderHomeFixture.waitFor(() -> "Granny E11".equals(home.getSupportActionBar().getTitle().toString())));
    }
}
