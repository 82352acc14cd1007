/*
 * Shows a paged list of an elder's blood-pressure measurements, fetched from the measurement
 * service, and keeps that list up to date. onCreate reads the elder user id from the intent extras
 * and wires the toolbar refresh button, row taps and the adapter's load-more hook. getDbData then
 * loads the server, user and elder records from the local database and starts the first fetch.
 * Every fetch shares one loadingData flag, which is set under the pushQueue lock and cleared in
 * each service callback, and a fetch asked for while another runs is dropped. Measured-result
 * pushes arriving over EventBus either start a fetch of newer rows or wait in pushQueue until the
 * running fetch ends, and a factory-reset push for this elder closes the screen.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthBloodPressureListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthBloodPressureListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementDetail;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementList;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersMeasurementService;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnEldersMeasurementGetMeasurementListCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotBloodPressureMeasured;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderHealthBloodPressureActivity extends AppCompatActivity {
    private static final String CLASSNAME = "DsmnElderHealthBloodPressureActivity";

    /**
     * Keeps register and unregister paired: onStart may run many times, but the bus is registered
     * once and released only in onDestroy, so pushes still arrive while the screen is stopped.
     */
    private boolean isBusRegistered = false;
    /**
     * Holds at most one deferred measured push, because onEvent clears it before each add. The
     * list object also serves as the lock that makes the loadingData check-and-set atomic.
     */
    private List<Push> pushQueue = new ArrayList<>();
    // data
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    /**
     * Comes from the launching intent and is also used to match factory-reset pushes.
     */
    private String elderUserId;
    /**
     * Sent as a string in every service request and parsed to an int in onEvent to filter pushes,
     * so both uses read the same value.
     */
    private static final String MEASURED_TYPE = "5";
    /**
     * Page size asked of the service on every fetch, first load and load-more alike.
     */
    private static final int REQUEST_SIZE = 20;
    /**
     * Rows backing the adapter. The head element anchors direction-1 fetches for newer rows and
     * the tail element anchors direction-0 fetches for older ones. Every addition is followed by a
     * notify call on listAdapter.
     */
    private List<DsmnElderMeasurementDetail> contentList = new ArrayList<>();
    /**
     * Overwritten by each successful response. Load-more stops asking once contentList.size()
     * reaches this count.
     */
    private int totalRecord = 0;
    /**
     * Set only inside tryStartLoading under the pushQueue lock, but cleared without the lock in
     * the callbacks. volatile makes the cleared value visible to onEvent on whatever thread it
     * runs.
     */
    private volatile boolean loadingData = false;
    /**
     * Assigned only when getSupportActionBar returns non-null.
     */
    private ImageView actionBarRefreshImage = null;
    /**
     * The server, user and elder records are filled by getDbData. The fetch methods read server
     * and user. onEvent ignores measured pushes while elder is null.
     */
    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;
    // view
    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;
    private RecyclerView listView;
    private LinearLayout latestResultPanel;
    private TextView latestValueTextView;
    // adapter
    private DsmnElderHealthBloodPressureListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.activity_elder_health_blood_pressure);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");
        // The launching intent must carry extras with BUNDLE_KEY_ELDER_USER_ID.
        Bundle inBundle = getIntent().getExtras();
        this.elderUserId = inBundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(funcName + "elder-user-id=" + this.elderUserId);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow, hidden title and refresh button are only set up when an action bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // action bar
            this.actionBarRefreshImage = toolbar.findViewById(R.id.toolbar_refresh_image);
            this.actionBarRefreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }

        // Setup views
        this.loadingPanel = (RelativeLayout) findViewById(R.id.view_loading_panel);
        this.noDataPanel = (RelativeLayout) findViewById(R.id.view_no_data_panel);
        this.listView = (RecyclerView) findViewById(R.id.elder_health_blood_pressure_listview);

        RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this);
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
        this.listView.addItemDecoration(new RecyclerViewItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The tapped position indexes contentList directly, so adapter positions must map
        // one-to-one onto contentList.
        this.listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, this.listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Logger.d("position=" + position);

                Intent intent = new Intent(DsmnElderHealthBloodPressureActivity.this, DsmnElderHealthBloodPressureDetailActivity.class);
                DsmnElderMeasurementDetail detail = contentList.get(position);

                // These extras use literal keys, and the detail screen must read the same ones.
                // The first key has the same value as BUNDLE_KEY_ELDER_USER_ID.
                intent.putExtra("elder_user_id", elderUserId);
                intent.putExtra("measured_dt", detail.getMeasuredDt());
                intent.putExtra("systolic", detail.getSystolic());
                intent.putExtra("diastolic", detail.getDiastolic());
                intent.putExtra("pulse", detail.getPulse());
                intent.putExtra("afib", detail.getAfib());

                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
                // do nothing
            }
        }));

        // The adapter gets contentList and listView. The fetch callbacks add rows to contentList
        // and then notify this adapter.
        this.listAdapter = new DsmnElderHealthBloodPressureListAdapter(this, this.elderUserId, this.contentList, this.listView);
        this.listView.setAdapter(this.listAdapter);
        // The adapter calls this hook to request more rows. For example, with 20 rows and
        // totalRecord 45, it fetches older rows anchored at row 19's measured time with direction
        // 0. At 45 of 45 it does nothing, and with an empty list it starts a full load again.
        this.listAdapter.setOnLoadMoreListener(new DsmnElderHealthBloodPressureListener() {
            @Override
            public void onLoadMoreElderHealthBloodPressureResult() {
                if (contentList.size() > 0) {
                    if (contentList.size() < totalRecord) {
                        String scrollTime = contentList.get(contentList.size() - 1).getMeasuredDt();
                        loadMoreMeasurementList(scrollTime, 0);
                    }
                } else {
                    // start to load list again
                    loadMeasurementList();
                }
            }
        });

        // dynamically load data
        getDbData(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register event bus
        if (!this.isBusRegistered) {
            // EventBus needs the @Subscribe method below to exist on this class.
            EventBus.getDefault().register(this);
            this.isBusRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister event bus
        if (this.isBusRegistered) {
            // Unregistering here ends push delivery before the activity is torn down.
            EventBus.getDefault().unregister(this);
            this.isBusRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so this may run off the
     * main thread. The synchronized block keeps the loading check and the enqueue atomic with
     * tryStartLoading.
     */
    @Subscribe
    public void onEvent(final Push event) {
        if (event instanceof PushRobotBloodPressureMeasured) {
            PushRobotBloodPressureMeasured pushData = (PushRobotBloodPressureMeasured) event;
            // A push counts only when it comes from this elder's robot and carries the measure
            // type in MEASURED_TYPE. Pushes are ignored until getDbData has set elder.
            if ( this.elder != null && pushData.getData().getRobotSerialNo().equals(this.elder.getRobotSerialNo()) && pushData.getData().getMeasureType() == Integer.parseInt(MEASURED_TYPE)) {
                synchronized (this.pushQueue) {
                    // The push's content is used only for logging, so one queued push is enough to
                    // trigger a later fetch of newer rows. Calling through while holding the lock
                    // is fine because tryStartLoading re-enters the same monitor.
                    if (!this.loadingData) {
                        this.processRobotBloodPressureMeasured(pushData);
                    } else {
                        if (pushQueue.size() > 0) {
                            pushQueue.clear();
                        }
                        this.pushQueue.add(pushData);
                    }
                }
            }
        } else if (event instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset pushData = (PushRobotFactoryReset) event;
            // Reset pushes for other elders are ignored.
            String elderUserId = pushData.getData().getElderUserId();
            if (elderUserId.equals(this.elderUserId)) {
                finish();
            }
        }
    }

    /**
     * Uses the event only for logging. With an empty list it does a full load with the loading
     * panel. Otherwise it fetches rows newer than contentList's head with direction 1.
     */
    private void processRobotBloodPressureMeasured(final PushRobotBloodPressureMeasured event) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processRobotBloodPressureMeasured");
        Logger.d(funcName + "robot serial no.=" + event.getData().getRobotSerialNo() + ", measure type=" + event.getData().getMeasureType());

        if (this.contentList.size() == 0) {
            // start to load list
            loadMeasurementList();
        } else {
            // get more list
            String scrollTime = this.contentList.get(0).getMeasuredDt();
            loadMoreMeasurementList(scrollTime, 1);
        }
    }

    /**
     * Pops at most one push and holds the lock only while touching the queue, so the fetch it
     * starts takes the lock fresh in tryStartLoading. Only measured pushes are acted on.
     */
    private void processPushQueue() {
        Push push = null;
        synchronized (this.pushQueue) {
            if (this.pushQueue.size() > 0) {
                push = this.pushQueue.get(0);
                this.pushQueue.remove(0);
            }
        }

        if (push != null) {
            if (push instanceof PushRobotBloodPressureMeasured) {
                processRobotBloodPressureMeasured((PushRobotBloodPressureMeasured) push);
            }
        }
    }

    /**
     * Test-and-set on loadingData: exactly one caller gets true until a callback clears the flag.
     */
    private boolean tryStartLoading() {
        synchronized (this.pushQueue) {
            if (this.loadingData) {
                return false;
            }
            this.loadingData = true;
            return true;
        }
    }

    /**
     * Runs once from onCreate. It takes the first elder returned for elderUserId, then either
     * starts a fetch or sets the panels from contentList.
     */
    private void getDbData(Bundle savedInstanceState) {
        try {
            // Get country info
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

            // Get server info
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            this.user = DsmnDbDataAccess.getUser(this);
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(this, this.elderUserId);
            // Must be set before any measured push can match in onEvent.
            this.elder = elderList.get(0);

            // A fresh start, or a recreation with an empty contentList, triggers a service call.
            // Otherwise the panels are chosen from whatever contentList holds at that point.
            if (savedInstanceState == null || this.contentList.size() == 0) {
                // start to load list
                loadMeasurementList();
            } else {
                showLoadingPanel(false);
                showRefreshButton(true);
                if (this.contentList.size() == 0) {
                    showNoDataPanel(true);
                } else {
                    showListView(true);
                }
            }
        } catch (DsmnException e) {
            // A database failure starts no fetch. The panels reflect whatever contentList holds,
            // and the error code picks the dialog message.
            showLoadingPanel(false);
            showRefreshButton(true);
            if (this.contentList.size() == 0) {
                showNoDataPanel(true);
            } else {
                showListView(true);
            }
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    /**
     * Compares thread identity with the main looper's thread. The show methods below rely on it to
     * choose between touching views directly and posting to the main thread.
     */
    private boolean currentThreadIsMainThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Views may only be changed on the main thread. On it, the change happens at once; on any
     * other thread it is posted to a main-looper Handler and runs later, in post order relative to
     * other posted changes.
     */
    private void showLoadingPanel(boolean isShow) {
        if (currentThreadIsMainThread()) {
            if (isShow) {
                this.loadingPanel.setVisibility(View.VISIBLE);
                // The loading image's drawable must be an AnimationDrawable, or this cast fails.
                AnimationDrawable animLoading = (AnimationDrawable)((ImageView) this.loadingPanel.findViewById(R.id.view_loading_image)).getDrawable();
                animLoading.start();
            } else {
                AnimationDrawable animLoading = (AnimationDrawable)((ImageView) this.loadingPanel.findViewById(R.id.view_loading_image)).getDrawable();
                // The animation is stopped before the panel is hidden, so nothing keeps animating
                // while the panel is gone.
                animLoading.stop();
                this.loadingPanel.setVisibility(View.GONE);
            }
        } else {
            if (isShow) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The posted path starts the animation before showing the panel. This is
                        // the reverse of the main-thread order but ends in the same state.
                        AnimationDrawable animLoading = (AnimationDrawable)((ImageView) loadingPanel.findViewById(R.id.view_loading_image)).getDrawable();
                        animLoading.start();
                        loadingPanel.setVisibility(View.VISIBLE);
                    }
                };
                mainHandler.post(myRunnable);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable animLoading = (AnimationDrawable)((ImageView) loadingPanel.findViewById(R.id.view_loading_image)).getDrawable();
                        animLoading.stop();
                        loadingPanel.setVisibility(View.GONE);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Same thread handling as showLoadingPanel, for the panel shown when there are no rows.
     */
    private void showNoDataPanel(boolean isShow) {
        if (currentThreadIsMainThread()) {
            if (isShow) {
                this.noDataPanel.setVisibility(View.VISIBLE);
            } else {
                this.noDataPanel.setVisibility(View.GONE);
            }
        } else {
            if (isShow) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        noDataPanel.setVisibility(View.VISIBLE);
                    }
                };
                mainHandler.post(myRunnable);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        noDataPanel.setVisibility(View.GONE);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Same thread handling, for the measurement list itself.
     */
    private void showListView(boolean isShow) {
        if (currentThreadIsMainThread()) {
            if (isShow) {
                this.listView.setVisibility(View.VISIBLE);
            } else {
                this.listView.setVisibility(View.GONE);
            }
        } else {
            if (isShow) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                    }
                };
                mainHandler.post(myRunnable);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Same thread handling, for the toolbar refresh image. Fetches hide it while loading so the
     * user cannot start a second load.
     */
    private void showRefreshButton(boolean isShow) {
        if (currentThreadIsMainThread()) {
            if (isShow) {
                this.actionBarRefreshImage.setVisibility(View.VISIBLE);
            } else {
                this.actionBarRefreshImage.setVisibility(View.GONE);
            }
        } else {
            if (isShow) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        actionBarRefreshImage.setVisibility(View.VISIBLE);
                    }
                };
                mainHandler.post(myRunnable);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        actionBarRefreshImage.setVisibility(View.GONE);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * With rows present, a tap fetches only rows newer than the head row and leaves the panels as
     * they are. With none, it does a full load behind the loading panel.
     */
    private void refreshData() {
        if (this.contentList.size() > 0) {
            String scrollTime = this.contentList.get(0).getMeasuredDt();
            this.loadMoreMeasurementList(scrollTime, 1);
        } else {
            this.loadMeasurementList();
        }
    }

    /**
     * First-page fetch: it hides the other panels, shows the loading panel and asks for up to
     * REQUEST_SIZE rows with an empty scroll time and direction 0. It returns quietly if a fetch
     * is already running.
     */
    private void loadMeasurementList() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMeasurementList");

        if (tryStartLoading()) {
            showNoDataPanel(false);
            showListView(false);
            showRefreshButton(false);
            showLoadingPanel(true);

            // call service
            DsmnEldersMeasurementService.getMeasurementList(
                    new DsmnServiceRequest(
                            this,
                            32752,
                            "3.1.10",
                            this.user.getCurrentExtUserId(),
                            this.user.getUserDetail().getCurrentUserTokenType(),
                            this.server.getServiceServer()),
                    new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestId, String errorCallbackCode, String errorCallbackDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                            Logger.e(funcName + "http status=" + httpStatus);

                            if (serviceError != null) {
                                Logger.e(funcName + "retcode=" + serviceError.getRetCode());
                                Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
                            } else {
                                Logger.e(funcName + "retcode=" + errorCallbackCode);
                                Logger.e(funcName + "retdesc=" + errorCallbackDesc);
                            }
                            loadingData = false;
                            listAdapter.setLoaded();
                            showLoadingPanel(false);
                            showNoDataPanel(true);
                            showRefreshButton(true);

                            // No dialog is shown when there is no service error or when the ret
                            // code is the one listed here. Any other error shows a dialog whose
                            // message comes from errorCallbackCode. Either way, a queued push is
                            // then replayed.
                            if ((serviceError == null) || serviceError.getRetCode().equals("DSMN1003")) {
                                processPushQueue();
                            } else {
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderHealthBloodPressureActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderHealthBloodPressureActivity.this, errorCallbackCode), serviceError);
                                processPushQueue();
                            }
                        }
                    },
                    new DsmnEldersMeasurementGetMeasurementListCallback() {
                        @Override
                        public void onGetElderMeasurementList(int requestId, DsmnElderMeasurementList response) {
                            Logger.d(funcName + "total=" + response.getTotalRecord() + ", returned=" + response.getMeasurementList().size());
                            // Rows are appended after any rows already present. start is captured
                            // before adding, so the notified range covers exactly the new rows;
                            // for example, 0 rows plus 20 returned notifies the range (0, 20).
                            totalRecord = response.getTotalRecord();
                            int start = contentList.size();
                            int returned = response.getMeasurementList().size();

                            for (DsmnElderMeasurementDetail detail : response.getMeasurementList()) {
                                contentList.add(detail);
                            }
                            // The callback runs on the main thread, so the adapter hears of the rows
                            // before any layout pass can see them.
                            listAdapter.notifyItemRangeInserted(start, returned);

                            // The flag must be cleared before processPushQueue. Otherwise the
                            // replayed fetch's tryStartLoading would return false and the push,
                            // already removed from the queue, would be lost.
                            loadingData = false;
                            listAdapter.setLoaded();
                            showLoadingPanel(false);
                            showRefreshButton(true);
                            if (contentList.size() == 0) {
                                showNoDataPanel(true);
                            } else {
                                showListView(true);
                            }

                            processPushQueue();
                        }
                    }, this.elderUserId, MEASURED_TYPE, REQUEST_SIZE, "", 0);
        }
    }

    /**
     * Incremental fetch anchored at scrollTime. Direction 1 asks for rows newer than the head and
     * direction 0 for rows older than the tail. Unlike loadMeasurementList, it leaves the panels
     * unchanged.
     */
    private void loadMoreMeasurementList(final String scrollTime, final int direction) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMoreMeasurementList");

        if (tryStartLoading()) {

            Logger.d(funcName + "last measured dt=" + scrollTime + ", direction=" + direction);

            // call service
            DsmnEldersMeasurementService.getMeasurementList(
                    new DsmnServiceRequest(
                            this,
                            32752,
                            "3.1.10",
                            this.user.getCurrentExtUserId(),
                            this.user.getUserDetail().getCurrentUserTokenType(),
                            this.server.getServiceServer()),
                    new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestId, String errorCallbackCode, String errorCallbackDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                            Logger.e(funcName + "http status=" + httpStatus);

                            if (serviceError != null) {
                                Logger.e(funcName + "retcode=" + serviceError.getRetCode());
                                Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
                            } else {
                                Logger.e(funcName + "retcode=" + errorCallbackCode);
                                Logger.e(funcName + "retdesc=" + errorCallbackDesc);
                            }
                            loadingData = false;
                            listAdapter.setLoaded();

                            if ((serviceError == null) || serviceError.getRetCode().equals("DSMN1003")) {
                                processPushQueue();
                            } else {
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderHealthBloodPressureActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderHealthBloodPressureActivity.this, errorCallbackCode), serviceError);
                                processPushQueue();
                            }
                        }
                    },
                    new DsmnEldersMeasurementGetMeasurementListCallback() {
                        @Override
                        public void onGetElderMeasurementList(int requestId, DsmnElderMeasurementList response) {
                            Logger.d(funcName + "total=" + response.getTotalRecord() + ", returned=" + response.getMeasurementList().size());
                            totalRecord = response.getTotalRecord();
                            int start = 0;
                            int returned = response.getMeasurementList().size();

                            // Newer rows go in at index 0, walking the response backwards to keep
                            // its order. For example, response [A,B,C] onto [X,Y] inserts C, then
                            // B, then A, giving [A,B,C,X,Y]. Every old position shifts, so a full
                            // notifyDataSetChanged is posted to the main thread.
                            if (direction == 1) {
                                for (int i = response.getMeasurementList().size() - 1; i >= 0; i--) {
                                    contentList.add(0, response.getMeasurementList().get(i));
                                }
                                loadingData = false;
                                listAdapter.setLoaded();

                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                };
                                mainHandler.post(myRunnable);
                            } else {
                                // Older rows go at the tail. For example, 20 existing rows plus 15
                                // returned give start 20 and returned 15, so the range (20, 15) is
                                // notified.
                                start = contentList.size();
                                returned = response.getMeasurementList().size();
                                for (DsmnElderMeasurementDetail detail : response.getMeasurementList()) {
                                    contentList.add(detail);
                                }

                                loadingData = false;
                                listAdapter.setLoaded();

                                // The values are copied into final locals so the anonymous
                                // Runnable can capture them.
                                final int finalStart = start;
                                final int finalReturned = returned;
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyItemRangeInserted(finalStart, finalReturned);
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }

                            // As in the first-page fetch, the replay runs after loadingData is
                            // cleared, so its tryStartLoading can succeed.
                            processPushQueue();
                        }
                    }, this.elderUserId, MEASURED_TYPE, REQUEST_SIZE, scrollTime, direction);
        }
    }
}
