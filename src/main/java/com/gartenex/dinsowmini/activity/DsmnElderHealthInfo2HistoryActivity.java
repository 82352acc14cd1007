/*
 * Lists an elder's measurement history, fetched from the service for one of three date ranges
 * chosen in a spinner, and reloads when a blood-pressure push for that range arrives. Picking a
 * spinner item stores the index and, after 250 ms, calls searchData. searchData builds start and
 * end strings with getStartDt and getEndDt, requests the list, and refills measurementList, which
 * the RecyclerView adapter reads by reference. The searching flag keeps a single request in
 * flight, and each outcome clears it and re-enables the spinner. View changes are posted through
 * uiHandler so that they run on the main thread.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthInfo2ListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnMeasurementHistorySpinnerAdapter;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.measurement.DsmnMeasurementServiceV2;
import com.gartenex.dinsowmini.core.service.measurement.data.DsmnElderMeasurement2;
import com.gartenex.dinsowmini.core.util.DateTimeUtils;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotBloodPressureMeasured;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderHealthInfo2HistoryActivity extends AppCompatActivity {

    private static final String CLASSNAME = "DsmnElderHealthInfo2HistoryActivity";

    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private String elderUserId;

    /**
     * The same instance is handed to the adapter in onCreate. It is only cleared and refilled,
     * never replaced, so the adapter keeps seeing current rows.
     */
    private List<DsmnElderMeasurement2> measurementList = new ArrayList<>();

    /**
     * Spinner labels. The position doubles as the condition index for getStartDt and getEndDt: 0
     * is the past 15 days, 1 the current month, 2 the previous month.
     */
    private List<String> dropdownItems = new ArrayList<>();

    private DsmnElderHealthInfo2ListAdapter recyclerViewAdapter;

    private ConstraintLayout noDataPanel;

    private ConstraintLayout progressBarPanel;

    private RecyclerView recyclerView;

    private Spinner spinner;

    /**
     * Spinner position of the range last chosen. onEvent reads it again to test whether a pushed
     * measurement is in range.
     */
    private int currentSelectedIndex = 0;

    /**
     * Set when searchData begins and cleared on each of its exit paths (no data, other error,
     * success, exception). While set, further searches are ignored.
     */
    private boolean searching = false;

    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_health_info2_history);

        // Bound to the main looper. Every visibility, enable and adapter-notify call is posted
        // here, so service callbacks may update the UI whatever thread they arrive on.
        uiHandler = new Handler(Looper.getMainLooper());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle fails here immediately instead of surfacing later as a null
        // elder id in the request.
        elderUserId = Objects.requireNonNull(bundle).getString(BUNDLE_KEY_ELDER_USER_ID);

        initViews();

        // Must run before the spinner adapter is built, because that adapter is constructed from
        // dropdownItems.
        createDropdownList();

        DsmnMeasurementHistorySpinnerAdapter dropdownAdapter = new DsmnMeasurementHistorySpinnerAdapter(this, dropdownItems);
        spinner.setAdapter(dropdownAdapter);

        RecyclerViewLinearLayoutManager rvLayoutManager = new RecyclerViewLinearLayoutManager(this);
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerViewAdapter = new DsmnElderHealthInfo2ListAdapter(this, measurementList);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistering in onStop, so pushes reach onEvent
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        spinner = findViewById(R.id.health_info2_history_search_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentSelectedIndex = i;
                uiHandler.postDelayed(() -> searchData(), 250);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        noDataPanel = findViewById(R.id.health_info2_history_no_data_panel);
        progressBarPanel = findViewById(R.id.health_info2_history_progressbar_panel);
        recyclerView = findViewById(R.id.health_info2_history_recyclerview);
    }

    /**
     * The order of these labels must match the index branches in getStartDt and getEndDt.
     */
    private void createDropdownList() {
        dropdownItems.add(getString(R.string.caption_past_15_days));
        dropdownItems.add(getString(R.string.caption_current_month));
        dropdownItems.add(getString(R.string.caption_previous_month));
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Does nothing if a search is already running. Otherwise it hides the list and the no-data
     * panel, shows the progress panel, disables the spinner, and requests the range for the
     * current index measured from now. A no-data error empties the list and shows the no-data
     * panel. Any other error shows a dialog and keeps the previous rows, visible only if there are
     * any. Success replaces the rows in place.
     */
    private void searchData() {
        if (!searching) {
            searching = true;

            enableDropdown(false);
            showRecyclerView(false);
            showRecyclerView(false);
            showNoDataPanel(false);
            showProgressBarPanel(true);

            SimpleDateFormat dtfOffset = new SimpleDateFormat("Z", Locale.US);

            Logger.d(CLASSNAME, "searchData", "condition index: " + currentSelectedIndex);

            Date currentDt = new Date();
            String startDt = getStartDt(currentSelectedIndex, currentDt);
            String endDt = getEndDt(currentSelectedIndex, currentDt);

            Logger.d(CLASSNAME, "searchData", "start-dt: " + startDt + ", end-dt: " + endDt);

            try {
                // The server entry is looked up by the device's country code and timezone offset.
                // Failures from these lookups or from building the request fall into the catch
                // below.
                DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

                DsmnServer serverInfo = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
                DsmnUser currentUser = DsmnDbDataAccess.getUser(this);
                DsmnServiceRequest request = new DsmnServiceRequest(
                        this,
                        DsmnServiceHelper.SVR_REQ_CODE_MEASUREMENT_GET_ELDER_MEASUREMENT_LIST,
                        "3.1.10",
                        currentUser.getCurrentExtUserId(),
                        currentUser.getUserDetail().getCurrentUserTokenType(),
                        serverInfo.getServiceServer());

                DsmnMeasurementServiceV2.getElderMeasurementList(request, (requestCode, errCode, errMessage, errSource, errTrace, httpStatusCode, serviceError) -> {
                    Logger.e(CLASSNAME, "searchData", "error-code=" + errCode);
                    Logger.e(CLASSNAME, "searchData", "error-desc=" + errMessage);
                    Logger.e(CLASSNAME, "searchData", "error-source=" + errSource);
                    Logger.e(CLASSNAME, "searchData", "error-trace=" + errTrace);
                    Logger.e(CLASSNAME, "searchData", "http-status-code=" + httpStatusCode);
                    Logger.e(CLASSNAME, "searchData", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                    // Only a service error whose return code means "no data found" counts as an
                    // empty result. A null serviceError, for example from a transport failure,
                    // goes to the dialog branch.
                    boolean noDataFound = serviceError != null ? DsmnConstant.isServiceReturnCodeNoDataFound(serviceError.getRetCode()) : false;

                    if (noDataFound) {
                        showProgressBarPanel(false);

                        // The list is emptied and the adapter notified on the main thread, so the
                        // adapter's item count is refreshed to zero before the no-data panel
                        // appears.
                        measurementList.clear();
                        uiHandler.post(() -> recyclerViewAdapter.notifyDataSetChanged());
                        showNoDataPanel(true);

                        enableDropdown(true);
                        searching = false;
                    } else {
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errCode), serviceError);

                        showProgressBarPanel(false);

                        enableDropdown(true);

                        // Previous results are kept on error, so the list stays visible if an
                        // earlier search had filled it.
                        if (measurementList.size() > 0) {
                            showRecyclerView(true);
                        } else {
                            showRecyclerView(false);
                        }

                        searching = false;
                    }
                }, (requestCode, res) -> {
                    Logger.d(CLASSNAME, "searchData", "total measurement: " + res.getTotalRecord());

                    // Contents are replaced in place rather than swapping the list, because the
                    // adapter holds this same reference. The posted notifies let it redraw on the
                    // main thread.
                    measurementList.clear();
                    uiHandler.post(() -> recyclerViewAdapter.notifyDataSetChanged());

                    measurementList.addAll(res.getMeasurementList());

                    showProgressBarPanel(false);
                    showRecyclerView(true);

                    uiHandler.post(() -> recyclerViewAdapter.notifyDataSetChanged());

                    enableDropdown(true);
                    searching = false;
                }, elderUserId, startDt, endDt);
            } catch (Exception e) {
                // Covers failures before any request is sent, such as database lookups. It shows a
                // generic database-error dialog and restores the controls just like the error
                // branch does.
                Logger.e(CLASSNAME, "searchData", "get data from database fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_database_operation_fail), null);

                showNoDataPanel(false);
                showProgressBarPanel(false);

                if (measurementList.size() > 0) {
                    showRecyclerView(true);
                } else {
                    showRecyclerView(false);
                }

                enableDropdown(true);
                searching = false;
            }
        }
    }

    private void showNoDataPanel(Boolean visible) {
        if (visible) {
            uiHandler.post(() -> noDataPanel.setVisibility(View.VISIBLE));
        } else {
            uiHandler.post(() -> noDataPanel.setVisibility(View.GONE));
        }
    }

    private void showProgressBarPanel(Boolean visible) {
        if (visible) {
            uiHandler.post(() -> progressBarPanel.setVisibility(View.VISIBLE));
        } else {
            uiHandler.post(() -> progressBarPanel.setVisibility(View.GONE));
        }
    }

    private void showRecyclerView(Boolean visible) {
        if (visible) {
            uiHandler.post(() -> recyclerView.setVisibility(View.VISIBLE));
        } else {
            uiHandler.post(() -> recyclerView.setVisibility(View.GONE));
        }
    }

    private void enableDropdown(boolean enable) {
        uiHandler.post(() -> spinner.setEnabled(enable));
    }

    /**
     * Returns local midnight fifteen days back (index 0) or on the first day of a month, as
     * yyyy-MM-ddT00:00:00.000 followed by the RFC 822 offset at currentDt, e.g. "+0800". Index 1 uses the current month, and any index
     * above 1 uses the previous month.
     */
    private String getStartDt(int conditionIndex, Date currentDt) {
        // The offset is taken from currentDt in the default zone, for example "+0800", and
        // appended to every branch's start string.
        SimpleDateFormat dtfOffset = new SimpleDateFormat("Z", Locale.US);
        String startDt = "";
        if (conditionIndex == 0) {
            // The calendar starts at the current time; currentDt is not applied here. Example: on
            // the 10th, subtracting 15 days lands on the 26th of a 31-day previous month, or the
            // 25th of a 30-day one.
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.add(Calendar.DAY_OF_MONTH, -15);

            // Calendar.MONTH is zero-based, hence the +1. %02d pads the month and day, so 3
            // becomes "03", and leaves a four-digit year unchanged.
            String startDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-" + String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
            String startTime = "00:00:00.000";
            String offset = dtfOffset.format(currentDt);
            startDt = startDate + "T" + startTime + offset;
        } else if (conditionIndex == 1) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(currentDt);

            String startDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-01";
            String startTime = "00:00:00.000";
            String offset = dtfOffset.format(currentDt);
            startDt = startDate + "T" + startTime + offset;
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(currentDt);
            cal.add(Calendar.MONTH, -1);

            String startDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-01";
            String startTime = "00:00:00.000";
            String offset = dtfOffset.format(currentDt);
            startDt = startDate + "T" + startTime + offset;
        }

        return startDt;
    }

    /**
     * Returns the local end-of-day bound, 23:59:59.999 plus the RFC 822 offset at currentDt. With
     * the calls shown, which pass currentSelectedIndex, indexes 0 and 1 both end today and any
     * other index ends on the last day of the previous month.
     */
    private String getEndDt(int conditionIndex, Date currentDt) {
        SimpleDateFormat dtfOffset = new SimpleDateFormat("Z", Locale.US);
        String endDt = "";
        if (conditionIndex == 0) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(currentDt);

            String endDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.DATE));
            String endTime = "23:59:59.999";
            String offset = dtfOffset.format(currentDt);
            endDt = endDate + "T" + endTime + offset;
        } else if (currentSelectedIndex == 1) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(currentDt);

            String endDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.DATE));
            String endTime = "23:59:59.999";
            String offset = dtfOffset.format(currentDt);
            endDt = endDate + "T" + endTime + offset;
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(currentDt);
            // In January, stepping back one month also rolls the year back, so the prefix carries
            // the previous year.
            cal.add(Calendar.MONTH, -1);

            String endDate = String.format(Locale.US, "%02d", cal.get(Calendar.YEAR)) +
                    "-" +
                    String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1) +
                    "-";

            // last day of the previous month
            cal.add(Calendar.MONTH, 1);
            // Example: run on the 31st when the previous month has 30 days. The minus one month
            // clamps to the 30th, plus one month gives the 30th of this month, day 1 is the 1st,
            // and minus one day gives the previous month's 30th, so the day is "30".
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);

            endDate = endDate + String.format(Locale.US, "%02d", cal.get(Calendar.DATE));

            String endTime = "23:59:59.999";
            String offset = dtfOffset.format(currentDt);
            endDt = endDate + "T" + endTime + offset;
        }

        return endDt;
    }
    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushRobotBloodPressureMeasured) {
            PushRobotBloodPressureMeasured bpPush = (PushRobotBloodPressureMeasured)push;
            Date currentDt = new Date();

            String _currentSelectedDtFrom = getStartDt(currentSelectedIndex, currentDt);
            String _currentSelectedDtTo = getEndDt(currentSelectedIndex, currentDt);

            // The pushed UTC measurement time is converted to a local Date. If the conversion
            // returns null, the push is ignored.
            Date newPushDt = DateTimeUtils.Companion.getLocalDtFromUtcString(bpPush.getData().getMeasureDt());
            if (newPushDt != null) {
                // Compared as strings: when both strings share this layout and the same offset,
                // text order equals time order. For example, "…T09:30:00.000+0800" sorts between
                // "…T00:00:00.000+0800" and "…T23:59:59.999+0800".
                String _newPushDt = DateTimeUtils.Companion.formatDateTime(newPushDt, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                // reload only when the new measurement falls within the selected range
                if (_newPushDt.compareTo(_currentSelectedDtFrom) >= 0 &&
                        _newPushDt.compareTo(_currentSelectedDtTo) <= 0) {
                    // A push that arrives while a search is running does not start another one and
                    // is not queued for later.
                    if (!searching) {
                        searchData();
                    }
                }
            }
        }
    }
}
