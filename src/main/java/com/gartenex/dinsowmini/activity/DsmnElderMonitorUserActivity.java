package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnMonitorUserListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnMonitorUserListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorRow;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorUserSection;
import com.gartenex.dinsowmini.core.data.DsmnNoDataRow;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnGetPendingMonitorUserCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestMonitorUserDeletedCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.PushUserAcceptElderMonitoringInvitation;
import com.gartenex.dinsowmini.lib.push.PushUserRejectElderMonitoringInvitation;
import com.gartenex.dinsowmini.lib.push.PushUserReqOthUserMonitorElder;
import com.gartenex.dinsowmini.lib.push.PushUserStopMonitorElder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//Monitoring users for elder
public class DsmnElderMonitorUserActivity extends AppCompatActivity implements DsmnMonitorUserListAdapterListener {

    //Bundle.
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    //Intent request code.
    private static final int REQ_CODE_SEARCH_USER         = 2101;

    //This class name.
    private static final String CLASSNAME = "DsmnElderMonitorUserActivity";

    //List adapter's row type.
    private static final int ROW_TYPE_DATA                     = 0;
    private static final int ROW_TYPE_SECTION                  = 1;
    private static final int ROW_TYPE_NO_DATA                  = 2;

    /**
     * Data types tag both section headers and user rows, so code can tell which section a row
     * belongs to: 1 for connected monitor users, 2 for pending requests.
     */
    private static final int ROW_DATA_TYPE_MONITORED_USER      = 1;
    private static final int ROW_DATA_TYPE_PENDING_USER        = 2;

    //Is owner of elder.
    private boolean isOwnerOfElder = false;

    //Selected elder user-id.
    private String elderUserId;

    //Bundle.
    private Bundle bundle;

    //Server.
    private DsmnServer server;

    //User login.
    private DsmnUser user;

    //Elder.
    private DsmnElder elder;

    //List view.
    private ListView listView;

    //Monitoring users row list.
    private List<DsmnElderMonitorRow> monitorRowList = new ArrayList<DsmnElderMonitorRow>();

    //List view adapter.
    private DsmnMonitorUserListAdapter listAdapter;

    //EventBus.
    private boolean busRegistered = false;

    //Action bar button.
    private ImageView actionBarAddImage = null;

    //Loading data.
    private boolean loadingData = false;

    //Push-queue.
    private List<Push> pushQueue = new ArrayList<Push>();

    /**
     * Method when the activity is first created.
     * @param savedInstanceState the bundle object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_monitor_user);

        //Get method name.
        String functionCallerName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        //Get the toolbar from layout.
        Toolbar toolbar = findViewById(R.id.toolbar);

        //Set the toolbar to act as an action bar (within the tool-bar).
        setSupportActionBar(toolbar);

        //Support the components (icons etc...)
        ActionBar actionBar = getSupportActionBar();
        // The add button is looked up and wired only when an action bar exists; getDbData later
        // hides it for non-owners.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            //Setup action bar button.
            //...add user.
            actionBarAddImage = toolbar.findViewById(R.id.toolbar_add_image);
            actionBarAddImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addMonitorUser();
                }
            });
        }

        //Load bundle parameter.
        bundle = getIntent().getExtras();
        // The launching intent must carry BUNDLE_KEY_ELDER_USER_ID. Every push filter and service
        // call is keyed on this id.
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(functionCallerName + "elder-user-id=" + elderUserId);

        //Setup list view.
        listView = findViewById(R.id.elder_monitor_user_listview);
        listAdapter = new DsmnMonitorUserListAdapter(this,
                                                     bundle.getString(BUNDLE_KEY_ELDER_USER_ID),
                                                     monitorRowList,
                                                     this
                                                    );
        listView.setAdapter(listAdapter);
        // Loads server, user and elder, then starts the first service load. The list stays empty
        // until the callbacks fill it.
        getDbData();
    }

    /**
     * Method to process clicking the item of action bar menu.
     * @param item the menu item object.
     * @return result=true if it's our command otherwise false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Back button on the top left of the screen.
                onBackPressed();
                return true;
        }
        //Return the command.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Register EventBus if it's not registered yet.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Register event bus.
        if (busRegistered == false){
            // onStart runs on every return to the foreground, and EventBus rejects registering the
            // same subscriber twice, so the flag guards registration. It lasts until onDestroy, so
            // pushes are still handled while the activity is stopped.
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    /**
     * Method for when this control stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * UnRegister the EventBus before destroy.
     */
    @Override
    protected void onDestroy() {

        //Unregister event bus.
        if (busRegistered == true) {
            // Unregisters only here, so the subscription spans every onStop and onStart cycle.
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Add push to queue.
     * @param push The push object.
     */
    private void addPushToQueue(Push push){
        pushQueue.add(push);
    }

    /**
     * process push-queue.
     */
    private void processPushQueue(){
        // Handles at most one push per call. Each handler then calls processNextPushQueue itself,
        // so the queue drains one push at a time in arrival order. This method does not check
        // loadingData.
        if(pushQueue.size() > 0){
            Push push = pushQueue.get(0);  //Get first push.
            // The push is removed before it is dispatched, so a handler that schedules the next
            // round never sees the same push again.
            pushQueue.remove(0);  //remove proceed push.

            if (push instanceof PushUserReqOthUserMonitorElder) {
                // This handler only starts a pending-users reload. The queue moves on from that
                // reload's callbacks, not from here.
                processUserReqOtherUserMonitorElder((PushUserReqOthUserMonitorElder)push);
            }else if (push instanceof PushElderMonitorUserDeleted) {
                // onEvent queues this push type only for commands 12013 and 12014, so the else
                // branch handles 12014.
                if(push.getCmd() == 12013){
                    processOnElderMonitorUserDeleted((PushElderMonitorUserDeleted) push);
                }else{
                    processOnRequestElderMonitorUserDeleted((PushElderMonitorUserDeleted) push);
                }
            }else if (push instanceof PushUserAcceptElderMonitoringInvitation) {
                processUserAcceptedElderMonitoringInvitation((PushUserAcceptElderMonitoringInvitation) push);
            }else if (push instanceof PushUserRejectElderMonitoringInvitation) {
                processUserRejectElderMonitoringInvitation((PushUserRejectElderMonitoringInvitation) push);
            }else if (push instanceof PushUserStopMonitorElder) {
                processOnUserStopMonitorElder((PushUserStopMonitorElder) push);
            }
        }
    }

    /**
     * Process next queue.
     */
    private void processNextPushQueue(){
        // Posting with a 100 ms delay keeps each step off the current call stack. It also lets a
        // notifyDataSetChanged already posted by the previous handler run first. Example: three
        // queued pushes take at least 300 ms to drain.
        Handler refreshHandler = new Handler(Looper.getMainLooper());
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                processPushQueue();
            }
        }, 100);

    }

    /**
     * Event for when receive push from server.
     * @param push The push object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push){

        // Every branch drops pushes for another elder and pushes this user sent, since the list
        // already reflects this user's own actions. While loadingData is true the push is queued
        // instead, because the list is being rebuilt or a delete is in flight. user is read here
        // and is set in getDbData; while a failed read left it null, only a factory reset acts.
        if (user == null && !(push instanceof PushRobotFactoryReset)) {
            return;
        }
        if (push instanceof PushUserReqOthUserMonitorElder) {

            //Check if valid session.
            PushUserReqOthUserMonitorElder reqOthUserMonitorElder = (PushUserReqOthUserMonitorElder)push;
            if(reqOthUserMonitorElder.getData().getElderUserId().equals(elderUserId) == true){
                //Check sender is me?.
                if(reqOthUserMonitorElder.getSender().getUserId().equals(user.getUserId()) == false){
                    //Process update other user request to elder interesting.
                    if(loadingData == false) {
                        processUserReqOtherUserMonitorElder(reqOthUserMonitorElder);
                    }else{
                        addPushToQueue(reqOthUserMonitorElder);
                    }
                }
            }
        }else if(push instanceof PushElderMonitorUserDeleted) {

            //Check if valid session.
            PushElderMonitorUserDeleted elderMonitorUserDeleted = (PushElderMonitorUserDeleted)push;
            // Only command 12013 (monitored user removed) and command 12014 (pending request
            // removed) are acted on. Any other command for this push type is dropped.
            if(elderMonitorUserDeleted.getData().getElderUserId().equals(elderUserId) == true) {
                //Check sender is me?.
                if(elderMonitorUserDeleted.getSender().getUserId().equals(user.getUserId()) == false){
                    //Check command.
                    if(elderMonitorUserDeleted.getCmd() == 12013) {
                        //Process first, the monitor user removed...by other user.
                        if(loadingData == false) {
                            processOnElderMonitorUserDeleted(elderMonitorUserDeleted);
                        }else{
                            addPushToQueue(push);
                        }
                    }else if(elderMonitorUserDeleted.getCmd() == 12014) {
                        //Process second, the request user monitoring user removed...by other user.
                        if(loadingData == false) {
                            processOnRequestElderMonitorUserDeleted(elderMonitorUserDeleted);
                        }else{
                            addPushToQueue(push);
                        }
                    }
                }
            }

        }else if(push instanceof PushUserAcceptElderMonitoringInvitation) {
            //Check if valid session.
            PushUserAcceptElderMonitoringInvitation userAcceptElderMonitoringInvitation = (PushUserAcceptElderMonitoringInvitation)push;
            if(userAcceptElderMonitoringInvitation.getData().getElderUserId().equals(elderUserId) == true) {
                //Check sender is me?.
                if(userAcceptElderMonitoringInvitation.getSender().getUserId().equals(user.getUserId())  == false){
                    if(loadingData == false) {
                        processUserAcceptedElderMonitoringInvitation(userAcceptElderMonitoringInvitation);
                    }else{
                        addPushToQueue(push);
                    }
                }
            }
        }else if(push instanceof PushUserRejectElderMonitoringInvitation) {
            //Check if valid session.
            PushUserRejectElderMonitoringInvitation userRejectElderMonitoringInvitation = (PushUserRejectElderMonitoringInvitation)push;
            if(userRejectElderMonitoringInvitation.getData().getElderUserId().equals(elderUserId) == true) {
                //Check sender is me?.
                if(userRejectElderMonitoringInvitation.getSender().getUserId().equals(user.getUserId()) == false){
                    if(loadingData == false) {
                        processUserRejectElderMonitoringInvitation(userRejectElderMonitoringInvitation);
                    }else{
                        addPushToQueue(push);
                    }
                }
            }
        }else if(push instanceof PushUserStopMonitorElder) {
            //Check if valid session.
            PushUserStopMonitorElder userStopMonitorElder = (PushUserStopMonitorElder)push;
            if(userStopMonitorElder.getData().getElderUserId().equals(elderUserId) == true) {
                //Check sender is me?.
                if(userStopMonitorElder.getSender().getUserId().equals(user.getUserId()) == false){
                    if(loadingData == false) {
                        processOnUserStopMonitorElder(userStopMonitorElder);
                    }else{
                        addPushToQueue(push);
                    }
                }
            }
        }else if(push instanceof PushRobotFactoryReset) {
            //Check if valid session.
            PushRobotFactoryReset robotFactoryReset = (PushRobotFactoryReset)push;
            // A factory reset closes the screen whoever sent it; no sender check is applied here.
            if(robotFactoryReset.getData().getElderUserId().equals(elderUserId) == true) {
                //Close.
                finish();
            }
        }
    }

    /**
     * Other user request monitor for elder that is interesting.
     * @param reqOthUserMonitorElder other user monitor elder.
     */
    private void processUserReqOtherUserMonitorElder(PushUserReqOthUserMonitorElder reqOthUserMonitorElder){
        //Refresh pending monitor user for current elder.
        getAllPendingMonitorUsersFromService();
    }

    /**
     * Other user accept invitation to monitor elder.
     */
    private void processUserAcceptedElderMonitoringInvitation(PushUserAcceptElderMonitoringInvitation monitoringInvitation){
        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "processUserAcceptedElderMonitoringInvitation");
        Logger.d(functionCallerName + "monitor-user-id=" + monitoringInvitation.getData().getUserId());

        //Update data.
        try{
            // Reloads everything instead of editing the list, since the accepted user moves from
            // the pending rows to the monitored rows. The next queued push is scheduled right
            // away, before the reload's callbacks complete.
            getDbData();
            processNextPushQueue();
        }catch (Exception e){
            processNextPushQueue();
        }
    }

    /**
     * Delete elder's monitoring user from other user.
     * @param elderMonitorUserDeleted the pushed elder-monitor-user-deleted.
     */
    private void processOnElderMonitorUserDeleted(PushElderMonitorUserDeleted elderMonitorUserDeleted){
        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "processOnElderMonitorUserDeleted");
        Logger.d(functionCallerName + "monitor-user-id=" + elderMonitorUserDeleted.getData().getMonitorUserId());

        DsmnElderMonitorRow deleteMonitorUser = null;
        // Only the first monitored row with the matching user id is removed; pending rows with the
        // same id are left alone.
        for(DsmnElderMonitorRow monitorRow : monitorRowList){
            if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                if (monitorRow.getDataType() == ROW_DATA_TYPE_MONITORED_USER) {
                    if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(elderMonitorUserDeleted.getData().getMonitorUserId())) {
                        deleteMonitorUser = monitorRow;
                        break;
                    }
                }
            }
        }
        //If found, remove it.
        if(deleteMonitorUser != null) {
            monitorRowList.remove(deleteMonitorUser);

            //Run in UI thread.
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            // Pushes are delivered on the main thread; the adapter refresh is still posted, so it
            // runs after this handler has finished editing the list.
            refreshHandler.post(new Runnable() {
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
        // The queue advances whether or not a row was found.
        processNextPushQueue();
    }

    /**
     * This user event on stop monitor elder ...then update current monitoring elder.
     * @param userStopMonitorElder PushUserStopMonitorElder
     */
    private void processOnUserStopMonitorElder(PushUserStopMonitorElder userStopMonitorElder){
        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "processOnUserStopMonitorElder");
        Logger.d(functionCallerName + "monitor-user-id=" + userStopMonitorElder.getData().getUserId());

        DsmnElderMonitorRow deleteMonitorUser = null;
        for(DsmnElderMonitorRow monitorRow : monitorRowList){
            if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                if (monitorRow.getDataType() == ROW_DATA_TYPE_MONITORED_USER) {
                    // Matches on the push's user id; otherwise this follows the same removal rule
                    // as processOnElderMonitorUserDeleted.
                    if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(userStopMonitorElder.getData().getUserId())) {
                        deleteMonitorUser = monitorRow;
                        break;
                    }
                }
            }
        }
        //If found, remove it.
        if(deleteMonitorUser != null) {
            monitorRowList.remove(deleteMonitorUser);

            //Run in UI thread.
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            refreshHandler.post(new Runnable() {
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
        processNextPushQueue();
    }

    /**
     * Delete request elder's monitoring user from other user.
     * @param elderMonitorUserDeleted the pushed request-elder-monitor-user-deleted.
     */
    private void processOnRequestElderMonitorUserDeleted(PushElderMonitorUserDeleted elderMonitorUserDeleted){
        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "processOnRequestElderMonitorUserDeleted");
        Logger.d(functionCallerName + "monitor-user-id=" + elderMonitorUserDeleted.getData().getMonitorUserId());

        try {
            //Delete request monitor user.
            DsmnElderMonitorRow deleteRequestMonitorUser = null;
            int requestMonitorUserCount = 0;
            for(DsmnElderMonitorRow monitorRow : monitorRowList){
                if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                    if (monitorRow.getDataType() == ROW_DATA_TYPE_PENDING_USER) {
                        requestMonitorUserCount = requestMonitorUserCount + 1;
                        if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(elderMonitorUserDeleted.getData().getMonitorUserId())) {
                            deleteRequestMonitorUser = monitorRow;
                            // The counter counts pending rows up to and past the match. The loop
                            // breaks only when the match is not the first pending row, so
                            // requestMonitorUserCount ends at 1 only when the removed row was the
                            // sole pending row. Example: with pending [A, B], deleting A counts 1
                            // at A, keeps going and reaches 2 at B; deleting B breaks at 2. With
                            // pending [A] alone, the count stays 1.
                            if(requestMonitorUserCount > 1){
                                break;
                            }
                        }
                    }
                }
            }
            //If found, remove it.
            if(deleteRequestMonitorUser != null) {
                monitorRowList.remove(deleteRequestMonitorUser);

                //If monitor user is 0, then add no data row.
                if(requestMonitorUserCount == 1){
                    DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                    monitorRowList.add(noDataRow);
                }

                //Run in UI thread.
                Handler refreshHandler = new Handler(Looper.getMainLooper());
                refreshHandler.post(new Runnable() {
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
            processNextPushQueue();
        }catch (Exception e){
            Logger.e(functionCallerName + "delete request monitor user fail.", e);
            processNextPushQueue();
        }
    }


    /**
     * The user reject our invitation to share monitoring on his robot.
     * @param userRejectElder the reject push.
     */
    private void processUserRejectElderMonitoringInvitation(PushUserRejectElderMonitoringInvitation userRejectElder){
        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "processUserRejectElderMonitoringInvitation");
        Logger.d(functionCallerName + "monitor-user-id=" + userRejectElder.getData().getUserId());

        try {
            //Delete request monitor user.
            DsmnElderMonitorRow deleteRequestMonitorUser = null;
            int requestMonitorUserCount = 0;
            for(DsmnElderMonitorRow monitorRow : monitorRowList){
                if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                    if (monitorRow.getDataType() == ROW_DATA_TYPE_PENDING_USER) {
                        requestMonitorUserCount = requestMonitorUserCount + 1;
                        if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(userRejectElder.getData().getUserId())) {
                            deleteRequestMonitorUser = monitorRow;
                            // Same counting rule as processOnRequestElderMonitorUserDeleted: the
                            // count ends at 1 only when the rejecting user was the only pending
                            // row.
                            if(requestMonitorUserCount > 1){
                                break;
                            }
                        }
                    }
                }
            }
            //If found, remove it.
            if(deleteRequestMonitorUser != null) {
                monitorRowList.remove(deleteRequestMonitorUser);

                //If monitor user is 0, then add no data row.
                if(requestMonitorUserCount == 1){
                    // The pending section just became empty, so a no-data row takes its place at
                    // the end of the list.
                    DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                    monitorRowList.add(noDataRow);
                }

                //Run in UI thread.
                Handler refreshHandler = new Handler(Looper.getMainLooper());
                refreshHandler.post(new Runnable() {
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
            processNextPushQueue();
        }catch (Exception e){
            Logger.e(functionCallerName + "delete reject request monitor user fail.", e);
            processNextPushQueue();
        }
    }


    /**
     * Get data from data-base.
     */
    private void getDbData(){
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "getDbData");
        // loadingData is raised before reading the database, so pushes arriving during the load
        // are queued. It is cleared by the service callbacks, not in this method.
        try {

            //Loading data.
            loadingData = true;

            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);

            //Get elder.
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(this, elderUserId);
            // Only the first elder row for this id is used.
            elder = elderList.get(0);

            //Check current user is owner of the elder.
            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elder.getElderUserId(), user.getUserId());
            // Non-owners cannot add monitor users; onMonitorUserLongClicked checks the same flag
            // to block deletes.
            if (isOwnerOfElder == false) {
                actionBarAddImage.setVisibility(View.GONE);
            }
            //Get all monitor users.
            getAllMonitorUsersFromService();
        } catch (DsmnException e) {
            //Loading data finish.
            loadingData = false;
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, e.getErrorCode()),
                    null);
        }
    }

    /**
     * After user long-click on item of list.
     * @param position the position of selected list item.
     */
    @Override
    public void onMonitorUserLongClicked(final int position) {

        //Get method name.
        String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "onMonitorUserLongClicked");
        Logger.d(functionCallerName + "position=" + position);

        // Only the elder's owner can remove rows. position is cast straight to
        // DsmnElderMonitorUser, so it must point at a data row, not at a section or no-data row.
        if(isOwnerOfElder == true){
            final DsmnElderMonitorUser monitorUser = (DsmnElderMonitorUser)monitorRowList.get(position);
            if(monitorUser.getDataType() == ROW_DATA_TYPE_MONITORED_USER) {

                // The owner's own row never gets a delete dialog.
                Logger.d(functionCallerName + "connected session.");
                //Delete monitor user if it's not current login user.
                if(monitorUser.getUserId().equals(user.getUserId()) == false) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Get the layout inflater
                    LayoutInflater inflater = this.getLayoutInflater();
                    final View popupView = inflater.inflate(R.layout.popup_ok_cancle, null);
                    final AlertDialog dialog = builder.create();
                    // The dialog is created from the builder before its content is set. setView
                    // with zero spacing removes the default padding around the custom layout.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.setView(popupView, 0, 0, 0, 0);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    // The transparent window background leaves only the popup layout's own
                    // background visible. Width and centre gravity are set on the window's
                    // attribute object before show().
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    //Set message.
                    TextView titleLable = (TextView) popupView.findViewById(R.id.popup_ok_cancel_title_text);
                    titleLable.setText(getString(R.string.caption_confirm_delete_elder_monitor_user));

                    //Set message.
                    TextView messageLable = (TextView) popupView.findViewById(R.id.popup_ok_cancel_messsage_text);
                    messageLable.setText(monitorUser.getName());

                    //Set buttons.
                    TextView negativeButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_negative_button);
                    negativeButton.setTextColor(Color.parseColor("#0000ff"));
                    negativeButton.setText(getString(R.string.caption_cancel));

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    TextView positiveButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_positive_button);
                    positiveButton.setTextColor(Color.parseColor("#ff0000"));
                    positiveButton.setText(getString(R.string.caption_delete));
                    // Deletes a connected monitor user on the service and, on success, from the
                    // local table and the list.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //delete monitor user from service and database.
                            deleteElderMonitorUser(monitorUser.getUserId());

                            // dismiss popup.
                            dialog.dismiss();
                        }
                    });

                    builder.setView(popupView);
                    dialog.show();
                }
            }else if(monitorUser.getDataType() == ROW_DATA_TYPE_PENDING_USER){
                // Pending requests are removed on the service and in the list only; no table row
                // is deleted for them.
                Logger.d(functionCallerName + "pending session.");

                //Pending user --> delete request monitor user.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Get the layout inflater
                LayoutInflater inflater = this.getLayoutInflater();
                final View popupView = inflater.inflate(R.layout.popup_ok_cancle, null);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.setView(popupView, 0, 0, 0, 0);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                //Set message.
                TextView titleLable = (TextView) popupView.findViewById(R.id.popup_ok_cancel_title_text);
                titleLable.setText(getString(R.string.caption_confirm_delete_elder_monitor_user));

                //Set message.
                TextView messageLable = (TextView) popupView.findViewById(R.id.popup_ok_cancel_messsage_text);
                messageLable.setText(monitorUser.getName());

                //Set buttons.
                TextView negativeButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_negative_button);
                negativeButton.setTextColor(Color.parseColor("#0000ff"));
                negativeButton.setText(getString(R.string.caption_cancel));

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView positiveButton = (TextView) popupView.findViewById(R.id.popup_ok_cancel_positive_button);
                positiveButton.setTextColor(Color.parseColor("#ff0000"));
                positiveButton.setText(getString(R.string.caption_delete));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //delete request monitor user from service.
                        deleteElderRequestMonitorUser(monitorUser.getUserId());

                        // dismiss popup.
                        dialog.dismiss();
                    }
                });

                builder.setView(popupView);
                dialog.show();
            }
        }
    }

    /**
     * Delete elder monitoring user from service and database.
     * @param monitoringUserId the user-id to monitor then elder.
     */
    private void deleteElderMonitorUser(final String monitoringUserId) {

        //Get method name.
        final String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "deleteElderMonitorUser");
        // loadingData stays raised for the whole call, so pushes arriving meanwhile are queued.
        // Both callbacks clear it and resume the queue.
        Logger.d(functionCallerName + "monitor user id=" + monitoringUserId);

        //Create service request.
        DsmnServiceRequest request = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_DELETE_MONITOR_USER,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
        );
        //Loading data - > block push.
        loadingData = true;

        //Delete elder monitor user.
        DsmnEldersServiceDataAccess.deleteElderMonitorUser(
                //...service request.
                request,

                //...error event.
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                        Logger.e(functionCallerName + "error-code=" + errorCode);
                        Logger.e(functionCallerName + "error-desc=" + errorDesc);
                        Logger.e(functionCallerName + "error-source=" + errorSource);
                        Logger.e(functionCallerName + "error-trace=" + errorTrace);
                        Logger.e(functionCallerName + "http-status-code=" + httpStatusCode);
                        Logger.e(functionCallerName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        //Loading data finish.
                        loadingData = false;

                        //Display error.
                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                serviceError);

                        // The queue resumes even after a failed delete, with the list unchanged.
                        processNextPushQueue();
                    }
                },

                //...success event.
                new DsmnMonitorUserDeletedCallback() {
                    @Override
                    public void onMonitorUserDeleted(int requestCode, DsmnElderDeletedMonitorUser deletedMonitorUser) {
                        Logger.d(functionCallerName + "monitor-user-id=" + deletedMonitorUser.getMonitorUserId() + " deleted.");

                        // The table row is deleted before the list row. If the table delete
                        // throws, the list keeps the user and only the flag is reset.
                        try {
                            //Delete monitor user from table.
                            DsmnDbDataAccess.deleteElderMonitorUser(DsmnElderMonitorUserActivity.this,
                                    deletedMonitorUser.getElderUserId(),
                                    deletedMonitorUser.getMonitorUserId());

                            //Remove monitor user from list.
                            //Get monitor user from list.
                            DsmnElderMonitorRow deleteMonitorUser = null;
                            String deleteMonitorUserName = null;
                            for(DsmnElderMonitorRow monitorRow : monitorRowList){
                                if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                                    if (monitorRow.getDataType() == ROW_DATA_TYPE_MONITORED_USER) {
                                        // Matches the id returned by the service rather than the
                                        // id passed in.
                                        if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(deletedMonitorUser.getMonitorUserId())) {
                                            deleteMonitorUser = monitorRow;
                                            deleteMonitorUserName = ((DsmnElderMonitorUser) monitorRow).getName();
                                            break;
                                        }
                                    }
                                }
                            }
                            //If found, remove it.
                            if(deleteMonitorUser != null) {
                                monitorRowList.remove(deleteMonitorUser);

                                //Run in UI thread.
                                Handler refreshHandler = new Handler(Looper.getMainLooper());
                                refreshHandler.post(new Runnable() {
                                    public void run() {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            //Loading data finish.
                            loadingData = false;
                            processNextPushQueue();

                        } catch (DsmnException e) {
                            Logger.e(functionCallerName + "delete monitor user from database fail.", e);
                            //Loading data finish.
                            loadingData = false;
                            processNextPushQueue();
                        }
                    }
                },

                //...parameters ...elder-user-id & monitor-user-id.
                elderUserId, monitoringUserId);
    }


    /**
     * Delete request elder monitor user from service.
     * @param monitoringUserId the user-id to monitor then elder.
     */
    private void deleteElderRequestMonitorUser(final String monitoringUserId) {

        //Get method name.
        final String functionCallerName =
                DsmnUtility.createFunctionName(CLASSNAME, "deleteElderRequestMonitorUser");
        // Same loading and queue rule as deleteElderMonitorUser, but only the service and the
        // in-memory list change.
        Logger.d(functionCallerName + "monitor user id=" + monitoringUserId);

        //Create service request.
        DsmnServiceRequest request = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_DELETE_REQUEST_MONITOR_USER,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
        );
        //Loading data - > block push.
        loadingData = true;

        //Delete elder request monitor user.
        DsmnEldersServiceDataAccess.deleteElderRequestMonitorUser(
                //...service request.
                request,

                //...error event.
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                        Logger.e(functionCallerName + "error-code=" + errorCode);
                        Logger.e(functionCallerName + "error-desc=" + errorDesc);
                        Logger.e(functionCallerName + "error-source=" + errorSource);
                        Logger.e(functionCallerName + "error-trace=" + errorTrace);
                        Logger.e(functionCallerName + "http-status-code=" + httpStatusCode);
                        Logger.e(functionCallerName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        //Loading data finish.
                        loadingData = false;

                        //Display error.
                        DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                serviceError);
                        processNextPushQueue();
                    }
                },

                //...success event.
                new DsmnRequestMonitorUserDeletedCallback() {
                    @Override
                    public void onRequestMonitorUserDeleted(int requestCode, DsmnElderDeletedMonitorUser deletedRequestMonitorUser) {
                        Logger.d(functionCallerName + "monitor-user-id=" + deletedRequestMonitorUser.getMonitorUserId() + " deleted.");

                        try {
                            //Remove monitor user from list.
                            //Get monitor user from list.
                            DsmnElderMonitorRow deleteRequestMonitorUser = null;
                            int requestMonitorUserCount = 0;
                            String deleteRequestMonitorUserName = null;
                            for(DsmnElderMonitorRow monitorRow : monitorRowList){
                                if (monitorRow.getRowType() == ROW_TYPE_DATA) {
                                    if (monitorRow.getDataType() == ROW_DATA_TYPE_PENDING_USER) {
                                        requestMonitorUserCount = requestMonitorUserCount + 1;
                                        if (((DsmnElderMonitorUser) monitorRow).getUserId().equals(deletedRequestMonitorUser.getMonitorUserId())) {
                                            deleteRequestMonitorUser = monitorRow;
                                            deleteRequestMonitorUserName = ((DsmnElderMonitorUser) monitorRow).getName();
                                            // Same counting rule as the request-deleted push
                                            // handler: the count stays 1 only when the removed row
                                            // was the sole pending row.
                                            if(requestMonitorUserCount > 1){
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            //If found, remove it.
                            if(deleteRequestMonitorUser != null) {
                                // Both refreshes are posted, so each runs after this callback has
                                // finished editing the list.
                                monitorRowList.remove(deleteRequestMonitorUser);
                                //Run in UI thread.
                                refreshListAdapter();

                                //If monitor user is 0, then add no data row.
                                if(requestMonitorUserCount == 1){
                                    // The last pending row is gone, so a no-data row is appended
                                    // under the pending section.
                                    DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                                    monitorRowList.add(noDataRow);
                                    //Run in UI thread.
                                    refreshListAdapter();
                                }
                            }

                            //Loading data finish.
                            loadingData = false;
                            processNextPushQueue();

                        } catch (Exception e) {
                            Logger.e(functionCallerName + "delete request monitor user fail.", e);
                            //Loading data finish.
                            loadingData = false;
                            processNextPushQueue();
                        }
                    }
                },

                //...parameters ...elder-user-id & monitor-user-id.
                elderUserId, monitoringUserId);
    }

    /**
     * Add monitor user to this elder.
     */
    private void addMonitorUser() {
        //Open add monitor user to elder activity.
        Intent intent = new Intent(this, DsmnSearchUserActivity.class);
        // The search screen gets the same elder id; a RESULT_OK return triggers a full reload in
        // onActivityResult.
        intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        this.startActivityForResult(intent, REQ_CODE_SEARCH_USER);
    }

    /**
     * Refresh list data.
     */
    private void refreshListAdapter(){
        //Run in UI thread.
        Handler refreshHandler = new Handler(Looper.getMainLooper());
        // notifyDataSetChanged is posted instead of called, so it runs on the main thread after
        // the caller's list edits, whatever thread the caller is on.
        refreshHandler.post(new Runnable() {
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Get all monitor user from server for this elder..
     */
    private void getAllMonitorUsersFromService() {

        //Get method name.
        final String functionCallerName = DsmnUtility.createFunctionName(CLASSNAME, "getAllMonitorUsersFromService");

        //Clear all monitoring child.
        monitorRowList.clear();
        // The list is cleared and the adapter notified before the request, so rows from an earlier
        // load never mix with new ones. The rebuilt order is monitored section, monitored users,
        // pending section, then pending users or a no-data row.
        refreshListAdapter();

        //Prepare parameter.
        DsmnServiceRequest request = new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ALL_MONITOR_USERS,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());

        //Loading data.
        loadingData = true;

        //Call service.
        DsmnEldersServiceDataAccess.getAllMonitorUsers(
                //...service request.
                request,

                //...error event.
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                        Logger.e(functionCallerName + "error-code=" + errorCode);
                        Logger.e(functionCallerName + "error-desc=" + errorDesc);
                        Logger.e(functionCallerName + "error-source=" + errorSource);
                        Logger.e(functionCallerName + "error-trace=" + errorTrace);
                        Logger.e(functionCallerName + "http-status-code=" + httpStatusCode);
                        Logger.e(functionCallerName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        //Loading data finish.
                        loadingData = false;
                       // A null serviceError or any return code other than DSMN1003 shows the
                       // error dialog and stops. Pending users are not fetched and
                       // processNextPushQueue is not called, so queued pushes wait for a later
                       // load or delete to drain them.
                       if (serviceError != null){
                            //Display dialog.
                            if (serviceError.getRetCode().equals("DSMN1003") == true) {
                                //Add no data existed - > if no data.
                                DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                                // DSMN1003 is treated as an empty monitored list: a no-data row is
                                // shown and the pending users are still fetched.
                                monitorRowList.add(noDataRow);

                                //Run in UI thread.
                                refreshListAdapter();
                                getAllPendingMonitorUsersFromService();
                            }else{
                                //Display dialog.
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                        DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                        serviceError);
                            }
                        }else{
                            //Display dialog.
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                    serviceError);
                        }
                    }
                },

                //...success event callback.
                new DsmnGetMonitorUserCallback() {
                    @Override
                    public void onGetAllMonitorUsers(int requestCode, DsmnElder result) {
                        Logger.d(functionCallerName + "total monitored users=" + (result.getMonitorUserList() == null ? 0 : result.getMonitorUserList().size()));

                        //Add monitor user to list.
                        if(result.getMonitorUserList() != null){
                            // The monitored section header is added only when at least one
                            // monitored user exists. A null or empty list adds no row before the
                            // pending section.
                            if(result.getMonitorUserList().size() > 0){
                                //Add first, section for monitor user.
                                DsmnElderMonitorUserSection monitorUserSection = new DsmnElderMonitorUserSection();
                                monitorUserSection.setSectionTitle(getString(R.string.caption_connected_monitor_user));
                                monitorUserSection.setDataType(ROW_DATA_TYPE_MONITORED_USER);
                                monitorRowList.add(monitorUserSection);

                                //Add monitor users data row.
                                for (DsmnElderMonitorUser monitorUser : result.getMonitorUserList()) {
                                    //Set data-type - > monitored user.
                                    monitorUser.setDataType(ROW_DATA_TYPE_MONITORED_USER);
                                    // The service's objects become list rows directly. Their data
                                    // type marks them as monitored, so the delete handlers and the
                                    // long-click dialog can tell them apart from pending rows.
                                    monitorRowList.add(monitorUser);
                                }
                            }
                        }
                        //Loading data finished.
                        loadingData = false;

                        //Get all pending monitor users.
                        getAllPendingMonitorUsersFromService();

                    }
                },
                //...parameter.
                elderUserId
        );
    }

    /**
     * Get all pending monitor user from server for this elder..
     */
    public void getAllPendingMonitorUsersFromService() {

        //Get method name.
        final String functionCallerName = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingMonitorUsersFromService");

        /* Remove an existing pending section and its rows, so they are not duplicated.
         */
        int pendingSectionIndex = 0;
        // Locates the existing pending section. pendingSectionIndex ends at its index, or at the
        // list size when there is none.
        boolean pendingSectionFound = false;
        for(DsmnElderMonitorRow monitorRow : monitorRowList){
            if(monitorRow instanceof DsmnElderMonitorUserSection == true) {
                if (((DsmnElderMonitorUserSection) monitorRow).getDataType() == ROW_DATA_TYPE_PENDING_USER) {
                    pendingSectionFound = true;
                    break;
                }
            }
            pendingSectionIndex = pendingSectionIndex + 1;
        }
        if(pendingSectionFound == true) {
            // Rows after the old pending section are removed first, then the section. Example:
            // [monitored section, A, B, pending section, P1, P2] gives index 3 and size 6, so rows
            // 5 and 4 are removed, then row 3.
            if(pendingSectionIndex != monitorRowList.size() - 1){
                // Removing from the end keeps lower indexes valid during the loop, including
                // pendingSectionIndex.
                for(int i=monitorRowList.size()-1;i > pendingSectionIndex;i--){
                    monitorRowList.remove(i);
                }
            }
            monitorRowList.remove(pendingSectionIndex);
        }
        /* End delete duplicate pending users.*/

        //Add pending monitor user section.
        DsmnElderMonitorUserSection pendingMonitorUserSection = new DsmnElderMonitorUserSection();
        pendingMonitorUserSection.setSectionTitle(getString(R.string.caption_pending_monitor_user));
        pendingMonitorUserSection.setDataType(ROW_DATA_TYPE_PENDING_USER);
        // The header is appended before the request so it is already present if the call fails; a
        // DSMN1003 error adds its no-data row beneath it.
        monitorRowList.add(pendingMonitorUserSection);

        //Prepare parameter.
        DsmnServiceRequest request = new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ALL_PENDING_MONITOR_USERS,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());

        //Loading data.
        loadingData = true;

        //Call service.
        DsmnEldersServiceDataAccess.getAllPendingMonitorUsers(
                //...service request.
                request,

                //...error event.
                new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                        Logger.e(functionCallerName + "error-code=" + errorCode);
                        Logger.e(functionCallerName + "error-desc=" + errorDesc);
                        Logger.e(functionCallerName + "error-source=" + errorSource);
                        Logger.e(functionCallerName + "error-trace=" + errorTrace);
                        Logger.e(functionCallerName + "http-status-code=" + httpStatusCode);
                        Logger.e(functionCallerName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        //Loading data finish.
                        loadingData = false;
                        if (serviceError != null) {
                            //Display dialog.
                            if (serviceError.getRetCode().equals("DSMN1003") == true) {
                                //Add no data existed - > if no data.
                                DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                                monitorRowList.add(noDataRow);

                                //Run in UI thread.
                                refreshListAdapter();
                            } else {
                                //Display dialog.
                                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                        DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                        serviceError);
                            }
                        } else {
                            //Display dialog.
                            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderMonitorUserActivity.this,
                                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderMonitorUserActivity.this, errorCode),
                                    serviceError);
                        }
                        // Reached on every error path, so queued pushes keep draining after a
                        // failed pending load.
                        processNextPushQueue();
                    }
                },

                //...success event callback.
                new DsmnGetPendingMonitorUserCallback() {
                    @Override
                    public void onGetAllPendingMonitorUsers(int requestCode, DsmnElder result) {
                        Logger.d(functionCallerName + "total pending monitored users=" + (result.getPendingRequestedUserList() == null ? 0 : result.getPendingRequestedUserList().size()));

                        //Add monitor user to list.
                        if(result.getPendingRequestedUserList() != null){
                            // A null or empty pending list shows a single no-data row under the
                            // pending section.
                            if(result.getPendingRequestedUserList().size() > 0){
                                //Add monitor users data row.
                                for (DsmnElderMonitorUser monitorUser : result.getPendingRequestedUserList()) {
                                    //Set data-type - > pending user.
                                    monitorUser.setDataType(ROW_DATA_TYPE_PENDING_USER);
                                    monitorRowList.add(monitorUser);
                                }
                            }else{
                                //Add no data existed - > if no data.
                                DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                                monitorRowList.add(noDataRow);
                            }
                        }else{
                            //Add no data existed - > if no data.
                            DsmnNoDataRow noDataRow = new DsmnNoDataRow();
                            monitorRowList.add(noDataRow);
                        }
                        //Loading data finished.
                        loadingData = false;
                        //Run in UI thread.
                        refreshListAdapter();
                        // A full reload ends here, and this call hands control back to the push
                        // queue.
                        processNextPushQueue();
                    }
                },
                //...parameter.
                elderUserId
        );
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == REQ_CODE_SEARCH_USER) {
            // Any other result, including a cancel, leaves the list as it is.
            if (resCode == Activity.RESULT_OK) {
                //Get all monitor users.
                getAllMonitorUsersFromService();

            }
        }
    }
}
