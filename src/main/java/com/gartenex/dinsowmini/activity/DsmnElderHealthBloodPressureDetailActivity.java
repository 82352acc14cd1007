/*
 * Shows one blood-pressure reading passed in the launching Intent's extras, and offers two
 * shortcuts for the same elder. onCreate reads the elder id, a UTC measurement timestamp,
 * systolic, diastolic, pulse and an AFib flag. It converts the timestamp to the device's zone and
 * display pattern and fills the text views. It then wires a video-call panel and a pill-reminder
 * panel, each of which starts another activity with the elder id. The toolbar's Up arrow goes
 * back.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderHealthBloodPressureDetailActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnElderHealthBloodPressureDetailActivity";

    /**
     * Extra keys callers must use when starting this activity. onCreate reads each value exactly
     * once.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    public static final String BUNDLE_KEY_MEASURED_DT = "measured_dt";

    public static final String BUNDLE_KEY_SYSTOLIC = "systolic";

    public static final String BUNDLE_KEY_DIASTOLIC = "diastolic";

    public static final String BUNDLE_KEY_PULSE = "pulse";

    public static final String BUNDLE_KEY_AFIB = "afib";

    /**
     * Copied from the extras. Besides being logged, it is forwarded to both the video-call and
     * pill-reminder screens.
     */
    private String elderUserId;

    private String measuredDt;

    private TextView measuredDtText;

    private int systolic;

    private TextView systolicValueText;

    private int diastolic;

    private TextView diastolicValueText;

    private int pulse;

    private TextView pulseValueText;

    private int afib;

    private TextView afibValueText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_health_blood_pressure_detail);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Bundle bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(functionName + "elder-user-id=" + elderUserId);

        measuredDt = bundle.getString(BUNDLE_KEY_MEASURED_DT);
        Logger.d(functionName + "measured-dt=" + measuredDt);

        // Bundle.getInt returns 0 when a key is absent, so a missing reading shows as "0 mmHG" and
        // a missing AFib flag counts as normal.
        systolic = bundle.getInt(BUNDLE_KEY_SYSTOLIC);
        Logger.d(functionName + "systolic=" + systolic);

        diastolic = bundle.getInt(BUNDLE_KEY_DIASTOLIC);
        Logger.d(functionName + "diastolic=" + diastolic);

        pulse = bundle.getInt(BUNDLE_KEY_PULSE);
        Logger.d(functionName + "pulse=" + pulse);

        afib = bundle.getInt(BUNDLE_KEY_AFIB);
        Logger.d(functionName + "afib=" + afib);

        // The toolbar must be installed as the action bar before getSupportActionBar can return
        // it. The title is hidden so that only the Up arrow shows.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        measuredDtText = findViewById(R.id.elder_health_blood_pressure_detail_date_text);
        systolicValueText = findViewById(R.id.elder_health_blood_pressure_detail_sys_value_text);
        diastolicValueText = findViewById(R.id.elder_health_blood_pressure_detail_dia_value_text);
        pulseValueText = findViewById(R.id.elder_health_blood_pressure_detail_pulse_value_text);
        afibValueText = findViewById(R.id.elder_health_blood_pressure_detail_afib_value_text);

        // Uses the pattern from resources with the device's default locale and zone, so the time
        // is shown in local wall-clock time.
        SimpleDateFormat displayDateTimeFormatter = new SimpleDateFormat(getString(R.string.notification_datetime_format), Locale.getDefault());
        displayDateTimeFormatter.setTimeZone(TimeZone.getDefault());

        // The quoted 'Z' is matched as a literal and not read as a zone, so the parser's zone has
        // to be set to UTC explicitly; without it the timestamp would be taken as local time and
        // shifted by the device offset. Locale.US keeps parsing independent of the device locale.
        SimpleDateFormat measuredDtParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        measuredDtParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date measuredDtDate = measuredDtParser.parse(measuredDt);
            measuredDtText.setText(displayDateTimeFormatter.format(measuredDtDate));
        } catch (ParseException e) {
            measuredDtText.setText("");
        }

        systolicValueText.setText(Integer.toString(systolic) + " mmHG");
        diastolicValueText.setText(Integer.toString(diastolic) + " mmHG");
        pulseValueText.setText(Integer.toString(pulse) + " BPM");
        // Only exactly 0 is normal. Any other value, such as 1 or 2, shows the abnormal caption.
        if (afib == 0) {
            afibValueText.setText(getString(R.string.caption_health_blood_pressure_afib_normal));
        } else {
            afibValueText.setText(getString(R.string.caption_health_blood_pressure_afib_abnormal));
        }

        LinearLayout videocallPanel = findViewById(R.id.elder_health_blood_pressure_detail_videocall_panel);
        // Places an outgoing call (MAKE_CALL) in normal mode to this elder. The empty notification
        // id marks that the call did not start from a notification.
        videocallPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vcIntent = new Intent(DsmnElderHealthBloodPressureDetailActivity.this, VideoCallActivity.class);
                vcIntent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.MAKE_CALL.getRawValue());
                vcIntent.putExtra("videocall_mode", VideoCallActivity.VIDEO_CALL_MODE_NORMAL);
                vcIntent.putExtra("elder_user_id", elderUserId);
                vcIntent.putExtra("notification_id", "");
                startActivity(vcIntent);
            }
        });

        LinearLayout pillReminderPanel = findViewById(R.id.elder_health_blood_pressure_detail_pill_reminder_panel);
        // Opens the pill-reminder screen for the same elder, passing only the elder id.
        pillReminderPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent prIntent = new Intent(DsmnElderHealthBloodPressureDetailActivity.this, DsmnElderPillReminderActivity.class);
                prIntent.putExtra("elder_user_id", elderUserId);
                startActivity(prIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow acts like Back and returns to the previous screen instead of starting a
        // fresh parent activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
