/*
 * Shows the pulse measurement history of one elder, with the latest reading in a header above a
 * scrolling list. getDbData loads the server, user and elder records from the local database and
 * then starts the first page request through DsmnEldersMeasurementService. Every response goes
 * into contentList, which the adapter shares; index 0 is treated as the newest. One loadingData
 * flag allows a single request at a time. Scrolling fetches older pages (direction 0), while the
 * refresh button and matching EventBus pushes fetch newer rows (direction 1). A push that arrives
 * during a request waits in pushQueue and is replayed at the end of each callback.
 */
package com.gartenex.dinsowmini.activity;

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
import com.gartenex.dinsowmini.adapter.DsmnElderHealthPulseListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthPulseListener;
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
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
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

public class DsmnElderHealthPulseActivity extends AppCompatActivity {
    /**
     * Callers must put the elder's user id in the launching Intent's extras under this key.
     * onCreate reads it from the extras, and it then keys the database lookup, every service
     * request and the factory-reset match in onEvent.
     */
    public final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Page size sent with every getMeasurementList call, for the first load and for older or newer
     * fetches alike.
     */
    private final static int REQUEST_SIZE = 10;
    /**
     * Measurement type sent to the service as a string; onEvent accepts only pushes whose numeric
     * measure type is the same 4.
     */
    private final static String MEASURED_TYPE = "4";

    /**
     * Prefix that DsmnUtility.createFunctionName combines with a method name to tag log lines.
     */
    private final static String CLASSNAME = "DsmnElderHealthPulseActivity";

    /**
     * Set by getDbData; supplies the service server address used to build each DsmnServiceRequest.
     */
    private DsmnServer server;
    /**
     * Set by getDbData; supplies the external user id and token type sent with each request.
     */
    private DsmnUser user;
    /**
     * Set by getDbData. Until it is set, onEvent ignores measurement pushes, because the robot
     * serial number it compares against comes from here.
     */
    private DsmnElder elder;

    private String elderUserId;

    /**
     * Keeps EventBus registration to one per instance: onStart can run many times, but greenrobot
     * EventBus throws if the same subscriber registers twice.
     */
    private boolean isBusRegistered = false;
    /**
     * Holds at most one push, because onEvent clears it before adding. It also serves as the lock
     * that onEvent and processPushQueue share.
     */
    private List<Push> pushQueue = new ArrayList<>();

    /**
     * The same list instance is handed to the adapter in onCreate, so every insert here must be
     * followed by the matching adapter notification. Index 0 is the newest row and the last index
     * is the oldest.
     */
    private List<DsmnElderMeasurementDetail> contentList = new ArrayList<>();
    /**
     * Total row count reported by the most recent response. The load-more listener compares it
     * with contentList.size() to decide whether older rows remain.
     */
    private int totalRecord = 0;
    /**
     * Set to true when a request starts and reset in both callbacks. While it is true, new load
     * calls do nothing and measurement pushes are queued instead of fetched.
     */
    private volatile boolean loadingData = false;

    /**
     * Stays null when there is no support action bar; showRefreshButton dereferences it without a
     * check.
     */
    private ImageView actionBarRefleshImage = null;

    private RelativeLayout loadingPanel = null;
    private RelativeLayout noDataPanel = null;
    private LinearLayout latestResultPanel = null;
    private TextView latestValueTextView;
    private RecyclerView listView;
    private DsmnElderHealthPulseListAdapter listAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_health_pulse);

        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // Must run before the adapter is built and before getDbData, because both depend on
        // elderUserId.
        this.elderUserId = this.getIntent().getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);

        Logger.d(funcName + "elder-user-id=" + this.elderUserId);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);
        this.setSupportActionBar(myToolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The refresh icon lives inside the toolbar layout. It is wired only when the action
            // bar exists, and a tap fetches rows newer than the current newest.
            this.actionBarRefleshImage = (ImageView)myToolbar.findViewById(R.id.toolbar_refresh_image);
            this.actionBarRefleshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DsmnElderHealthPulseActivity.this.refreshData();
                }
            });
        }

        this.loadingPanel = (RelativeLayout)this.findViewById(R.id.view_loading_panel);
        this.noDataPanel = (RelativeLayout)this.findViewById(R.id.view_no_data_panel);

        this.latestResultPanel = (LinearLayout)this.findViewById(R.id.elder_health_pulse_data_panel);
        // The latest-value text is looked up inside the result panel, so the panel's layout must
        // contain it.
        this.latestValueTextView = (TextView)this.latestResultPanel.findViewById(R.id.elder_health_pulse_latest_value_text);
        this.listView = (RecyclerView)this.findViewById(R.id.elder_health_pulse_listview);

        // setup listview and adapter
        RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this);
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
        this.listView.addItemDecoration(new RecyclerViewItemDecoration(this, LinearLayoutManager.VERTICAL));

        // disable recyclerview item click
        this.listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, this.listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The adapter gets the live contentList and the RecyclerView; the view is presumably how
        // it detects scrolling to the end before calling the load-more listener below.
        this.listAdapter = new DsmnElderHealthPulseListAdapter(this, this.elderUserId, this.contentList, this.listView);
        this.listView.setAdapter(this.listAdapter);

        // Called by the adapter when more rows are wanted. Example: with 10 rows held and
        // totalRecord 25, it requests rows older than the 10th row's time. Once 25 rows are held,
        // nothing is requested. An empty list triggers a full first load instead.
        this.listAdapter.setOnLoadMoreListener(new DsmnElderHealthPulseListener() {
            @Override
            public void onLoadMoreElderHealthPulseResult() {
                if (DsmnElderHealthPulseActivity.this.contentList.size() > 0) {
                    // 檢查是否有剩下資料可供後面載入
                    if (DsmnElderHealthPulseActivity.this.contentList.size() < DsmnElderHealthPulseActivity.this.totalRecord) {
                        // 取得最後一筆測量資料的測量時間
                        String measuredDt = DsmnElderHealthPulseActivity.this.contentList.get(DsmnElderHealthPulseActivity.this.contentList.size() - 1).getMeasuredDt();
                        // Direction 0 asks the service for rows measured before the given time;
                        // they are appended at the end.
                        DsmnElderHealthPulseActivity.this.loadMoreMeasurementList(measuredDt, 0);
                    }
                }
                else {
                    DsmnElderHealthPulseActivity.this.loadMeasurementList();
                }
            }
        });

        // 備份
        DsmnUtility.backupElderDownloadedContentImage(this, this.elderUserId);

        // Runs last so that the views, the adapter and elderUserId are all ready before any
        // request or panel change.
        this.getDbData(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Tapping the back button in the action bar is effectively the same
        // as tapping the system back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Registration lasts from the first onStart until onDestroy, not until onStop, so pushes
        // are still handled while the activity is in the background.
        super.onStart();

        if (!this.isBusRegistered) {
            EventBus.getDefault().register(this);
            this.isBusRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onStart; the flag prevents unregistering a subscriber
        // that was never registered.
        if (this.isBusRegistered) {
            EventBus.getDefault().unregister(this);
            this.isBusRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Receives every Push posted on the default EventBus but acts on only two subtypes; all others
     * are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(Push push) {
        if (push instanceof PushRobotBloodPressureMeasured) {
            if (this.elder != null) {
                PushRobotBloodPressureMeasured pushMeasurement = (PushRobotBloodPressureMeasured)push;

                // Only a measurement from this elder's robot with measure type 4 (the same type as
                // MEASURED_TYPE) triggers a fetch.
                if (pushMeasurement.getData().getRobotSerialNo().equals(this.elder.getRobotSerialNo()) &&
                        pushMeasurement.getData().getMeasureType() == 4) {
                    // The check of loadingData and the queue update happen under the same lock
                    // that processPushQueue uses to take the queued push.
                    synchronized (this.pushQueue) {
                        if (!this.loadingData) {
                            // 處理這些事件
                            this.processRobotPulseMeasured(pushMeasurement);
                        }
                        else {
                            // 放進push queue裡面, 等loadingData變成false的時候再處理
                            // Each push only fetches everything newer than the newest item, so
                            // keeping the latest push covers any earlier ones.
                            if (this.pushQueue.size() > 0) {
                                // 將舊的清除
                                this.pushQueue.clear();
                            }

                            // push measurement
                            this.pushQueue.add(push);
                        }
                    }
                }
            }
        }
        else if (push instanceof PushRobotFactoryReset) {
            // A factory reset for this elder closes the page, whichever robot serial sent it.
            PushRobotFactoryReset pushRobotFactoryReset = (PushRobotFactoryReset)push;

            if (pushRobotFactoryReset.getData().getElderUserId().equals(this.elderUserId)) {
                // 機器人已恢復出廠設定, 關閉本頁面
                this.finish();
            }
        }
    }

    /**
     * Chooses the fetch for a new measurement. With an empty list it does a full first load;
     * otherwise it asks for rows newer than the newest time at index 0. Both calls do nothing
     * while loadingData is true.
     */
    private void processRobotPulseMeasured(PushRobotBloodPressureMeasured pushMeasurement) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processRobotPulseMeasured");

        Logger.d(funcName + "robot serial no.=" + pushMeasurement.getData().getRobotSerialNo() + ", measure type=" + pushMeasurement.getData().getMeasureType());

        if (this.contentList.size() == 0) {
            // 如果先前還無任何資料可供顯示, 則視同此次下載為第一次載入頁面
            this.loadMeasurementList();
        }
        else {
            // 取得最新一筆測量資料的測量時間, 並將之後的測量資料下載
            String measuredDt = this.contentList.get(0).getMeasuredDt();
            this.loadMoreMeasurementList(measuredDt, 1);
        }
    }

    /**
     * Removes the queued push under the lock but processes it outside the lock. Every success and
     * failure callback calls this after resetting loadingData, so the replayed fetch is able to
     * start.
     */
    private void processPushQueue() {
        Push push = null;

        // 處理push queue
        synchronized (pushQueue) {
            if (this.pushQueue.size() > 0) {
                push = this.pushQueue.get(0);

                // 處理完要記得從queue裡面移除
                this.pushQueue.remove(0);
            }
        }

        if (push != null) {
            if (push instanceof PushRobotBloodPressureMeasured) {
                this.processRobotPulseMeasured((PushRobotBloodPressureMeasured)push);
            }
        }
    }

    /**
     * Reads the three records and then decides between a network load and showing panels from what
     * is already held. The elder lookup takes the first match for elderUserId.
     */
    private void getDbData(Bundle savedInstanceState) {
        // 從資料庫取得server/user/elder資料
        try {
            // 取得國別資訊
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

            this.server = DsmnDbDataAccess.getServer(this,
                    countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            this.user = DsmnDbDataAccess.getUser(this);

            this.elder = DsmnDbDataAccess.getElder(this, this.elderUserId).get(0);

            // activity第一次開啟
            if (savedInstanceState == null || this.contentList.size() == 0) {
                // 下載measurement list
                this.loadMeasurementList();
            }
            // activity由先前儲存的狀態重建
            else {
                this.showLoadingPanel(false);
                this.showRefreshButton(true);

                // 顯示活動內容
                if (this.contentList.size() == 0) {
                    this.showNoDataPanel(true);
                }
                else {
                    this.showLatestResultPanel(true);
                    this.showListView(true);
                }
            }
        }
        catch (DsmnException e) {
            this.showLoadingPanel(false);
            this.showRefreshButton(true);

            // 顯示活動內容
            if (this.contentList.size() == 0) {
                this.showNoDataPanel(true);
            }
            else {
                this.showLatestResultPanel(true);
                this.showListView(true);
            }

            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    /**
     * True only on the thread of the main Looper, where views may be touched directly.
     */
    private boolean currentThreadIsMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Each show helper applies the change at once on the main thread, and otherwise posts it to
     * the main Looper so that network callbacks on other threads can call it. Here the loading
     * image's AnimationDrawable is started together with showing the panel and stopped together
     * with hiding it.
     */
    private void showLoadingPanel(boolean isShow) {
        if (this.currentThreadIsMainThread()) {
            if (isShow) {
                AnimationDrawable anim = (AnimationDrawable)((ImageView)(this.loadingPanel.findViewById(R.id.view_loading_image))).getDrawable();

                this.loadingPanel.setVisibility(View.VISIBLE);
                anim.start();
            }
            else {
                AnimationDrawable anim = (AnimationDrawable)((ImageView)(this.loadingPanel.findViewById(R.id.view_loading_image))).getDrawable();

                anim.stop();
                this.loadingPanel.setVisibility(View.GONE);
            }
        }
        else {
            if (isShow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable anim = (AnimationDrawable)((ImageView)(DsmnElderHealthPulseActivity.this.loadingPanel.findViewById(R.id.view_loading_image))).getDrawable();

                        anim.start();
                        DsmnElderHealthPulseActivity.this.loadingPanel.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable anim = (AnimationDrawable)((ImageView)(DsmnElderHealthPulseActivity.this.loadingPanel.findViewById(R.id.view_loading_image))).getDrawable();

                        anim.stop();
                        DsmnElderHealthPulseActivity.this.loadingPanel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Toggles the empty-state panel in the same direct-or-posted way as the other show helpers.
     */
    private void showNoDataPanel(boolean isShow) {
        if (this.currentThreadIsMainThread()) {
            if (isShow) {
                this.noDataPanel.setVisibility(View.VISIBLE);
            }
            else {
                this.noDataPanel.setVisibility(View.GONE);
            }
        }
        else {
            if (isShow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.noDataPanel.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.noDataPanel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Toggles the measurement list in the same direct-or-posted way.
     */
    private void showListView(boolean isShow) {
        if (this.currentThreadIsMainThread()) {
            if (isShow) {
                this.listView.setVisibility(View.VISIBLE);
            }
            else {
                this.listView.setVisibility(View.GONE);
            }
        }
        else {
            if (isShow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.listView.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.listView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Toggles the header that holds the latest value.
     */
    private void showLatestResultPanel(boolean isShow) {
        if (this.currentThreadIsMainThread()) {
            if (isShow) {
                this.latestResultPanel.setVisibility(View.VISIBLE);
            }
            else {
                this.latestResultPanel.setVisibility(View.GONE);
            }
        }
        else {
            if (isShow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.latestResultPanel.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.latestResultPanel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Hides the refresh icon while a first load runs and shows it again afterwards, so the user
     * cannot start a second load from it.
     */
    private void showRefreshButton(boolean isShow) {
        if (this.currentThreadIsMainThread()) {
            if (isShow) {
                this.actionBarRefleshImage.setVisibility(View.VISIBLE);
            }
            else {
                this.actionBarRefleshImage.setVisibility(View.GONE);
            }
        }
        else {
            if (isShow) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.actionBarRefleshImage.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DsmnElderHealthPulseActivity.this.actionBarRefleshImage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Writes the pulse as plain decimal text, for example 72 becomes "72".
     */
    private void showLatestValue(final int latestHbValue) {
        if (this.currentThreadIsMainThread()) {
            this.latestValueTextView.setText(Integer.toString(latestHbValue));
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DsmnElderHealthPulseActivity.this.latestValueTextView.setText(Integer.toString(latestHbValue));
                }
            });
        }
    }

    /**
     * If rows are held, it fetches those newer than the row at index 0 (direction 1). Otherwise it
     * reloads from scratch.
     */
    private void refreshData() {
        if (this.contentList.size() > 0) {
            // 取得最新一筆測量資料的測量時間
            String measuredDt = this.contentList.get(0).getMeasuredDt();
            this.loadMoreMeasurementList(measuredDt, 1);
        }
        else {
            this.loadMeasurementList();
        }
    }

    /**
     * Fetches the first page: an empty last-measured time with direction 0. Every panel is hidden
     * behind the loading animation until a callback runs.
     */
    private void loadMeasurementList() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMeasurementList");

        // 不是在載入中時
        if (!this.loadingData) {
            this.loadingData = true;

            this.showNoDataPanel(false);
            this.showLatestResultPanel(false);
            this.showListView(false);
            this.showRefreshButton(false);
            this.showLoadingPanel(true);

            DsmnEldersMeasurementService.getMeasurementList(new DsmnServiceRequest(this,
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_HEALTH_PULSE_GET_RESULT, "3.1.10",
                            this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer()),
                    new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String retcode, String retdesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                            Logger.e(funcName + "http status=" + httpStatus);

                            if (serviceError != null) {
                                Logger.e(funcName + "retcode=" + serviceError.getRetCode());
                                Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
                            }
                            else {
                                Logger.e(funcName + "retcode=" + retcode);
                                Logger.e(funcName + "retdesc=" + retdesc);
                            }

                            // The flag and the adapter's loading state are reset before any panel
                            // or queue work, so a replayed push can start its own request.
                            DsmnElderHealthPulseActivity.this.loadingData = false;
                            DsmnElderHealthPulseActivity.this.listAdapter.setLoaded();

                            DsmnElderHealthPulseActivity.this.showLoadingPanel(false);
                            // After a failure the empty-state panel is shown whatever contentList
                            // holds.
                            DsmnElderHealthPulseActivity.this.showNoDataPanel(true);
                            DsmnElderHealthPulseActivity.this.showRefreshButton(true);

                            // A dialog appears only when a structured service error came back with
                            // a return code other than "DSMN1003". Either way, the queued push is
                            // replayed afterwards.
                            if (serviceError != null &&
                                    !serviceError.getRetCode().equals("DSMN1003")) {
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderHealthPulseActivity.this,
                                        DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderHealthPulseActivity.this, retcode), serviceError);
                                DsmnElderHealthPulseActivity.this.processPushQueue();
                            }
                            else {
                                DsmnElderHealthPulseActivity.this.processPushQueue();
                            }
                        }
                    },
                    new DsmnEldersMeasurementGetMeasurementListCallback() {
                        @Override
                        public void onGetElderMeasurementList(int requestCode, DsmnElderMeasurementList measurementList) {
                            Logger.d(funcName + "total=" + measurementList.getTotalRecord() + ", returned=" + measurementList.getMeasurementList().size());

                            // 儲存總資料數
                            DsmnElderHealthPulseActivity.this.totalRecord = measurementList.getTotalRecord();

                            // The insert range is recorded before appending. Example: 0 rows held
                            // and 10 returned gives notifyItemRangeInserted(0, 10).
                            int contentOriginalSize = DsmnElderHealthPulseActivity.this.contentList.size();
                            int dlSize = measurementList.getMeasurementList().size();

                            for (DsmnElderMeasurementDetail detail : measurementList.getMeasurementList()) {
                                DsmnElderHealthPulseActivity.this.contentList.add(detail);
                            }
                            // The callback runs on the main thread, so the adapter hears of the rows
                            // before any layout pass can see them.
                            DsmnElderHealthPulseActivity.this.listAdapter.notifyItemRangeInserted(contentOriginalSize, dlSize);

                            DsmnElderHealthPulseActivity.this.loadingData = false;
                            DsmnElderHealthPulseActivity.this.listAdapter.setLoaded();

                            DsmnElderHealthPulseActivity.this.showLoadingPanel(false);
                            DsmnElderHealthPulseActivity.this.showRefreshButton(true);
                            // An empty response still finishes cleanly and shows the empty-state
                            // panel instead of the header and list.
                            if (contentList.size() > 0) {
                                DsmnElderHealthPulseActivity.this.showLatestResultPanel(true);
                                // The header shows the pulse of the row at index 0, the newest
                                // row.
                                DsmnElderHealthPulseActivity.this.showLatestValue(contentList.get(0).getPulse());
                                DsmnElderHealthPulseActivity.this.showListView(true);
                            }
                            else {
                                DsmnElderHealthPulseActivity.this.showNoDataPanel(true);
                            }

                            // Runs last, after loadingData is false, so a push that arrived during
                            // this load can start its own fetch.
                            DsmnElderHealthPulseActivity.this.processPushQueue();
                        }
                    }, this.elderUserId, MEASURED_TYPE, REQUEST_SIZE, "", 0);
        }
    }

    /**
     * requestDirection 1 fetches rows newer than lastMeasuredDt and puts them at the front; 0
     * fetches older rows and puts them at the end. Unlike the first load, the list stays visible
     * and no loading panel is shown.
     */
    private void loadMoreMeasurementList(String lastMeasuredDt, final int requestDirection) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMoreMeasurementList");

        // 不是在載入中時
        if (!this.loadingData) {
            this.loadingData = true;

            Logger.d(funcName + "last measured dt=" + lastMeasuredDt + ", direction=" + requestDirection);

            DsmnEldersMeasurementService.getMeasurementList(new DsmnServiceRequest(this,
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_HEALTH_PULSE_GET_RESULT, "3.1.10",
                            this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer()),
                    new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String retcode, String retdesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                            Logger.e(funcName + "http status=" + httpStatus);

                            if (serviceError != null) {
                                Logger.e(funcName + "retcode=" + serviceError.getRetCode());
                                Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
                            } else {
                                Logger.e(funcName + "retcode=" + retcode);
                                Logger.e(funcName + "retdesc=" + retdesc);
                            }

                            // A failed page changes no panels; only the flag, the adapter's
                            // loading state and the queue are handled.
                            DsmnElderHealthPulseActivity.this.loadingData = false;
                            DsmnElderHealthPulseActivity.this.listAdapter.setLoaded();

                            // Same dialog rule as the first load: no dialog for "DSMN1003" or when
                            // there is no structured error.
                            if (serviceError != null &&
                                    !serviceError.getRetCode().equals("DSMN1003")) {
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderHealthPulseActivity.this,
                                        DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderHealthPulseActivity.this, retcode), serviceError);
                                DsmnElderHealthPulseActivity.this.processPushQueue();
                            }
                            else {
                                DsmnElderHealthPulseActivity.this.processPushQueue();
                            }
                        }
                    },
                    new DsmnEldersMeasurementGetMeasurementListCallback() {
                        @Override
                        public void onGetElderMeasurementList(int requestCode, DsmnElderMeasurementList measurementList) {
                            Logger.d(funcName + "total=" + measurementList.getTotalRecord() + ", returned=" + measurementList.getMeasurementList().size());

                            // 儲存總資料數
                            DsmnElderHealthPulseActivity.this.totalRecord = measurementList.getTotalRecord();

                            // The response is inserted last-to-first at index 0, which keeps its
                            // order. Example: for a response [A, B], B goes in first, then A,
                            // giving [A, B, old rows].
                            if (requestDirection == 1) {
                                // 較新的資料依序插入到列表最前面
                                for (int i = measurementList.getMeasurementList().size() - 1; i >= 0; i--) {
                                    DsmnElderMeasurementDetail detail = measurementList.getMeasurementList().get(i);

                                    DsmnElderHealthPulseActivity.this.contentList.add(0, detail);
                                }

                                DsmnElderHealthPulseActivity.this.loadingData = false;
                                DsmnElderHealthPulseActivity.this.listAdapter.setLoaded();
                                // Safe to read index 0 because this direction is requested only
                                // when rows are already held; the header now shows the newest
                                // pulse.
                                DsmnElderHealthPulseActivity.this.showLatestValue(contentList.get(0).getPulse());

                                // Every position shifts when rows are inserted at the front, so
                                // the whole adapter is refreshed. The refresh is posted to the
                                // main Looper because this callback's thread is not checked.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DsmnElderHealthPulseActivity.this.listAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            else {
                                // 較舊的資料附加到列表最後面
                                final int startInsertedPos = DsmnElderHealthPulseActivity.this.contentList.size();
                                final int itemCount = measurementList.getMeasurementList().size();

                                for (DsmnElderMeasurementDetail detail : measurementList.getMeasurementList()) {
                                    DsmnElderHealthPulseActivity.this.contentList.add(detail);
                                }

                                DsmnElderHealthPulseActivity.this.loadingData = false;
                                DsmnElderHealthPulseActivity.this.listAdapter.setLoaded();
                                // Appending older rows leaves index 0 unchanged, so this rewrites
                                // the same latest value.
                                DsmnElderHealthPulseActivity.this.showLatestValue(contentList.get(0).getPulse());

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DsmnElderHealthPulseActivity.this.listAdapter.notifyItemRangeInserted(startInsertedPos, itemCount);
                                    }
                                });
                            }

                            // Replays a push queued during this request, now that loadingData is
                            // false again.
                            DsmnElderHealthPulseActivity.this.processPushQueue();
                        }
                    }, this.elderUserId, MEASURED_TYPE, REQUEST_SIZE, lastMeasuredDt, requestDirection);
        }
    }
}
