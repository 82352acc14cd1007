/*
 * Shows the signed-in user's owned robots and their pending invitations to monitor elders in one
 * list, fed by two row lists that a shared adapter reads. Loading runs as a chain of service
 * calls: server and user come from the local database, then owned robots are fetched, then pending
 * requests, then missing elder profile images are downloaded one per call, and finally the list is
 * refreshed and the push queue resumed. While a step is running, the loadingData flag is set and
 * pushes from the event bus are queued instead of handled; the queue is drained one push at a time
 * as each chain ends. Tapping a pending row can accept or reject it, and accepting stores the
 * elder locally and reloads the pending list. Scanning a robot QR code claims the robot and
 * reloads everything. Tapping an unlinked robot opens a mapping popup and then a privacy page, and
 * their results lead to the register or search screen.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnOwnedRobotListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnOwnedRobotListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnOwnedRobot;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElder;
import com.gartenex.dinsowmini.core.data.DsmnQRCodeResult;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserSetupRobotOwnerResult;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceV1d1;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersSetupRobotOwnerCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.PushUserReqOthUserMonitorElder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter listener, so taps on robot rows and pending rows come back through
 * onRobotSelected and onPendingRequestMonitorElderSelected.
 */
public class DsmnOwnedRobotActivity extends AppCompatActivity implements DsmnOwnedRobotListAdapterListener {

    private static final String CLASSNAME = "DsmnOwnedRobotActivity";

    /**
     * These two request codes tell the two results in onActivityResult apart, so they must differ.
     */
    private static final int REQ_CODE_ELDER_MAPPING_POPUP = 21001;
    private static final int REQ_CODE_ELDER_OWNER_POLICY_ACCEPTANCE = 21002;

    /**
     * Bound to the main looper, so progress bar changes, adapter refreshes and the push queue step
     * are all posted to the UI thread, whichever thread calls them.
     */
    private Handler uiHandler;

    private ListView listview;

    private ProgressBar progressBar;

    /**
     * Shared by reference with the adapter and only ever cleared and refilled, never reassigned,
     * so the adapter sees new rows after notifyDataSetChanged. Each load gives one title row of
     * type 1, then either data rows from the service or a single placeholder row of type 2.
     */
    private List<DsmnOwnedRobot> ownedRobotList = new ArrayList<>();
    /**
     * Same layout as ownedRobotList: a title row of type 1, then data rows of type 0 or one
     * placeholder of type 2. The download step also tracks image state on these rows.
     */
    private List<DsmnPendingRequestMonitorElder> pendingRequestList = new ArrayList<>();

    private DsmnOwnedRobotListAdapter listAdapter;

    /**
     * onStart runs every time the activity becomes visible, so this flag stops a second register.
     * Because onStop leaves the subscription in place, events keep arriving until onDestroy.
     */
    private boolean busRegistered = false;

    private DsmnServer server;
    private DsmnUser user;

    /**
     * True while any step of a service chain is running. During that time onEvent queues pushes,
     * addRobot ignores taps and QR results are dropped. Each callback clears it before handing
     * off, and the next step sets it again.
     */
    private boolean loadingData = false;

    /**
     * Pushes are kept in arrival order; processPushQueue always takes index 0.
     */
    private List<Push> pushQueue = new ArrayList<>();

    /**
     * Elder id and role copied from the last successful accept response.
     */
    private String acceptedElderUserId = "";
    private String acceptedUserRole = "";

    /**
     * Blocks a second accept or reject while one is still in flight. It is separate from
     * loadingData, and only the callbacks of the accept, detail or reject calls clear it.
     */
    private boolean acceptingOrRejecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content view.
        setContentView(R.layout.activity_owned_robot);

        // Main-looper handler shared by all posted UI work in this class.
        uiHandler = new Handler(Looper.getMainLooper());

        // Set up the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The scan icon lives inside the custom toolbar. Its click goes through addRobot,
            // which does nothing while data is loading.
            ImageView qrcodeImage = (ImageView) toolbar.findViewById(R.id.toolbar_qrcode_image);
            qrcodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addRobot();
                }
            });
        }

        listview = (ListView) findViewById(R.id.owned_robot_listview);

        progressBar = (ProgressBar) findViewById(R.id.owned_robot_progressbar);

        // The adapter gets the same list objects that the load methods clear and fill, plus this
        // activity as the row-tap listener.
        listAdapter = new DsmnOwnedRobotListAdapter(this, ownedRobotList, pendingRequestList, this);
        listview.setAdapter(listAdapter);

        // Starts the load chain. If the database read fails, user stays null, and onEvent(Push)
        // then ignores every push.
        getDbData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigate to parent activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!busRegistered) {
            // Register event bus.
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters only if onStart registered, which pairs with the busRegistered guard.
     */
    @Override
    protected void onDestroy() {
        if(busRegistered) {
            // Unregister event bus.
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        super.onDestroy();
    }

    private void addPushToQueue(Push push) {
        pushQueue.add(push);
    }

    /**
     * Handles at most one queued push per call and removes it before dispatching. The next push is
     * pulled only when that push's own chain ends and calls processNextPushQueue. For example,
     * with two pushes queued during a load, the end of the load starts the first one, and its
     * chain's end starts the second.
     */
    private void processPushQueue() {
        if(pushQueue.size() > 0) {
            Push push = pushQueue.get(0);
            pushQueue.remove(0);

            // Dispatch matches onEvent, but the target-user and command checks are not repeated,
            // since only pushes that passed them were queued.
            if (push instanceof PushUserReqOthUserMonitorElder) {
                processUserReqOtherUserMonitorElder((PushUserReqOthUserMonitorElder) push);
            } else if (push instanceof PushElderMonitorUserDeleted) {
                processElderRequestMonitorUserDeleted((PushElderMonitorUserDeleted) push);
            } else if (push instanceof PushRobotFactoryReset) {
                getOwnedRobotFromService();
            }
        }
    }

    private void processNextPushQueue() {
        // Posting with a 100 ms delay on the main thread means the next push starts after the
        // current callback has returned, instead of nesting inside it.
        uiHandler.postDelayed(() -> {
            processPushQueue();
        }, 100);
    }


    /**
     * Handle push service.
     * @param push push data object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        // User is null until getDbData has read it, so pushes that arrive before then, or after a
        // failed read, are dropped rather than queued.
        if(user == null) {
            return;
        }
        if(push instanceof PushUserReqOthUserMonitorElder) {
            PushUserReqOthUserMonitorElder message = (PushUserReqOthUserMonitorElder) push;
            Logger.d(CLASSNAME, "onEvent_Push", "user id=" + message.getData().getTargetUserId() + ", elder user id=" + message.getData().getElderUserId());

            // Only invitations addressed to this user are acted on.
            if(message.getData().getTargetUserId().equals(user.getUserId())) {
                if (!loadingData) {
                    processUserReqOtherUserMonitorElder(message);
                } else {
                    addPushToQueue(message);
                }
            }
        } else if(push instanceof PushElderMonitorUserDeleted) {
            PushElderMonitorUserDeleted message = (PushElderMonitorUserDeleted) push;
            Logger.d(CLASSNAME, "onEvent_Push", "user id=" + message.getData().getMonitorUserId() + ", elder user id=" + message.getData().getElderUserId());

            // The push must name this user as the monitor and carry command 12014. Pushes of this
            // type with any other command are ignored.
            if(message.getData().getMonitorUserId().equals(user.getUserId()) && message.getCmd() == 12014) {
                if (!loadingData) {
                    processElderRequestMonitorUserDeleted(message);
                } else {
                    addPushToQueue(message);
                }
            }
        } else if(push instanceof PushRobotFactoryReset) {
            // Factory-reset pushes are not filtered by user. Each one reloads the whole owned
            // robot chain, or waits in the queue while a load runs.
            if(!loadingData) {
                getOwnedRobotFromService();
            } else {
                addPushToQueue(push);
            }
        }
    }


    /**
     * Handle scan robot QR code successful.
     *
     * @param result DsmnQRCodeResult object.
     */
    @Subscribe
    public void onEvent(DsmnQRCodeResult result) {
        Logger.d(CLASSNAME, "onEvent_DsmnQRCodeResult", "text=" + result.getText());
        // Unlike pushes, a QR result that arrives during a load is only logged and then dropped.
        // The user has to scan again.
        if (!loadingData) {
            setupRobotOwner(user.getUserId(), result);
        } else {
            Logger.e(CLASSNAME, "onEvent_DsmnQRCodeResult", "robot is setting up an owner.");
        }
    }

    private void processUserReqOtherUserMonitorElder(PushUserReqOthUserMonitorElder message) {
        // Reloads the whole pending list from the service instead of applying the push's own
        // fields, so the list always matches the server.
        getAllPendingRequestOfUser();
    }

    /**
     * Removes the first pending row with the pushed elder id. The loop breaks right after the
     * removal, so the for-each iterator is never advanced over a list it has modified, which would
     * throw ConcurrentModificationException.
     */
    private void processElderRequestMonitorUserDeleted(PushElderMonitorUserDeleted message) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processElderRequestMonitorUserDeleted");
        boolean pendingElderFound = false;
        for(DsmnPendingRequestMonitorElder pendingElder : pendingRequestList) {
            if(pendingElder.getElderUserId().equals(message.getData().getElderUserId())) {
                pendingRequestList.remove(pendingElder);
                pendingElderFound = true;
                break;
            }
        }

        if(pendingElderFound) {
            Logger.d(funcName + "remove pending elder user from list.");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();

                    // A size of 1 means only the title row is left. The list is then reloaded so
                    // the service's empty result adds the placeholder row. For example, title plus
                    // one elder, minus that elder, gives size 1 and a reload. A longer list only
                    // needs the refresh, after which the queue resumes.
                    if(pendingRequestList.size() == 1) {
                        getAllPendingRequestOfUser();
                    } else {
                        processNextPushQueue();
                    }
                }
            });
        } else {
            processNextPushQueue();
        }
    }

    /**
     * The country code and timezone offset select the server record. Both the server and the user
     * are needed by every later request, and stepInfo records which of the two reads threw, for
     * the log.
     */
    private void getDbData() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        // Obtain country info like country code, timezone offset.
        DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
        Logger.d(funcName + "country-code=" + countryInfo.getCountryCode());
        Logger.d(funcName + "timezone-offset=" + countryInfo.getTimezoneOffset());

        String stepInfo = null;
        try {
            // Get server information.
            stepInfo = "get server data";
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            // Get user object.
            stepInfo = "get user data";
            this.user = DsmnDbDataAccess.getUser(this);

            Logger.d(funcName + "user-id=" + user.getUserId());
            Logger.d(funcName + "current-token-type=" + user.getUserDetail().getCurrentUserTokenType());

            // Reached only if both database reads succeeded.
            getOwnedRobotFromService();

        } catch(DsmnException e) {
            Logger.e(funcName + "get data from database fail, step=" + stepInfo, e);
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * First link of the load chain. It sets loadingData, empties the robot list and adds the title
     * row, then requests the robots. Both outcomes clear loadingData, and most paths go on to the
     * pending-request load.
     */
    private void getOwnedRobotFromService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getOwnedRobotFromService");

        Logger.d(funcName + "get owned robot from service.");

        this.loadingData = true;
        showProgressbar();

        ownedRobotList.clear();
        // The refresh is posted, so on the main thread it runs after this method returns. By then
        // the title row added just below is already in the list.
        uiHandler.post(() -> listAdapter.notifyDataSetChanged());

        // Title row.
        DsmnOwnedRobot ownedTitle = new DsmnOwnedRobot();
        ownedTitle.setRowType(1);
        ownedTitle.setElderUserName(getString(R.string.caption_owned_robot_of_user));
        ownedRobotList.add(ownedTitle);

        // The request uses the config base URL rather than the server read from the database. The
        // final argument is the user id whose robots are listed.
        DsmnUsersServiceDataAccess.getAllOwnedRobot(
                new DsmnServiceRequest(this,
                        DsmnServiceHelper.SVR_REQ_CODE_USER_GET_OWNED_ROBOT,
                        "3.1.10",
                        this.user.getCurrentExtUserId(),
                        this.user.getUserDetail().getCurrentUserTokenType(),
                        DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorDesc);
                    Logger.e(funcName + "error-source=" + errorSource);
                    Logger.e(funcName + "error-trace=" + errorTrace);
                    Logger.e(funcName + "http-status-code=" + httpStatusCode);
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                    this.loadingData = false;

                    hideProgressbar();

                    if(serverError != null) {
                        // The service reports "no owned robot" with retCode DSMN1003. This case is
                        // shown as the empty placeholder row, and loading goes on to pending
                        // requests. Any other error, or an error with no server object, shows a
                        // dialog, ends the chain and resumes the push queue.
                        if (serverError.getRetCode().equals("DSMN1003")) {
                            // No robot found.
                            DsmnOwnedRobot noOwnedRobot = new DsmnOwnedRobot();
                            noOwnedRobot.setRowType(2);
                            ownedRobotList.add(noOwnedRobot);

                            getAllPendingRequestOfUser();
                        } else {
                            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);
                            processNextPushQueue();
                        }
                    } else {
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);
                        processNextPushQueue();
                    }
                },
                (requestCode, result) -> {
                    Logger.d(funcName + "owned-robot=" + result.getOwnedRobotList().size());

                    this.loadingData = false;
                    hideProgressbar();

                    // A successful response with an empty robot list gets the same placeholder row
                    // as the no-robot error.
                    if(result.getOwnedRobotList().size() > 0) {
                        for(int i=0; i < result.getOwnedRobotList().size(); i++) {
                            ownedRobotList.add(result.getOwnedRobotList().get(i));
                        }
                    } else {
                        // No robot found.
                        DsmnOwnedRobot noOwnedRobot = new DsmnOwnedRobot();
                        noOwnedRobot.setRowType(2);
                        ownedRobotList.add(noOwnedRobot);
                    }

                    getAllPendingRequestOfUser();
                },
                user.getUserId());
    }

    /**
     * Second link of the chain. It rebuilds pendingRequestList from a title row plus the service
     * result, then always moves on to the image download step unless an error other than the
     * no-data code occurs. Accept, reject, elder-detail and push handling also call it to refresh
     * the list.
     */
    private void getAllPendingRequestOfUser() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingRequestOfUser");

        Logger.d(funcName + "get all pending request of robot from service.");

        this.loadingData = true;

        showProgressbar();

        pendingRequestList.clear();

        // Title row.
        DsmnPendingRequestMonitorElder pendingTitle = new DsmnPendingRequestMonitorElder();
        pendingTitle.setRowType(1);
        pendingTitle.setElderUserName(getString(R.string.caption_pending_request_monitor_elder));
        pendingRequestList.add(pendingTitle);

        DsmnUsersServiceDataAccess.getAllPendingRequestMonitorElder(
                new DsmnServiceRequest(this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ALL_PENDING_REQUEST_MONITOR_ELDER,
                        "3.1.10",
                        this.user.getCurrentExtUserId(),
                        this.user.getUserDetail().getCurrentUserTokenType(),
                        DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorDesc);
                    Logger.e(funcName + "error-source=" + errorSource);
                    Logger.e(funcName + "error-trace=" + errorTrace);
                    Logger.e(funcName + "http-status-code=" + httpStatusCode);
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                    loadingData = false;
                    hideProgressbar();

                    if(serverError != null) {
                        if (serverError.getRetCode().equals("DSMN1003")) {
                            // No pending request found.
                            DsmnPendingRequestMonitorElder noPendingRequest = new DsmnPendingRequestMonitorElder();
                            noPendingRequest.setRowType(2);
                            pendingRequestList.add(noPendingRequest);

                            // Continues to the download step even though the list holds only the
                            // title and placeholder rows. That step finds no data rows, refreshes
                            // the list and resumes the queue.
                            downloadElderProfileImageFromService();
                            return;
                        } else {
                            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);
                        }
                    } else {
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);
                    }

                    // This runs on every other error path of the pending-request load, so queued
                    // pushes still drain even after a failure.
                    processNextPushQueue();
                },
                (requestCode, result) -> {
                    Logger.d(funcName + "total pending monitored users=" + result.getPendingRequestMonitorElderList().size());

                    if(result.getPendingRequestMonitorElderList() != null && result.getPendingRequestMonitorElderList().size() > 0) {
                        for(int i=0; i < result.getPendingRequestMonitorElderList().size(); i++) {
                            pendingRequestList.add(result.getPendingRequestMonitorElderList().get(i));
                        }
                    } else {
                        // No pending request found.
                        DsmnPendingRequestMonitorElder noPendingRequest = new DsmnPendingRequestMonitorElder();
                        noPendingRequest.setRowType(2);
                        pendingRequestList.add(noPendingRequest);
                    }

                    // Cleared here even though the download step may set it again at once when an
                    // image is missing.
                    loadingData = false;
                    hideProgressbar();

                    downloadElderProfileImageFromService();
                },
                user.getUserId());
    }

    /**
     * Handles images one request at a time. Each pass scans the data rows with status 0, marks
     * rows whose file already exists as 2, and marks the first missing one as 1 and downloads it.
     * Success marks it 2 and calls this method again. Example: rows A (file present), B and C
     * (missing): pass one sets A to 2 and B to 1, pass two sets C to 1, and pass three finds
     * nothing, so it refreshes the list and resumes the queue.
     */
    private void downloadElderProfileImageFromService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadElderProfileImageFromService");

        String elderUserId = "";
        String elderProfileImagePath = "";

        for(DsmnPendingRequestMonitorElder pendingElder : pendingRequestList) {
            // Data row with a profile image that has not been downloaded yet.
            if (pendingElder.getRowType() == 0 &&
                    pendingElder.getElderProfileImagePath().length() > 0 &&
                    pendingElder.getDownloadImageStatus() == 0) {

                // Get elder data directory path.
                String elderDataDirPath = DsmnUtility.getLocalElderDirPath(this, pendingElder.getElderUserId());
                File elderDataDir = new File(elderDataDirPath);

                if (!elderDataDir.exists()) {
                    // Makes sure the per-elder directory exists before its image file is checked
                    // and downloaded.
                    elderDataDir.mkdirs();
                }

                // Get elder profile image path which will be save in local file.
                String localPathOfProfileImage = elderDataDirPath + File.separator + DsmnUtility.getFileNameNoExt(pendingElder.getElderProfileImagePath());
                File profileImageFile = new File(localPathOfProfileImage);

                // Breaking here leaves later rows at status 0 for the next pass.
                if(!profileImageFile.exists()) {
                    //
                    // Profile image does not exist in local directory. It must be download from
                    // service.
                    //
                    pendingElder.setDownloadImageStatus(1);
                    elderUserId = pendingElder.getElderUserId();
                    elderProfileImagePath = DsmnUtility.getFileNameNoExt(pendingElder.getElderProfileImagePath());
                    break;
                } else {
                    // Profile image existed in local directory.
                    pendingElder.setDownloadImageStatus(2);
                }
            }
        }

        // An empty id means no data row needed a download in this pass.
        if(elderUserId.length() > 0) {

            Logger.d(funcName + "elder-user-id=" + elderUserId + ", profile-file-path=" + elderProfileImagePath);

            DsmnServiceRequest req = new DsmnServiceRequest(this,
                    DsmnServiceHelper.SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE,
                    "3.1.10",
                    this.user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    this.server.getServiceServer());

            // Profile images come from the service server read from the database, not from the
            // config base URL.
            this.loadingData = true;
            showProgressbar();

            // On error the remaining downloads are skipped. The list is refreshed and the push
            // queue is resumed.
            DsmnEldersServiceDataAccess.downloadElderProfileImage(req, (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                Logger.e(funcName + "error-code=" + errorCode);
                Logger.e(funcName + "error-desc=" + errorDesc);
                Logger.e(funcName + "error-source=" + errorSource);
                Logger.e(funcName + "error-trace=" + errorTrace);
                Logger.e(funcName + "http-status-code=" + httpStatusCode);
                Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                // A row that failed stays at status 1, so later scans skip it until the list is
                // rebuilt by a fresh pending-request load.
                this.loadingData = false;

                hideProgressbar();

                DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);

                uiHandler.post(() -> listAdapter.notifyDataSetChanged());

                processNextPushQueue();
            },
            (requestCode, downloadedElderUserId, downloadedElderProfileImagePath) -> {
                //
                // Mark the downloaded elder's image as downloaded, then continue with the next one.
                //
                Logger.d(funcName + "elder-user-id=" + downloadedElderUserId + ", download elder profile image complete.");

                // The row is matched by the elder id the callback reports, not by the local
                // variable captured above.
                for(DsmnPendingRequestMonitorElder pendingElder : pendingRequestList) {
                    if (pendingElder.getRowType() == 0 &&
                            pendingElder.getElderUserId().equals(downloadedElderUserId)) {
                        pendingElder.setDownloadImageStatus(2);
                        break;
                    }
                }

                this.loadingData = false;
                hideProgressbar();

                // Recursion through the callback ends once a pass finds no row left with status 0
                // and a missing file.
                downloadElderProfileImageFromService();

            }, elderUserId, elderProfileImagePath);
        } else {
            Logger.d(funcName + "refresh listview.");
            uiHandler.post(() -> listAdapter.notifyDataSetChanged());

            processNextPushQueue();
        }
    }


    /**
     * Two-step flow. The mapping popup returns the chosen menu item id and the robot serial
     * number, and these open the privacy page in add or search mode. The privacy page returns the
     * mode, serial, policy version and acceptance. Extras are read only on RESULT_OK, and a
     * declined policy or a cancelled screen does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_CODE_ELDER_MAPPING_POPUP) {
            if(resultCode == Activity.RESULT_OK) {
                int viewId = data.getExtras().getInt("view_id");
                String robotSerialNo = data.getExtras().getString("robot_serial_no");

                if(viewId == R.id.elder_mapping_popup_menu_create_new_elder) {
                    // Display elder owner policy acceptance page, then create a new elder.
                    displayElderOwnerPrivacyPolicy(robotSerialNo, DsmnElderPrivacyAcceptanceActivity.ELDER_DATA_MODE_ADD);
                } else if(viewId == R.id.elder_mapping_popup_menu_search_elder) {
                    // Display elder owner policy acceptance page, then search an elder.
                    displayElderOwnerPrivacyPolicy(robotSerialNo, DsmnElderPrivacyAcceptanceActivity.ELDER_DATA_MODE_SEARCH);
                }
            }
        } else if(requestCode == REQ_CODE_ELDER_OWNER_POLICY_ACCEPTANCE) {
            if (resultCode == Activity.RESULT_OK) {

                int elderDataMode = data.getExtras().getInt("elder_data_mode");
                String robotSerialNo = data.getExtras().getString("robot_serial_no");
                String elderPolicyVersion = data.getExtras().getString("version");
                boolean isAcceptPolicy = data.getExtras().getBoolean("accepted");

                // Check whether user accepted elder privacy policy or not.
                if (isAcceptPolicy) {
                    // Any mode other than ADD, including SEARCH, opens the search screen.
                    if (elderDataMode == DsmnElderPrivacyAcceptanceActivity.ELDER_DATA_MODE_ADD) {
                        displayElderRegister(robotSerialNo, elderPolicyVersion);
                    } else {
                        displaySearchElder(robotSerialNo, elderPolicyVersion);
                    }
                }
            }
        }
    }

    /**
     * Only robots with an empty elder id open the mapping popup. Taps on robots that are already
     * linked to an elder are ignored.
     */
    @Override
    public void onRobotSelected(int position, DsmnOwnedRobot ownedRobot) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onRobotSelected");
        Logger.d(funcName + "position=" + position + ", robot-serial-no.=" + ownedRobot.getRobotSerialNo());

        // The serial number travels through both screens, so the final register or search screen
        // knows which robot to link.
        if(ownedRobot.getElderUserId().length() == 0) {
            // Display elder mapping popup.
            displayElderMappingPopup(ownedRobot.getRobotSerialNo());
        }
    }

    private void displayElderMappingPopup(String robotSerialNo) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayElderMappingPopup");
        Logger.d(funcName + "robot-serial-no.=" + robotSerialNo);

        Intent elderMappingPopupIntent = new Intent(this, DsmnElderMappingPopupMenuActivity.class);
        elderMappingPopupIntent.putExtra("robot_serial_no", robotSerialNo);
        startActivityForResult(elderMappingPopupIntent, REQ_CODE_ELDER_MAPPING_POPUP);
    }

    /**
     * Results return to onActivityResult under REQ_CODE_ELDER_OWNER_POLICY_ACCEPTANCE.
     */
    private void displayElderOwnerPrivacyPolicy(String robotSerialNo, int elderDataMode) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayElderOwnerPrivacyPolicy");
        Logger.d(funcName + "robot-serial-no.=" + robotSerialNo);

        Intent elderOwnerPolicyAcceptanceIntent = new Intent(this, DsmnElderPrivacyAcceptanceActivity.class);
        elderOwnerPolicyAcceptanceIntent.putExtra("robot_serial_no", robotSerialNo);
        elderOwnerPolicyAcceptanceIntent.putExtra("elder_data_mode", elderDataMode);
        startActivityForResult(elderOwnerPolicyAcceptanceIntent, REQ_CODE_ELDER_OWNER_POLICY_ACCEPTANCE);
    }

    /**
     * Started without a request code, so nothing comes back here. The accepted policy version is
     * passed on to the register screen.
     */
    private void displayElderRegister(String robotSerialNo, String elderPolicyVersion) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayElderRegister");
        Logger.d(funcName + "robot-serial-no.=" + robotSerialNo);

        Intent elderIntent = new Intent(this, DsmnRegisterElderActivity.class);
        elderIntent.putExtra("robot_serial_no", robotSerialNo);
        elderIntent.putExtra("owner_policy_version", elderPolicyVersion);
        startActivity(elderIntent);
    }

    /**
     * Same hand-off as displayElderRegister, but to the search screen.
     */
    private void displaySearchElder(String robotSerialNo, String elderPolicyVersion) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displaySearchElder");
        Logger.d(funcName + "robot-serial-no.=" + robotSerialNo);

        Intent searchElderIntent = new Intent(this, DsmnSearchElderActivity.class);
        searchElderIntent.putExtra("robot_serial_no", robotSerialNo);
        searchElderIntent.putExtra("owner_policy_version", elderPolicyVersion);
        startActivity(searchElderIntent);
    }

    /**
     * Shows an accept or reject dialog for one pending invitation. Each button starts its request
     * and closes the dialog at once, and the outcome arrives later through the service callbacks.
     */
    @Override
    public void onPendingRequestMonitorElderSelected(int position, DsmnPendingRequestMonitorElder pendingRequestMonitorElder) {
        Logger.d("onPendingRequestMonitorElderSelected pending request row select, elder-user-id=" + pendingRequestMonitorElder.getElderUserId() + ", name=" + pendingRequestMonitorElder.getElderUserName());

        // The name is HTML-escaped before it goes into the HTML message, so markup in a name shows
        // as text. String.valueOf turns a null name into the text null.
        String msg = getString(R.string.message_confirm_to_monitor_elder).replace("{elderName}", "<font color='blue'>" + TextUtils.htmlEncode(String.valueOf(pendingRequestMonitorElder.getElderUserName())) + "</font><br/>");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_ok_cancle, null);

        AlertDialog dialog = alertDialog.create();
        // Windows layout
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set up custom view on alert dialog box
        dialog.setView(popupView, 0, 0, 0, 0);

        // Dismiss on outside click
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = (TextView) popupView.findViewById(R.id.popup_ok_cancel_title_text);
        titleText.setVisibility(View.GONE);
        TextView messageText = (TextView) popupView.findViewById(R.id.popup_ok_cancel_messsage_text);
        // On API 24 and up, fromHtml needs a mode flag. Older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            messageText.setText(Html.fromHtml(msg ,Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            messageText.setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);
        }

        TextView negativeButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_negative_button);
        negativeButton.setTextColor(Color.parseColor("#ff0000"));
        negativeButton.setText(getString(R.string.caption_reject_invitation));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectMonitorElder(pendingRequestMonitorElder);

                dialog.dismiss();
            }
        });

        TextView positiveButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_positive_button);
        positiveButton.setTextColor(Color.parseColor("#0000ff"));
        positiveButton.setText(getString(R.string.caption_accept_invitation));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptToMonitorElder(pendingRequestMonitorElder);

                dialog.dismiss();
            }
        });

        alertDialog.setView(popupView);
        dialog.show();
    }

    /**
     * Accept chain: accept the invitation, fetch the elder's details, store them locally, then
     * reload the pending list. acceptingOrRejecting stays true across all of these steps and is
     * cleared only by the detail step or by an error.
     */
    private void acceptToMonitorElder(DsmnPendingRequestMonitorElder pendingElder) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "acceptToMonitorElder");

        if(!acceptingOrRejecting) {
            acceptingOrRejecting = true;

            DsmnServiceRequest req = new DsmnServiceRequest(this,
                    DsmnServiceHelper.SVR_REQ_CODE_USER_ACCEPT_REQUEST_MONITOR_ELDER,
                    "3.1.10",
                    this.user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS);

            // loadingData is set without showing the progress bar, but it still makes incoming
            // pushes queue during the request.
            loadingData = true;
            DsmnUsersServiceDataAccess.acceptElderInvitation(req,
                    (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                        Logger.e(funcName + "error-code=" + errorCode);
                        Logger.e(funcName + "error-desc=" + errorDesc);
                        Logger.e(funcName + "error-source=" + errorSource);
                        Logger.e(funcName + "error-trace=" + errorTrace);
                        Logger.e(funcName + "http-status-code=" + httpStatusCode);
                        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                        loadingData = false;
                        acceptingOrRejecting = false;
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);

                        processNextPushQueue();
                    },
                    (requestCode, result) -> {
                        Logger.d(funcName + "accept to monitor elder success, elder-user-id=" + result.getElderUserId() + ", role=" + result.getRole());

                        // Kept on the activity before the detail request starts.
                        acceptedElderUserId = result.getElderUserId();
                        acceptedUserRole = result.getRole();

                        // Flags are not cleared on this path. getElderDetailFromService clears
                        // them when it finishes.
                        getElderDetailFromService(result.getElderUserId());
                    },
                    user.getUserId(),
                    pendingElder.getElderUserId());
        }
    }

    /**
     * Unlike the user service calls, this request goes to the server read from the database. Every
     * outcome clears both flags and reloads the pending list, so the accepted invitation leaves
     * the list even if the local save fails.
     */
    private void getElderDetailFromService(String elderUserId) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getElderDetailFromService");

        DsmnServiceRequest req = new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL,
                "3.1.10",
                this.user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                this.server.getServiceServer());

        this.loadingData = true;

        DsmnEldersServiceDataAccess.getElder(req,
                (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorDesc);
                    Logger.e(funcName + "error-source=" + errorSource);
                    Logger.e(funcName + "error-trace=" + errorTrace);
                    Logger.e(funcName + "http-status-code=" + httpStatusCode);
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                    loadingData = false;
                    acceptingOrRejecting = false;
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);

                    // An error still reloads the pending list, since the accept step already
                    // succeeded on the server.
                    getAllPendingRequestOfUser();
                },
                (requestCode, result) -> {
                    Logger.d(funcName + "get accepted elder's invitation detail success. elder-user-id=" + result.getElderUserId());

                    // The elder row is stored together with this user's profile data. The passcode
                    // is saved only after that insert succeeds, because an exception from addElder
                    // skips straight to the catch block.
                    try {
                        // Add new elder to database.
                        DsmnDbDataAccess.addElder(this, result, user.getUserId(),
                                user.getUserDetail().getFacebookUserProfileImageUrl(),
                                user.getUserDetail().getGoogleUserProfileImageUrl(),
                                user.getUserDetail().getName(),
                                user.getUserDetail().getEmail(),
                                user.getEjabberd().getEjbUserId());

                        // Save elder passcode data.
                        DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(this, result.getElderUserId(), result.getPasscode());

                        loadingData = false;
                        acceptingOrRejecting = false;

                        // Get list of pending requests of user.
                        getAllPendingRequestOfUser();

                    } catch (DsmnException e) {
                        Logger.e(funcName + "add elder to database fail.", e);

                        loadingData = false;
                        acceptingOrRejecting = false;

                        // If elder data insertion in database failed, still refresh list of pending request monitor elders.
                        getAllPendingRequestOfUser();
                    }
                },
                elderUserId);
    }

    /**
     * Reject has a single step. Success reloads the pending list, and an error shows a dialog and
     * resumes the queue without reloading.
     */
    private void rejectMonitorElder(DsmnPendingRequestMonitorElder pendingElder) {
        if(!acceptingOrRejecting) {
            String funcName = DsmnUtility.createFunctionName(CLASSNAME, "rejectMonitorElder");

            acceptingOrRejecting = true;

            Logger.d(funcName + "reject to monitor elder");

            DsmnUsersServiceDataAccess.rejectElderInvitation(
                    new DsmnServiceRequest(this,
                            DsmnServiceHelper.SVR_REQ_CODE_USER_REJECT_REQUEST_MONITOR_ELDER,
                            "3.1.10",
                            this.user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS),
                    (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serverError) -> {
                        Logger.e(funcName + "error-code=" + errorCode);
                        Logger.e(funcName + "error-desc=" + errorDesc);
                        Logger.e(funcName + "error-source=" + errorSource);
                        Logger.e(funcName + "error-trace=" + errorTrace);
                        Logger.e(funcName + "http-status-code=" + httpStatusCode);
                        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                        loadingData = false;
                        acceptingOrRejecting = false;

                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);

                        processNextPushQueue();
                    },
                    (requestCode, result) -> {
                        Logger.d(funcName + "reject elder's invitation success. elder-user-id=" + result.getElderUserId());

                        loadingData = false;
                        acceptingOrRejecting = false;

                        getAllPendingRequestOfUser();
                    },
                    user.getUserId(),
                    pendingElder.getElderUserId());
        }
    }

    /**
     * The scanner is started without a request code, so this class handles a DsmnQRCodeResult only
     * through its bus subscriber.
     */
    private void addRobot() {
        if(!loadingData) {
            Intent intent = new Intent(this, DsmnQRCodeScannerActivity.class);
            intent.putExtra("title", getString(R.string.caption_scan_robot_qrcode));
            startActivity(intent);
        }
    }

    /**
     * Posted through uiHandler, so service callbacks can call it from any thread.
     */
    private void showProgressbar() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same posting as showProgressbar. A hide that follows a show is applied after it, in the
     * order posted.
     */
    private void hideProgressbar() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the scanned text as the robot serial number. On success both lists are emptied and the
     * whole load chain restarts. On error a dialog is shown and the current list stays as it was.
     */
    private void setupRobotOwner(String userId, DsmnQRCodeResult qrCodeResult) {
        Logger.d(CLASSNAME, "setupRobotOwner", "user id=" + userId + ", robot serial no.=" + qrCodeResult.getText());

        DsmnServiceRequest req = new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_USER_SETUP_ROBOT_OWNER,
                "3.1.10",
                this.user.getCurrentExtUserId(),
                this.user.getUserDetail().getCurrentUserTokenType(),
                DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS);

        // Set without showing the progress bar. Both callbacks still call hideProgressbar.
        this.loadingData = true;
        DsmnUsersServiceV1d1.setupRobotOwner(req, new DsmnServiceApiErrorCallback() {
            @Override
            public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {
                Logger.e(CLASSNAME, "setupRobotOwner", "error-code=" + errorCode);
                Logger.e(CLASSNAME, "setupRobotOwner", "error-desc=" + errorDesc);
                Logger.e(CLASSNAME, "setupRobotOwner", "error-source=" + errorSource);
                Logger.e(CLASSNAME, "setupRobotOwner", "error-trace=" + errorTrace);
                Logger.e(CLASSNAME, "setupRobotOwner", "http-status-code=" + httpStatusCode);
                Logger.e(CLASSNAME, "setupRobotOwner", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

                loadingData = false;

                hideProgressbar();

                DsmnResourcesUtility.displayErrorMessageDialog(DsmnOwnedRobotActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnOwnedRobotActivity.this, errorCode), serverError);
            }
        },
        new DsmnUsersSetupRobotOwnerCallback() {
            @Override
            public void onUserSetupRobotOwner(int requestCode, DsmnUserSetupRobotOwnerResult result) {
                Logger.d("setupRobotOwnersetup robot owner success.");

                loadingData = false;
                hideProgressbar();

                // Both lists are cleared right away, but the adapter is told only in the posted
                // runnable, which also starts the reload that adds the title rows back.
                ownedRobotList.clear();
                pendingRequestList.clear();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                        getOwnedRobotFromService();
                    }
                });
            }
        },
        userId,
        qrCodeResult.getText());
    }
}
