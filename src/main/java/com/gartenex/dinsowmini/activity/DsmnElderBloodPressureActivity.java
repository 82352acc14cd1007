/*
 * Shows an elder's blood pressure history: the newest reading's date, systolic, diastolic, SpO2
 * and pulse at the top, and the full history in a RecyclerView backed by measureHistoryList. The
 * elder user id comes from the launching intent. Each onResume clears the list and reloads the
 * elder and the history from the local database through getDbData and getMeasureHistoryFromDb.
 * While registered on the default EventBus, from onStart until onDestroy, a push about this elder
 * either inserts readings ahead of the current head of the list or, after a factory reset, closes
 * the screen. A toolbar icon opens a popup with three formatted messages.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderBloodPressureListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasureHistory;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotBloodPressureMeasured;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DsmnElderBloodPressureActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnElderBloodPressureActivity";

    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private DsmnElder elder;
    private DsmnElderBloodPressureListAdapter listAdapter;
    /**
     * Element 0 is treated as the most recent reading: it fills the header and supplies the
     * cut-off date for push-driven loads. The list is only cleared and added to, never replaced,
     * so the adapter built over it keeps seeing the same contents.
     */
    private List<DsmnElderMeasureHistory> measureHistoryList;
    private RecyclerView listView;
    private String elderUserId;

    /**
     * Guards registration because onStart runs on every return to the foreground. onStop does not
     * unregister, so events keep arriving while the screen is stopped, until onDestroy.
     */
    private boolean busRegistered;

    /**
     * Initializes the class object.
     */
    public DsmnElderBloodPressureActivity() {
        // Set here so the list and id are non-null before onCreate hands the list to the adapter.
        measureHistoryList = new ArrayList<>();
        elderUserId = "";
        busRegistered = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_blood_pressure);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            ImageView knowledgeImage = toolbar.findViewById(R.id.toolbar_knowledge_image);

            knowledgeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayKnowledgePopup();
                }
            });
        }

        TextView titleSpo2Text = findViewById(R.id.elder_blood_pressure_spo2_title);
        TextView headerSpo2Text = findViewById(R.id.row_elder_blood_pressure_header_spo2);

        // The two-argument Html.fromHtml exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleSpo2Text.setText(Html.fromHtml(getString(R.string.caption_spo2), Html.FROM_HTML_MODE_LEGACY));
            headerSpo2Text.setText(Html.fromHtml(getString(R.string.caption_spo2), Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleSpo2Text.setText(Html.fromHtml(getString(R.string.caption_spo2)));
            headerSpo2Text.setText(Html.fromHtml(getString(R.string.caption_spo2)));
        }

        //-- init list view --//
        listView = findViewById(R.id.elder_blood_pressure_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given this same list instance, so every change to measureHistoryList must
        // be followed by notifyDataSetChanged.
        listAdapter = new DsmnElderBloodPressureListAdapter(this, measureHistoryList);
        listView.setAdapter(listAdapter);

        //-- get user id from intent --//
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras. The id read here keys every database query and
        // filters incoming pushes.
        elderUserId = bundle.getString(DsmnElderBloodPressureActivity.BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(functionName + "elder-user-id=" + elderUserId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate loads nothing itself; the data is rebuilt on every resume, so returning from
        // another screen shows the current database state.
        getDbData();
    }

    @Override
    protected void onDestroy() {
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers pushes on the UI thread. Push types other than the two handled
     * below are ignored, and so are pushes for other elders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        if (push instanceof PushRobotBloodPressureMeasured) {
            PushRobotBloodPressureMeasured robotBloodPressureMeasured = (PushRobotBloodPressureMeasured)push;
            if (robotBloodPressureMeasured.getData().getElderUserId().equals(elderUserId)) {
                //Need to check current elder user id and push elder user id
                processRobotBloodPressureMeasured(robotBloodPressureMeasured);
            }
        } else if (push instanceof PushRobotFactoryReset) {
            //Robot of this elder was factory reset, close current activity
            PushRobotFactoryReset robotFactoryReset = (PushRobotFactoryReset)push;
            if (robotFactoryReset.getData().getElderUserId().equals(elderUserId)) {
                finish();
            }
        }
    }

    private void getDbData() {
        // The clear drops rows from an earlier resume. Because lifecycle callbacks already run on
        // the main thread, the posted notify runs only after this method returns, by which time
        // the reload below has refilled the list.
        measureHistoryList.clear();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });

        try {
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(this, elderUserId);
            // Only the first elder returned for the id is kept.
            elder = elderList.get(0);

            // Starts from an empty cut-off, unlike processRobotBloodPressureMeasured, which passes
            // the date of the newest row already listed.
            String lastMeasureDt = "";
            getMeasureHistoryFromDb(lastMeasureDt);

        } catch (DsmnException ex) {
            if (ex.getErrorCode().equals("DSMNI0005")) {
                //Elder data is not found in local db, close current activity
                finish();
            } else {
                DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()),
                    null
                );
            }
        }
    }

    /**
     * Reloads only from the newest listed date onward; rows returned are inserted ahead of the
     * existing ones rather than replacing the list.
     */
    private void processRobotBloodPressureMeasured(PushRobotBloodPressureMeasured robotBloodPressureMeasured) {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "processRobotBloodPressureMeasured");

        String lastMeasureDt = "";

        if (measureHistoryList.size() > 0)
            lastMeasureDt = measureHistoryList.get(0).getMeasureDt();

        Logger.d(functionName + "last-measure-dt=" + lastMeasureDt);

        getMeasureHistoryFromDb(lastMeasureDt);
    }

    private void getMeasureHistoryFromDb(String lastMeasureDt) {
        try {
            // Each row is inserted at a rising index, so the batch keeps its returned order and
            // sits before older rows. For example, list [C] plus returned [A, B] becomes [A, B,
            // C].
            int i = 0;
            List<DsmnElderMeasureHistory> elderMeasureHistoryList = DsmnDbDataAccess.getElderMeasureHistory(this, elderUserId, lastMeasureDt);
            for (DsmnElderMeasureHistory elderMeasureHistory : elderMeasureHistoryList) {
                measureHistoryList.add(i, elderMeasureHistory);
                i++;
            }

            // Header fields are refreshed from element 0 and the adapter is notified in one posted
            // runnable on the main looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView measureDtText = findViewById(R.id.elder_blood_pressure_measure_dt_text);
                    TextView sysText = findViewById(R.id.elder_blood_pressure_sys_text);
                    TextView diaText = findViewById(R.id.elder_blood_pressure_dia_text);
                    TextView spo2Text = findViewById(R.id.elder_blood_pressure_spo2_text);
                    TextView pulseText = findViewById(R.id.elder_blood_pressure_pulse_text);

                    // Parse the UTC measure date time into the display format
                    SimpleDateFormat displayFormat = new SimpleDateFormat(getString(R.string.notification_datetime_format), Locale.getDefault());
                    // The 'Z' is matched as a literal, so the UTC zone has to be set explicitly;
                    // otherwise the time would be read as device local time and shown shifted.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String displayDate;

                    try {
                        Date date = parseFormat.parse(measureHistoryList.get(0).getMeasureDt());
                        displayDate = displayFormat.format(date);

                    } catch (ParseException ex) {
                        // A measure date that does not match the pattern is shown as "-".
                        displayDate = "-";
                    }

                    measureDtText.setText(displayDate);

                    // Diastolic and Systolic value
                    if (measureHistoryList.get(0).getSystolic() > 0) {
                        sysText.setText(Integer.toString(measureHistoryList.get(0).getSystolic()));
                    } else {
                        sysText.setText("-");
                    }

                    if (measureHistoryList.get(0).getDiastolic() > 0) {
                        diaText.setText(Integer.toString(measureHistoryList.get(0).getDiastolic()));
                    } else {
                        diaText.setText("-");
                    }

                    if (measureHistoryList.get(0).getOxygen() > 0) {
                        spo2Text.setText(Float.toString(measureHistoryList.get(0).getOxygen()));
                    } else {
                        spo2Text.setText("-");
                    }

                    if (measureHistoryList.get(0).getPulse() > 0) {
                        pulseText.setText(Integer.toString(measureHistoryList.get(0).getPulse()));
                    } else {
                        pulseText.setText("-");
                    }

                    listAdapter.notifyDataSetChanged();
                }
            });

        } catch (DsmnException ex) {
            // Unlike getDbData, this code is ignored here: no dialog is shown and the screen stays
            // open.
            if (!ex.getErrorCode().equals("DSMNI0005")) {
                DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()),
                    null
                );
            }
        }
    }

    private void displayKnowledgePopup() {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        View popupView = getLayoutInflater().inflate(R.layout.popup_elder_blood_pressure_knowledge, null);

        // The dialog is created first and then configured directly. Its view is set with zero
        // spacing, and touching outside or pressing back dismisses it.
        final AlertDialog alertDialog = popupBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.setView(popupView, 0, 0, 0, 0);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        // The window's own attribute object is edited in place: full width, content height,
        // centred. The transparent background means only the inflated layout is drawn.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message1Text = popupView.findViewById(R.id.popup_elder_blood_pressure_knowledge_message1_text);
        TextView message2Text = popupView.findViewById(R.id.popup_elder_blood_pressure_knowledge_message2_text);
        TextView message3Text = popupView.findViewById(R.id.popup_elder_blood_pressure_knowledge_message3_text);

        // Same API 24 split for Html.fromHtml as in onCreate, applied to the three popup messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message1Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_normal), Html.FROM_HTML_MODE_LEGACY));
            message2Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_high_normal), Html.FROM_HTML_MODE_LEGACY));
            message3Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_high), Html.FROM_HTML_MODE_LEGACY));

        } else {
            message1Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_normal)));
            message2Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_high_normal)));
            message3Text.setText(Html.fromHtml(getString(R.string.caption_blood_pressure_result_high)));
        }

        TextView okButton = popupView.findViewById(R.id.popup_elder_blood_pressure_knowledge_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup; outside touch and back also close it.
                alertDialog.dismiss();
            }
        });

        popupBuilder.setView(popupView);
        alertDialog.show();
    }

}
