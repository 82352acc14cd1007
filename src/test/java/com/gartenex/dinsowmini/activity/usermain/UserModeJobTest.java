package com.gartenex.dinsowmini.activity.usermain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.UserJobs;
import com.gartenex.dinsowmini.activity.userhealth.UserHealthDetailActivity;
import com.gartenex.dinsowmini.activity.userhealth.UserHealthHistoryActivity;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnostic;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnosticCancer;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 8 (user mode): QR, health, history and detail, map pages. UserMainActivity is not in this build yet (its
 * settings page needs the login screen), so the pages are hosted as it hosts them: one activity, its
 * UserMainViewModel loading the stored user. DsmnApp is not in this build yet either.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserModeJobTest {

    private static final String BASE = UserJobs.BASE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void qrHealthHistoryDetailAndMap() throws Exception {
        DsmnUser user = UserJobs.signUp(app);
        String userId = user.getUserId();
        StandInServer.seed("users/" + userId + "/diags/d1", JsonParser.parseString("{'diag_id':'d1','diag_dt':'2026-01-05T03:04:05.000Z',"
                + "'robot_serial_no':'R1','enose_prediction':{'predict_status':2,'start_predict_dt':'2026-01-05T03:04:15.000Z',"
                + "'finish_predict_dt':'2026-01-05T03:05:00.000Z','result':[{'cancer_code':'c00001','score':12.5},{'cancer_code':'c00002','score':40}]}}")
                .getAsJsonObject());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ViewModelProvider(host).get(UserMainViewModel.class).getUserData(host);
        UserQrCodeFragment qr = UserQrCodeFragment.newInstance();
        UserHealthFragment health = UserHealthFragment.newInstance();
        UserMapFragment map = UserMapFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, qr).add(android.R.id.content, health)
                .add(android.R.id.content, map).commitNow();

        // QR page: a code of the user's id JSON
        ImageView code = qr.requireView().findViewById(R.id.user_qrcode_imageview);
        UserJobs.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("{\"id_type\":\"Dinsow mini\",\"id_value\":\"" + userId + "\"}", decoded);

        // health page: the stand-in's diagnostic is stored and its cancer results are listed
        RecyclerView cancers = health.requireView().findViewById(R.id.user_health_recyclerview);
        UserJobs.waitFor(() -> "12.5".equals(score(cancers, "c00001")));
        assertEquals("40", score(cancers, "c00002"));
        assertEquals(1, DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserId(app, userId).size());
        assertEquals(2, DbDaoDsmnUserDiagnosticCancer.getDataByUserIdAndDiagId(app, userId, "d1").size());

        // history lists it; its row opens the detail with the cancer results
        health.requireView().findViewById(R.id.user_health_history_panel).performClick();
        Intent toHistory = next(host, UserHealthHistoryActivity.class);
        Activity history = Robolectric.buildActivity(UserHealthHistoryActivity.class, toHistory).setup().get();
        RecyclerView rows = history.findViewById(R.id.user_health_history_recyclerview);
        UserJobs.waitFor(() -> layout(rows).getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Intent toDetail = next(history, UserHealthDetailActivity.class);
        assertEquals("d1", toDetail.getStringExtra("diag_id"));
        Activity detail = Robolectric.buildActivity(UserHealthDetailActivity.class, toDetail).setup().get();
        RecyclerView detailRows = detail.findViewById(R.id.user_health_detail_recyclerview);
        UserJobs.waitFor(() -> "12.5".equals(score(detailRows, "c00001")));
        assertEquals("40", score(detailRows, "c00002"));

        // map page: its two places; a tap opens the place in a map application
        RecyclerView places = map.requireView().findViewById(R.id.user_map_recyclerview);
        UserJobs.waitFor(() -> layout(places).getChildCount() == 2);
        assertEquals(host.getString(R.string.caption_cancer_institute),
                ((TextView) places.getChildAt(0).findViewById(R.id.row_user_map_name_textview)).getText().toString());
        assertEquals(host.getString(R.string.caption_cancer_udonthani),
                ((TextView) places.getChildAt(1).findViewById(R.id.row_user_map_name_textview)).getText().toString());
        places.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("geo", open.getData().getScheme());
        assertTrue(open.getData().getSchemeSpecificPart().startsWith("0,0?q=" + host.getString(R.string.caption_cancer_udonthani) + ", "));
    }

    private static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        UserJobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The score shown in the cancer row named for the code (lung c00001, breast c00002), or null. */
    private static String score(RecyclerView list, String cancerCode) {
        String name = list.getContext().getString(cancerCode.equals("c00001") ? R.string.caption_lung : R.string.caption_breast);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.cancer_name_textview)).getText())) {
                return ((TextView) row.findViewById(R.id.cancer_score_textview)).getText().toString();
            }
        }
        return null;
    }
}
