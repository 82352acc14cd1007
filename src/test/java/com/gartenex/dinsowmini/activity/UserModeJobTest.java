/*
 * Walks through user mode as a signed-in user. The path runs from work mode's user panel through
 * the news screen to the tabbed user main screen, and then over four pages. The test decodes the
 * QR page's bitmap with ZXing. It checks that the diagnostic seeded on StandInServer is fetched,
 * stored in the local diagnostic tables and listed with its cancer scores on the health page, the
 * history list and the detail screen. It then checks the map page's two rows and the view intent a
 * tap starts, and that the settings list ends with logout. The helpers switch tabs, force a layout
 * pass so RecyclerView rows exist, and find a score by the cancer's displayed name.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.userhealth.UserHealthHistoryActivity;
import com.gartenex.dinsowmini.activity.usermain.UserMainActivity;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnostic;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnosticCancer;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** User mode, opened from work mode as the user opens it; its pages, the health history and detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class UserModeJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    @Test
    public void qrHealthHistoryDetailMapAndSettings() throws Exception {
        // the AI-nose service holds one diagnostic of the user, with two cancer results
        StartJobs.seed("users/U-user/diags/d1", "{'diag_id':'d1','diag_dt':'2026-01-05T03:04:05.000Z','robot_serial_no':'R1',"
                + "'enose_prediction':{'predict_status':2,'start_predict_dt':'2026-01-05T03:04:15.000Z',"
                + "'finish_predict_dt':'2026-01-05T03:05:00.000Z','result':[{'cancer_code':'c00001','score':12.5},{'cancer_code':'c00002','score':40}]}}");
        // signedIn ends on the main screen; the launcher then starts work mode because a user is
        // now stored.
        jobs.signedIn("U-user");
        Robolectric.buildActivity(DsmnLauncherActivity.class).setup();
        Activity workMode = jobs.next();
        workMode.findViewById(R.id.work_mode_user_panel).performClick();
        // The screen the user panel opens is passed with its next link before the user main screen
        // starts.
        jobs.next().findViewById(R.id.user_news_next_textview).performClick();
        Activity host = jobs.next();
        assertEquals(UserMainActivity.class, host.getClass());
        TabLayout tabs = host.findViewById(R.id.user_main_tabs);

        // QR page: a code of the user's id JSON
        UserJobs.waitFor(() -> host.findViewById(R.id.user_qrcode_imageview) != null
                && ((ImageView) host.findViewById(R.id.user_qrcode_imageview)).getDrawable() instanceof BitmapDrawable);
        // The bitmap is copied into an ARGB pixel array for ZXing's QR reader, so the test checks
        // the encoded text rather than the image.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.user_qrcode_imageview)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code carries a JSON object with an id type and the user's id.
        assertEquals("{\"id_type\":\"Dinsow mini\",\"id_value\":\"U-user\"}", decoded);

        // health page: the service's diagnostic is stored and its cancer results are listed
        RecyclerView cancers = page(host, tabs, 1, R.id.user_health_recyclerview);
        // The diagnostic arrives from the service asynchronously, so the test waits on the first
        // score and then checks the second directly; the seeded 40 is shown as "40".
        UserJobs.waitFor(() -> "12.5".equals(score(cancers, "c00001")));
        assertEquals("40", score(cancers, "c00002"));
        // One stored diagnostic and its two cancer rows, keyed by user and diagnostic id, show
        // that the fetched data was saved locally.
        assertEquals(1, DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserId(jobs.app, "U-user").size());
        assertEquals(2, DbDaoDsmnUserDiagnosticCancer.getDataByUserIdAndDiagId(jobs.app, "U-user", "d1").size());

        // history lists it; its row opens the detail with the cancer results
        host.findViewById(R.id.user_health_history_panel).performClick();
        Activity history = jobs.next();
        assertEquals(UserHealthHistoryActivity.class, history.getClass());
        RecyclerView rows = history.findViewById(R.id.user_health_history_recyclerview);
        // The list is not laid out on its own here, so layout forces a pass on each poll until the
        // single history row exists.
        UserJobs.waitFor(() -> layout(rows).getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Activity detail = jobs.next();
        // The detail screen is opened for the tapped diagnostic's id.
        assertEquals("d1", detail.getIntent().getStringExtra("diag_id"));
        RecyclerView detailRows = detail.findViewById(R.id.user_health_detail_recyclerview);
        UserJobs.waitFor(() -> "12.5".equals(score(detailRows, "c00001")));
        assertEquals("40", score(detailRows, "c00002"));

        // map page: its two places; a tap opens the place in a map application
        RecyclerView places = page(host, tabs, 2, R.id.user_map_recyclerview);
        // Tab 2 is the map page; its two places appear in this order.
        UserJobs.waitFor(() -> layout(places).getChildCount() == 2);
        assertEquals(host.getString(R.string.caption_cancer_institute),
                ((TextView) places.getChildAt(0).findViewById(R.id.row_user_map_name_textview)).getText().toString());
        assertEquals(host.getString(R.string.caption_cancer_udonthani),
                ((TextView) places.getChildAt(1).findViewById(R.id.row_user_map_name_textview)).getText().toString());
        places.getChildAt(1).performClick();
        Intent open = jobs.nextIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The scheme-specific part begins with 0,0 and a query made of the place's caption
        // followed by a comma.
        assertTrue(open.getData().getSchemeSpecificPart().startsWith("0,0?q=" + host.getString(R.string.caption_cancer_udonthani) + ", "));

        // settings page: the settings menu
        ListView menu = page(host, tabs, 3, R.id.main_tab_setting_listview);
        UserJobs.waitFor(() -> menu.getChildCount() > 0);
        // The last entry of the settings list is the logout caption.
        assertEquals(host.getString(R.string.caption_setting_logout), menu.getItemAtPosition(menu.getCount() - 1));
    }

    /** Selects a tab and returns the view of its page once the pager shows it. */
    private static <T extends View> T page(Activity host, TabLayout tabs, int tab, int id) throws InterruptedException {
        // The page's views exist only after the pager has created that page, so the test waits for
        // the id before returning it.
        tabs.getTabAt(tab).view.performClick();
        UserJobs.waitFor(() -> host.findViewById(id) != null);
        return host.findViewById(id);
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 pixels so its rows are created and
     * bound before callers read getChildCount.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The score shown in the cancer row named for the code (lung c00001, breast c00002), or null. */
    private static String score(RecyclerView list, String cancerCode) {
        // Only two codes are mapped: c00001 looks up the lung caption, and any other code looks up
        // the breast caption.
        String name = list.getContext().getString(cancerCode.equals("c00001") ? R.string.caption_lung : R.string.caption_breast);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by displayed name rather than by position, so row order does not
            // matter.
            if (name.contentEquals(((TextView) row.findViewById(R.id.cancer_name_textview)).getText())) {
                return ((TextView) row.findViewById(R.id.cancer_score_textview)).getText().toString();
            }
        }
        // Returns null when no bound row shows that name, which lets waitFor keep polling.
        return null;
    }
}
