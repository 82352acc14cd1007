/*
 * Exercises the pill reminder list and its detail screen for elder E18. Before each test, setUp
 * stores user U18 and elder E18 and seeds StandInServer with two drug units, the meal-slot usage
 * and one drug, D1. The test turns the lunch slot off, moves the breakfast time, adds a drug with
 * a cropped photo, edits it, deletes D1, and finally shows a drug that arrives by push. Each step
 * is checked against StandInServer, the local database and the row counts of the slot panels.
 * text, rows and usage are small readers for a view's text, a panel's child count and a field of
 * the server usage record.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;

/** Pill reminders: units and usage from the stand-in, a slot's toggle and time, a drug added with a photo, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnElderPillReminderActivityTest {
    /**
     * This is the Robolectric application context, used for the database, file paths and intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with its own signed-in user, elder and seeded
     * records.
     */
    @Before
    public void setUp() throws Exception {
        CareFixture.online(ctx);
        ElderHomeFixture.signIn(ctx, "U18");
        ElderHomeFixture.addElder(ctx, "E18", "R18", "U18");
        // T is the default unit and C, capsule, is the second. That is why the detail screen's
        // unit spinner at index 1 saves drug_unit_id C.
        StandInServer.seed("presettings/DRUG_UNIT", ElderHomeFixture.json("{'default_unit_id':'T','unit_list':["
                + "{'unit_id':'T','unit_name_list':[{'lang':'EN','single_name':'tablet','plural_name':'tablets'}]},"
                + "{'unit_id':'C','unit_name_list':[{'lang':'EN','single_name':'capsule','plural_name':'capsules'}]}]}"));
        // Breakfast, lunch and dinner are on at 08:00, 12:00 and 18:00, and the other slots are
        // off. Lunch starts at 1, so one tap of its switch should store 0.
        StandInServer.seed("elders/E18/drugusage", ElderHomeFixture.json("{'breakfast_enabled':1,'breakfast_time':'08:00',"
                + "'lunch_enabled':1,'lunch_time':'12:00','dinner_enabled':1,'dinner_time':'18:00','before_sleep_enabled':0,"
                + "'before_sleep_time':'21:00','every_4hours_enabled':0,'every_4hours_time':'06:00','every_6hours_enabled':0,'every_6hours_time':'06:00'}"));
        // D1 has meal_usage 3 and breakfast 1. These are the same values the pushed drug at the
        // end uses, and both land in the breakfast after-meal panel.
        StandInServer.seed("elders/E18/drugs/D1", ElderHomeFixture.json("{'drug_id':'D1','drug_name':'Aspirin','total_quantity':30,"
                + "'take_quantity':1,'drug_unit_id':'T','take_start_date':'2026-01-05','take_start_meal':1,'meal_usage':3,'breakfast':1}"));
    }

    /**
     * Runs after each test, passed or failed, so the fixture's database is always closed.
     */
    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    /**
     * Returns the text of the view with this id on the given screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the number of child views in the panel with this id, which the test treats as the
     * number of drug rows in that slot.
     */
    private static int rows(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    @Test
    public void usageTogglesTimesAndDrugAddedWithPhotoEditedDeleted() throws Exception {
        // Opened as the elder home's "more" tab opens it.
        DsmnElderPillReminderActivity list = Robolectric.buildActivity(DsmnElderPillReminderActivity.class,
                new Intent(ctx, DsmnElderPillReminderActivity.class).putExtra("elder_user_id", "E18")).setup().visible().get();
        // Usage and drugs load asynchronously, so the test waits until both the 08:00 time and
        // D1's single breakfast row are shown.
        assertTrue(ElderHomeFixture.waitFor(() -> "08:00".equals(text(list, R.id.drug_usage_breakfast_group_time))
                && rows(list, R.id.drug_usage_breakfast_after_meal_data_panel) == 1));
        // The units seeded with lang EN are looked up locally with "en", and the second unit's
        // single name is capsule.
        assertEquals("capsule", DsmnDbDataAccess.getDrugUnit(ctx, "en").getUnitList().get(1).getUnitNameList().get(0).getSingleName());

        // The lunch slot's switch and the breakfast time.
        ((CompoundButton) list.findViewById(R.id.drug_usage_lunch_group_clock)).performClick();
        // usage reads the field as a string, so the switched-off lunch slot compares as "0".
        assertTrue(ElderHomeFixture.waitFor(() -> "0".equals(usage("lunch_enabled"))));
        list.findViewById(R.id.drug_usage_breakfast_group_time).performClick();
        TimePickerDialog time = CareFixture.shownDialog();
        // 7:30 is set on the picker and then confirmed, and it should appear zero-padded as 07:30.
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ElderHomeFixture.waitFor(() -> "07:30".equals(text(list, R.id.drug_usage_breakfast_group_time))));
        assertEquals("07:30", usage("breakfast_time"));
        // The same two changes must also be in the local usage record, not only on StandInServer.
        assertEquals(0, DsmnDbDataAccess.getDrugUsage(ctx, "E18").getLunchEnabled());
        assertEquals("07:30", DsmnDbDataAccess.getDrugUsage(ctx, "E18").getBreakfastTime());

        // Add: name, amounts, unit, meal, start date and a cropped photo.
        assertNotNull(((ImageView) list.findViewById(R.id.toolbar_add_image)).getDrawable());
        list.findViewById(R.id.toolbar_add_image).performClick();
        DsmnElderPillReminderDetailActivity adding = CareFixture.startedScreen(list, DsmnElderPillReminderDetailActivity.class);
        ((EditText) adding.findViewById(R.id.pill_detail_drug_name)).setText("Metformin");
        ((EditText) adding.findViewById(R.id.pill_detail_total_quantity)).setText("60");
        ((EditText) adding.findViewById(R.id.pill_detail_take_quantity)).setText("2");
        ((android.widget.Spinner) adding.findViewById(R.id.pill_detail_drug_unit)).setSelection(1);
        ((CheckBox) adding.findViewById(R.id.pill_detail_meal_dinner)).performClick();
        // Dinner plus after-meal is what places the new drug in the dinner after-meal panel
        // checked further down.
        adding.findViewById(R.id.pill_detail_usage_after_meal).performClick();
        adding.findViewById(R.id.pill_detail_start_take_date_text).performClick();
        // The start date is three days after today, so it depends on the run date. The expected
        // text is built with %tF, which gives yyyy-MM-dd.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog date = CareFixture.shownDialog();
        date.getDatePicker().updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String start = String.format("%tF", later);
        assertTrue(ElderHomeFixture.waitFor(() -> start.equals(text(adding, R.id.pill_detail_start_take_date_text))));
        CareFixture.pickAndCropPhoto(adding, adding.findViewById(R.id.pill_detail_drug_image),
                CareFixture.picture(ctx.getCacheDir(), "pill.jpg", 0xff33aa33));
        assertNotNull(((ImageView) adding.findViewById(R.id.toolbar_save_image)).getDrawable());
        adding.findViewById(R.id.toolbar_save_image).performClick();
        // Checks that the detail screen has finished after its save.
        CareFixture.finished(adding);
        // D1 is the first drug listed on StandInServer, so the new drug is expected at index 1.
        JsonObject added = StandInServer.list("elders/E18/drugs").get(1);
        String newId = added.get("drug_id").getAsString();
        assertEquals("Metformin", added.get("drug_name").getAsString());
        // The quantity typed as text comes back from StandInServer as the number 60.
        assertEquals(60f, added.get("total_quantity").getAsFloat(), 0f);
        assertEquals("C", added.get("drug_unit_id").getAsString());
        assertEquals(1, added.get("dinner").getAsInt());
        assertEquals(start, added.get("take_start_date").getAsString());
        DsmnDrug stored = DsmnDbDataAccess.getDrug(ctx, "E18", newId);
        // The local image path must match the one StandInServer received, and the photo file sits
        // in the elder's drug folder under getFileNameNoExt of that path.
        assertEquals(added.get("drug_image_path").getAsString(), stored.getDrugImagePath());
        assertTrue(new File(DsmnUtility.getLocalElderDrugDirPath(ctx, "E18"),
                DsmnUtility.getFileNameNoExt(stored.getDrugImagePath())).exists());
        assertTrue(ElderHomeFixture.waitFor(() -> rows(list, R.id.drug_usage_dinner_after_meal_data_panel) == 1));

        // Edit: the new row opens it in mode 2.
        ((ViewGroup) list.findViewById(R.id.drug_usage_dinner_after_meal_data_panel)).getChildAt(0).performClick();
        DsmnElderPillReminderDetailActivity editing = CareFixture.startedScreen(list, DsmnElderPillReminderDetailActivity.class);
        // The row's tap started the detail screen with mode 2. The 0 passed to getIntExtra only
        // applies if the extra is missing.
        assertEquals(2, editing.getIntent().getIntExtra("mode", 0));
        assertEquals("Metformin", text(editing, R.id.pill_detail_drug_name));
        ((EditText) editing.findViewById(R.id.pill_detail_take_quantity)).setText("1");
        editing.findViewById(R.id.toolbar_save_image).performClick();
        CareFixture.finished(editing);
        assertEquals(1f, StandInServer.get("elders/E18/drugs/" + newId).get("take_quantity").getAsFloat(), 0f);
        // The edited quantity of 1 must reach both StandInServer and the local record.
        assertEquals(1f, DsmnDbDataAccess.getDrug(ctx, "E18", newId).getTakeQuantity(), 0f);

        // Delete: a long press, then the dialog's delete.
        View row = ((ViewGroup) list.findViewById(R.id.drug_usage_breakfast_after_meal_data_panel)).getChildAt(0);
        row.performLongClick();
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        // Both the server record and the row have to go, and both conditions are polled together.
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.get("elders/E18/drugs/D1") == null
                && rows(list, R.id.drug_usage_breakfast_after_meal_data_panel) == 0));

        // A drug added on another device: the push, sent off the main thread, shows its row on it.
        DsmnDrug ibuprofen = new DsmnDrug();
        ibuprofen.setDrugId("D2");
        ibuprofen.setDrugName("Ibuprofen");
        ibuprofen.setTakeQuantity(1);
        ibuprofen.setDrugUnitId("T");
        ibuprofen.setTakeStartDate("2026-01-05");
        ibuprofen.setMealUsage(3);
        ibuprofen.setBreakfast(1);
        // D2 is stored locally before the push, so the list can find it when it handles the push.
        DsmnDbDataAccess.addDrug(ctx, "E18", ibuprofen);
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_DRUG_ADDED, "{'elder_user_id':'E18','drug_id':'D2','drug_image_changed':false}", "R18", "E18", "U18");
        // No row yet straight after the push, which shows the push is handled later on the main
        // thread.
        assertEquals(0, rows(list, R.id.drug_usage_breakfast_after_meal_data_panel));
        assertTrue(ElderHomeFixture.waitFor(() -> rows(list, R.id.drug_usage_breakfast_after_meal_data_panel) == 1));
    }

    /**
     * Reads a field of the server usage record as a string, so numeric fields compare as text, for
     * example "0".
     */
    private static String usage(String field) {
        return StandInServer.get("elders/E18/drugusage").get(field).getAsString();
    }
}
