package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.push.PushElderContact;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** The elder's contacts: listed, searched, added with a cropped photo, edited, deleted; phone rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderContactActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CareFixture.online(ctx);
        ElderHomeFixture.signIn(ctx, "U17");
        ElderHomeFixture.addElder(ctx, "E17", "R17", "U17");
    }

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    /**
     * Builds the detail screen fully (created, started, resumed and visible) so its views can be
     * clicked. The intent's extras choose the mode.
     */
    private DsmnElderContactDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(DsmnElderContactDetailActivity.class, intent).setup().visible().get();
    }

    @Test
    public void listSearchAddWithPhotoEditAndDelete() throws Exception {
        // One seeded contact, C1 with seq 1, makes the list start with exactly one row.
        StandInServer.seed("elders/E17/contacts/C1", ElderHomeFixture.json(
                "{'contact_id':'C1','contact_name':'Doctor Somchai','telephone':'021234567','seq':1}"));
        DsmnElderContactActivity list = Robolectric.buildActivity(DsmnElderContactActivity.class,
                new Intent(ctx, DsmnElderContactActivity.class).putExtra("elder_user_id", "E17")).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.contact_listview);
        // The rows arrive after setup returns, so the count is polled instead of checked at once.
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 1));

        // A contact that another carer adds for another elder is not listed here.
        DsmnContact elsewhere = new DsmnContact();
        elsewhere.setContactId("C9");
        elsewhere.setContactName("Elsewhere");
        // The contact is stored for E18 and then announced by push 12004 from another user. The
        // count staying at 1 shows the screen ignores pushes for other elders.
        DsmnDbDataAccess.addNewContact(ctx, "E18", elsewhere);
        PushElderContact added = new PushElderContact(12004);
        added.getSender().setUserId("U-other");
        added.getData().setElderUserId("E18");
        added.getData().setContactId("C9");
        EventBus.getDefault().post(added);
        ShadowLooper.idleMainLooper();
        // The looper has just run, so a push handled on the main thread would already have changed
        // the count.
        assertEquals(1, rows.getAdapter().getItemCount());

        // Add: the + of the owner opens the detail screen in mode 1.
        assertNotNull(((ImageView) list.findViewById(R.id.toolbar_add_image)).getDrawable());
        list.findViewById(R.id.toolbar_add_image).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("mode", 0));
        DsmnElderContactDetailActivity adding = detail(add);
        ((EditText) adding.findViewById(R.id.contact_detail_name_value_text)).setText("Nurse Malee");
        ((EditText) adding.findViewById(R.id.contact_detail_phone_value_text)).setText("+66812345678");
        // The photo goes through the popup, the gallery result and the crop screen's result,
        // handed back the way the host would.
        CareFixture.pickAndCropPhoto(adding, adding.findViewById(R.id.contact_detail_profile_image),
                CareFixture.picture(ctx.getCacheDir(), "picked.jpg", 0xffcc3333));
        assertNotNull(((ImageView) adding.findViewById(R.id.toolbar_save_image)).getDrawable());
        adding.findViewById(R.id.toolbar_save_image).performClick();
        assertTrue(ElderHomeFixture.waitFor(adding::isFinishing));
        // The new contact is read at index 1, after the seeded C1. Two stored contacts also show
        // the add was sent exactly once.
        List<com.google.gson.JsonObject> stored = StandInServer.list("elders/E17/contacts");
        assertEquals(2, stored.size());
        com.google.gson.JsonObject malee = stored.get(1);
        assertEquals("+66812345678", malee.get("telephone").getAsString());
        // The id the service gave the new contact is used to find it in the database and, later,
        // to edit and delete it.
        String newId = malee.get("contact_id").getAsString();
        DsmnContact inDb = DsmnDbDataAccess.getContact(ctx, "E17", newId).getContactList().get(0);
        assertEquals("Nurse Malee", inDb.getContactName());
        // The cropped photo must exist in the elder's contact folder under the profile path's file
        // name without its extension.
        assertTrue(new File(DsmnUtility.getLocalElderContactDirPath(ctx, "E17"),
                DsmnUtility.getFileNameNoExt(inDb.getProfileImagePath())).exists());
        // The list shows the new row only once the add reaches it, so the count is polled.
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 2));

        // Search by name.
        SearchView search = list.findViewById(R.id.contact_search_view);
        // The search view is expanded before the query is set. Clearing the query brings back both
        // rows.
        search.setIconified(false);
        search.setQuery("Malee", false);
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 1));
        search.setQuery("", false);
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 2));

        // Edit: mode 2 of the same screen.
        DsmnElderContactDetailActivity editing = detail(new Intent(ctx, DsmnElderContactDetailActivity.class)
                .putExtra("elder_user_id", "E17").putExtra("contact_id", newId).putExtra("mode", 2));
        ((EditText) editing.findViewById(R.id.contact_detail_phone_value_text)).setText("0898765432");
        editing.findViewById(R.id.toolbar_save_image).performClick();
        // The edit is checked on the service's copy of the contact, polling until its telephone
        // changes.
        assertTrue(ElderHomeFixture.waitFor(() ->
                "0898765432".equals(StandInServer.get("elders/E17/contacts/" + newId).get("telephone").getAsString())));

        // Delete: a long press of the owner, then the dialog's delete.
        list.findViewById(R.id.contact_listview).measure(1080, 1920);
        // Rows are laid out by hand so that child 0 has bounds where the touch events can land.
        rows.layout(0, 0, 1080, 1920);
        // Child 0 is the seeded C1, which the wait below expects to disappear from the service.
        CareFixture.longPress(rows, rows.getChildAt(0));
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.get("elders/E17/contacts/C1") == null));
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 1));

        // Another carer deletes the last contact: the push, sent off the main thread, changes the list on it.
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_CONTACT_DELETED, "{'elder_user_id':'E17','contact_id':'" + newId + "'}", "R17", "E17", "U17");
        // Right after the push the count is still 1, because the push's handling is posted to the
        // main thread. waitFor then lets it run and the list empties.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getAdapter().getItemCount() == 0));
    }

    @Test
    public void aPhoneNumberOutsideThePatternIsRefused() throws Exception {
        // An empty contact id with last_seq 0 sets up a fresh add in mode 1.
        DsmnElderContactDetailActivity adding = detail(new Intent(ctx, DsmnElderContactDetailActivity.class)
                .putExtra("elder_user_id", "E17").putExtra("contact_id", "").putExtra("mode", 1).putExtra("last_seq", 0));
        ((EditText) adding.findViewById(R.id.contact_detail_name_value_text)).setText("Nurse Malee");
        ((EditText) adding.findViewById(R.id.contact_detail_phone_value_text)).setText("12-34");
        adding.findViewById(R.id.toolbar_save_image).performClick();
        // The refusal shows the OK popup with the invalid-telephone message instead of saving.
        assertEquals(ctx.getString(R.string.message_invalid_telephone), CareFixture.shownMessage());
        // No contact path for E17 exists on the service, so nothing was sent.
        assertNull(StandInServer.get("elders/E17/contacts"));
        assertNotNull(adding);
    }
}
