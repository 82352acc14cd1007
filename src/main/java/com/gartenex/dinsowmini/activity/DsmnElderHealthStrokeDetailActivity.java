/*
 * Shows one stroke check result as read-only text. onCreate reads a JSON string from the intent
 * extras and turns it into a result object. It fills a list with the symptoms of the first result
 * entry, then calls setupValues, which writes the measurement time, who measured, symptom time,
 * urgency and action into text fields. The text fields are looked up before setupValues runs,
 * because it writes into them. The measurement time arrives as a UTC timestamp and is shown in the
 * device's time zone, using a pattern taken from string resources.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthStrokeSymptomListAdapter;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderStrokeResult;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderHealthStrokeDetailActivity extends AppCompatActivity {
    /**
     * Extras key under which the caller passes the stroke result as a JSON string; onCreate reads
     * it with getString.
     */
    public static final String BUNDLE_KEY_STROKE_RESULT = "stroke_result";

    private RecyclerView listView;
    private DsmnElderHealthStrokeSymptomListAdapter listAdapter;

    private EditText measuredDtText;
    private EditText measuredByText;
    private EditText symptomTimeText;
    private EditText urgencyLevelText;
    private EditText actionText;

    /**
     * Parsed result, set once in onCreate and read again by setupValues for the header fields.
     */
    private DsmnElderStrokeResult strokeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elder_health_stroke_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The result must be parsed here, before the list adapter and setupValues read from it
        // below.
        String json = getIntent().getExtras().getString(BUNDLE_KEY_STROKE_RESULT);
        Logger.d("json=" + json);
        strokeResult = DsmnElderStrokeResult.fromJson(json);

        listView  = findViewById(R.id.elder_health_stroke_detail_symptom_listview);
        RecyclerView.LayoutManager mLayout = new RecyclerViewLinearLayoutManager(this);
        listView.setLayoutManager(mLayout);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Only the first entry of the result list is shown. The list must hold at least one
        // element.
        listAdapter = new DsmnElderHealthStrokeSymptomListAdapter(this, strokeResult.getResultList().get(0).getSymptomList());
        listView.setAdapter(listAdapter);
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onLongClick(View view, final int position) {
            }
        }));

        measuredDtText = findViewById(R.id.elder_health_stroke_detail_measured_dt_text);
        measuredByText = findViewById(R.id.elder_health_stroke_detail_measured_by_text);
        symptomTimeText = findViewById(R.id.elder_health_stroke_detail_symptom_time_text);
        urgencyLevelText = findViewById(R.id.elder_health_stroke_detail_urgency_text);
        actionText = findViewById(R.id.elder_health_stroke_detail_stroke_action_text);

        // TYPE_NULL keeps the soft keyboard from opening and stops editing, while
        // setTextIsSelectable still lets the text be selected and copied; the same pair is applied
        // to all five fields.
        measuredDtText.setInputType(InputType.TYPE_NULL);
        measuredDtText.setTextIsSelectable(true);

        measuredByText.setInputType(InputType.TYPE_NULL);
        measuredByText.setTextIsSelectable(true);

        symptomTimeText.setInputType(InputType.TYPE_NULL);
        symptomTimeText.setTextIsSelectable(true);

        urgencyLevelText.setInputType(InputType.TYPE_NULL);
        urgencyLevelText.setTextIsSelectable(true);

        actionText.setInputType(InputType.TYPE_NULL);
        actionText.setTextIsSelectable(true);

        // Runs last because it writes into the five text fields found above.
        setupValues();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like the back key; any other item falls through to the
        // default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupValues() {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(getString(R.string.notification_datetime_format), Locale.getDefault());
        datetimeFormat.setTimeZone(TimeZone.getDefault());

        // Input must match this pattern, with literal T and Z characters; the zone comes from
        // setTimeZone, not from the Z. Locale.US keeps parsing the same under any device locale.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date measuredDt = utcFormat.parse(strokeResult.getMeasuredDt());
            measuredDtText.setText(datetimeFormat.format(measuredDt));
        } catch (ParseException ex) {
            measuredDtText.setText("");
        }

        measuredByText.setText(strokeResult.getMeasuredBy());
        // These three fields come from the same first entry whose symptoms fill the list.
        symptomTimeText.setText(strokeResult.getResultList().get(0).getSymptomTime());
        urgencyLevelText.setText(strokeResult.getResultList().get(0).getUrgency());
        actionText.setText(strokeResult.getResultList().get(0).getAction());
    }
}
