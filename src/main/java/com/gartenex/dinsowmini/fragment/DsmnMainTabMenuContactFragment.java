/*
 * Shows the user's monitored elders as a list and keeps it in step with the local database, the
 * web service and incoming pushes. Loading runs as a chain of callbacks. getDbData reads the
 * server and the user, and getAllEldersFromDb reads the elders. If needed, the service fetches
 * each elder's detail one request at a time and stores it. downloadElderProfileImageFromService
 * fetches missing profile images, and getAllPendingElderRequests sets the add button's counter.
 * While loadingData is set, pushes go into pushQueue and are replayed one per step after each step
 * ends. elderList is shared with the list adapter and changed in place, with view updates posted
 * to the main thread.
 */
package com.gartenex.dinsowmini.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.activity.DsmnElderMainActivity;
import com.gartenex.dinsowmini.activity.DsmnOwnedRobotActivity;
import com.gartenex.dinsowmini.adapter.DsmnMainTabContactListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnMonitoredElderListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnMonitoredElder;
import com.gartenex.dinsowmini.core.data.DsmnMonitoredElderList;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElderList;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetElderCallback;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetAllMonitoredEldersCallback;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersGetAllPendingRequestMonitorElderCallback;
import com.gartenex.dinsowmini.event.DsmnXmppObserverServiceEvent;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushElderRobotMapping;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.PushUserAcceptElderMonitoringInvitation;
import com.gartenex.dinsowmini.lib.push.PushUserReqOthUserMonitorElder;
import com.gartenex.dinsowmini.view.MyCounterFab;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself to the adapter as the listener for row selection, and also calls
 * onMonitoredElderSelected from its own touch listener.
 */
public class DsmnMainTabMenuContactFragment extends Fragment implements DsmnMonitoredElderListAdapterListener {
    private final static String CLASSNAME = "DsmnMainTabMenuContactFragment";

    /**
     * Server settings read in getDbData; its service address is used for the monitored-elder,
     * detail and image requests. It stays null until getDbData succeeds, and onResume restarts
     * from getDbData while it is null.
     */
    private DsmnServer server = null;
    /**
     * Current user, loaded together with server; its ids and token type go into every service
     * request, and push handlers compare payload user ids against it.
     */
    private DsmnUser user = null;
    /**
     * Rows shown by the list. This same object is handed to the adapter in onCreateView, so it is
     * cleared and refilled in place and never replaced. Every structural change needs an adapter
     * notify afterwards.
     */
    private List<DsmnElder> elderList = new ArrayList<DsmnElder>();
    /**
     * Elders returned by the monitored-elder service call, each with a flag telling whether its
     * detail has been fetched; getElderDetailFromService walks it to choose the next elder to
     * request.
     */
    private List<DsmnMonitoredElder> monitorElderList = new ArrayList<DsmnMonitoredElder>();
    /**
     * Becomes true once the first load ends, either through displayMonitoredElder or through an
     * error path. onResume reloads only after that, so a resume during the first load does not
     * start a second one.
     */
    private boolean dataLoaded = false;
    /**
     * Raised again whenever the XMPP observer reports event type 2.
     */
    private boolean needToSubscribeXmppPush = true;
    private MyCounterFab addButton;
    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;
    private RecyclerView listView;
    private DsmnMainTabContactListAdapter listAdapter;
    /**
     * Guards EventBus registration so a recreated view registers only once and onDestroyView
     * unregisters only what was registered; greenrobot EventBus throws when the same subscriber
     * registers twice.
     */
    private boolean busRegistered = false;
    /**
     * Busy flag shared by the load chain and the push handlers. Pushes arriving while it is true
     * are queued, and getAllPendingElderRequests does nothing while it is true. Each step sets it
     * before its work or request and clears it on both success and failure.
     */
    private boolean loadingData = false;
    /**
     * First-in, first-out queue of pushes deferred while loadingData was set; drained one entry
     * per processPushQueue call.
     */
    private List<Push> pushQueue = new ArrayList<Push>();

    public DsmnMainTabMenuContactFragment() {
        // Required empty public constructor
    }

    public static DsmnMainTabMenuContactFragment newInstance() {
        return new DsmnMainTabMenuContactFragment();
    }

    /**
     * Builds the list and the add button, then starts the load. The bus is registered first so
     * push handlers are live during loading. getDbData runs on this thread, while displayLoading
     * only posts its change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_tab_menu_contact, container, false);

        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }

        listView = (RecyclerView) rootView.findViewById(R.id.tab_main_contact_listview);
        RecyclerView.LayoutManager layoutManager = new RecyclerViewLinearLayoutManager(getLifecycleActivity());
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        // The adapter keeps a reference to elderList itself, which is why the field must keep
        // pointing at this same list.
        listAdapter = new DsmnMainTabContactListAdapter(getLifecycleActivity(), elderList, this);
        listView.setAdapter(listAdapter);
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(getLifecycleActivity(), listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes elderList directly, so it matches the tapped row only while
                // the adapter has been told of every change to the list.
                DsmnElder elder = elderList.get(position);
                onMonitoredElderSelected(position, elder);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        loadingPanel = (RelativeLayout) rootView.findViewById(R.id.view_loading_panel);
        noDataPanel = (RelativeLayout) rootView.findViewById(R.id.view_no_data_panel);

        addButton = (MyCounterFab) rootView.findViewById(R.id.tab_main_contact_add_button);
        addButton.setCircleBackgroundColor(Color.RED);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the owned-robot screen; the counter drawn on this button is the
                // pending-request count set by getAllPendingElderRequests.
                displayOwnedRobot();
            }
        });

        // Shows the spinner and hides the list, the empty panel and the add button until the load
        // chain calls displayLoading with false.
        displayLoading(true, false);
        getDbData();

        return rootView;

    }

    /**
     * Unregisters from EventBus when the view is destroyed, since the handlers touch views of this
     * layout; resetting busRegistered lets the next onCreateView register again.
     */
    @Override
    public void onDestroyView() {

        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Queued pushes are replayed by processPushQueue in arrival order.
     */
    private void addPushToQueue(Push push) {
        pushQueue.add(push);
    }

    /**
     * Handles only the head of the queue per call and returns at once when the queue is empty.
     * Each handler, when done, calls processNextPushQueue, which schedules the next call. For
     * example, with a factory-reset push and then an accepted-invitation push queued, this call
     * reloads the elders. The invitation waits until that reload ends in
     * getAllPendingElderRequests, whose callback schedules the next call.
     */
    private void processPushQueue() {

        if (pushQueue.size() > 0) {
            Push push = pushQueue.get(0);
            pushQueue.remove(0);
            // Accepted-invitation and monitor-deleted pushes change the lists directly; the two
            // robot pushes trigger a full reload from the database.
            if (push instanceof PushUserReqOthUserMonitorElder)
                processUserReqOtherUserMonitorElder((PushUserReqOthUserMonitorElder) push);
            else if (push instanceof PushUserAcceptElderMonitoringInvitation)
                processUserAcceptedElderMonitoringInvitation((PushUserAcceptElderMonitoringInvitation) push);
            else if (push instanceof PushElderMonitorUserDeleted)
                processElderMonitorUserDeleted((PushElderMonitorUserDeleted) push);
            else if (push instanceof PushRobotFactoryReset)
                getAllEldersFromDb();
            else if (push instanceof PushElderRobotMapping)
                getAllEldersFromDb();
        }

    }

    /**
     * Schedules processPushQueue 100 ms later on the main thread instead of calling it directly,
     * so the current handler returns and view updates posted before it run before the next push
     * changes the lists.
     */
    private void processNextPushQueue() {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processPushQueue();
            }
        }, 100);

    }

    /**
     * With no thread mode given, this runs on the posting thread. Every event type is logged, but
     * only type 2 sets needToSubscribeXmppPush.
     */
    @Subscribe
    public void onEvent(final DsmnXmppObserverServiceEvent event) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onEvent");
        Logger.d(logPrefix + "xmpp observice event, type=" + event.getEventType());
        if (event.getEventType() == 2) {
            needToSubscribeXmppPush = true;
        }
    }

    /**
     * Pushes are delivered on the main thread, so the handlers below change elderList and
     * loadingData on the thread that the adapter reads them on. Each push type is handled at once
     * when idle and queued otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Push data) {

        // Each branch follows the same rule: handle now when no load step is running, otherwise
        // queue. Both robot pushes simply reload all elders from the database.
        if (data instanceof PushElderRobotMapping) {
            if (!loadingData) {
                getAllEldersFromDb();
            } else {
                addPushToQueue(data);
            }
        } else if (data instanceof PushRobotFactoryReset) {
            if (!loadingData) {
                getAllEldersFromDb();
            } else {
                addPushToQueue(data);
            }
        } else if (data instanceof PushUserReqOthUserMonitorElder) {

            PushUserReqOthUserMonitorElder pushData = (PushUserReqOthUserMonitorElder) data;
            // Requests aimed at other users are dropped, not queued; user must already be loaded
            // when such a push arrives.
            if (pushData.getData().getTargetUserId().equals(user.getUserId())) {

                if (!loadingData) {
                    processUserReqOtherUserMonitorElder(pushData);
                } else {
                    addPushToQueue(pushData);
                }

            }

        } else if (data instanceof PushUserAcceptElderMonitoringInvitation) {

            if (!loadingData) {
                processUserAcceptedElderMonitoringInvitation((PushUserAcceptElderMonitoringInvitation) data);
            } else {
                addPushToQueue(data);
            }

        } else if (data instanceof PushElderMonitorUserDeleted) {

            if (!loadingData) {
                processElderMonitorUserDeleted((PushElderMonitorUserDeleted) data);
            } else {
                addPushToQueue(data);
            }

        }

    }

    /**
     * The payload is not read. A new request only changes the pending count, so the whole pending
     * list is fetched again to refresh the add button's counter.
     */
    private void processUserReqOtherUserMonitorElder(PushUserReqOthUserMonitorElder data) {
        getAllPendingElderRequests();
    }

    /**
     * Adds the newly monitored elder without a service round trip. It reads that elder's rows from
     * the local database and uses only the first. That elder goes into monitorElderList already
     * marked as detailed, so getElderDetailFromService will not fetch it, and it is appended to
     * elderList. A database error leaves both lists unchanged and still moves on to the next
     * queued push.
     */
    private void processUserAcceptedElderMonitoringInvitation(PushUserAcceptElderMonitoringInvitation data) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "processUserAcceptedElderMonitoringInvitation");
        Logger.d(logPrefix + "elder-user-id=" + data.getData().getElderUserId());

        loadingData = true;
        try {

            List<DsmnElder> newElderList = DsmnDbDataAccess.getElder(getLifecycleActivity(), data.getData().getElderUserId());
            DsmnMonitoredElder monitorElder = new DsmnMonitoredElder();
            monitorElder.setElderUserId(newElderList.get(0).getElderUserId());
            monitorElder.setGetDetail(true);
            monitorElderList.add(monitorElder);
            elderList.add(newElderList.get(0));
            // Posted to the main thread; it also swaps the empty panel for the list, since this
            // may be the first elder shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    noDataPanel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                }
            });

            loadingData = false;
            processNextPushQueue();

        } catch (DsmnException de) {
            loadingData = false;
            Logger.e(logPrefix + "load elder detail fail.", de);
            processNextPushQueue();
        }

    }

    /**
     * Two commands share this push type. A removed monitor link for the current user drops the
     * elder from both lists, while one for another user changes nothing and just advances the
     * queue. A deleted pending request only refetches the pending count. Example: elderList [A, B,
     * C] and a removal of B for this user removes index 1 and notifies row 1, leaving [A, C].
     */
    private void processElderMonitorUserDeleted(PushElderMonitorUserDeleted data) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "processElderMonitorUserDeleted");
        Logger.d(logPrefix + "elder-user-id=" + data.getData().getElderUserId());
        Logger.d(logPrefix + "monitor-user-id=" + data.getData().getMonitorUserId());

        if (data.getCmd() == PushCmds.ELDER_MONITOR_USER_DELETED) {

            if (data.getData().getMonitorUserId().equals(user.getUserId())) {

                loadingData = true;

                // Removing and notifying with the same index keeps the adapter's row positions in
                // line with elderList.
                for (int i = 0; i < elderList.size(); i++) {
                    if (elderList.get(i).getElderUserId().equals(data.getData().getElderUserId())) {
                        elderList.remove(i);
                        // Only the first matching row is removed.
                        listAdapter.notifyItemRemoved(i);
                        break;
                    }
                }

                // The same elder is also dropped from monitorElderList, the list
                // getElderDetailFromService walks.
                for (int i = 0; i < monitorElderList.size(); i++) {
                    if (monitorElderList.get(i).getElderUserId().equals(data.getData().getElderUserId())) {
                        monitorElderList.remove(i);
                        break;
                    }
                }

                loadingData = false;
                processNextPushQueue();

            } else {
                processNextPushQueue();
            }

        } else if (data.getCmd() == PushCmds.ELDER_PENDING_MONITOR_USER_DELETED) {

            getAllPendingElderRequests();
        }

    }

    /**
     * Posts one main-thread task per elder that subscribes to that elder's robot pubsub node
     * through XmppUtility.subscribeFcmTopic. Nothing is subscribed while server is null. A failure
     * for one elder is only logged and does not stop the others, since each runs in its own task.
     */
    private void subscribeXmppPush() {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "subscribeXmppPush");


        // The loop variable is final so each posted task captures its own elder.
        for (final DsmnElder listElder : elderList) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (listElder != null) {
                        if (server != null) {
                            try {
                                Logger.d(funcName + "elder-user-id=" + listElder.getElderUserId() + ", name=" + listElder.getUserDetail().getName() + ", robot-pubsub-node=" + listElder.getRobotEjabberd().getEjbPubSubNode());
                                XmppUtility.subscribeFcmTopic(listElder.getRobotEjabberd().getEjbPubSubNode());
                            } catch (Exception se) {
                                Logger.e(funcName + "elder-user-id=" + listElder.getElderUserId() + ", subscribe pubsub node fail.", se);
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Reloads the list whenever the fragment resumes after the first load has ended. It first
     * clears the current-view elder stored by onMonitoredElderSelected; a failure there is only
     * logged and the reload still runs.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (dataLoaded) {
            displayLoading(true, false);

            try {
                DsmnDbDataAccess.clearUserViewElderUserId(getLifecycleActivity());
            }
            catch (DsmnException de) {
                Logger.e(CLASSNAME, "onResume", "clear current view elder user id.");
            }

            // If the earlier load failed before server or user was read, the chain restarts from
            // the database reads; otherwise only the elder list is reread.
            if (user == null || server == null)
                getDbData();
            else
                getAllEldersFromDb();
        }

    }

    /**
     * Switches on the main thread between three states. Loading animates the spinner and hides the
     * list, the empty panel and the add button. Empty shows the empty panel. List shows the list
     * and rebinds it fully. The add button is shown in both end states. The loading image's
     * drawable must be an AnimationDrawable for the casts to work.
     */
    private void displayLoading(final boolean displayLoading, final boolean noData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageView img = (ImageView) loadingPanel.findViewById(R.id.view_loading_image);

                if (displayLoading) {
                    listView.setVisibility(View.GONE);
                    noDataPanel.setVisibility(View.GONE);
                    addButton.hide();
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) img.getDrawable();
                    frameAnimation.start();
                    loadingPanel.setVisibility(View.VISIBLE);
                } else {
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) img.getDrawable();
                    frameAnimation.stop();
                    loadingPanel.setVisibility(View.GONE);

                    // noData is true only on the DSMN1003 path of getMonitoredEldersFromService;
                    // every other caller passes false.
                    if (noData) {
                        listView.setVisibility(View.GONE);
                        noDataPanel.setVisibility(View.VISIBLE);
                        addButton.show();
                    } else {
                        noDataPanel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                        addButton.show();
                    }

                }
            }
        });

    }

    /**
     * First step of the load. It reads the server settings for the device's country code and time
     * zone offset, then the user, then continues with getAllEldersFromDb; step names the running
     * read for the error log. On failure the load ends here: dataLoaded is set so onResume
     * retries, the list panel is shown with whatever it holds and an error dialog appears.
     */
    private void getDbData() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        DsmnCountryInfo country = DsmnCountryInfo.create(getLifecycleActivity());
        String step = null;
        try {

            // Get server
            step = "get server data";
            server = DsmnDbDataAccess.getServer(getLifecycleActivity(), country.getCountryCode(), country.getTimezoneOffset());

            // Get user
            step = "get user data";
            user = DsmnDbDataAccess.getUser(getLifecycleActivity());
            Logger.d(logPrefix + "user-id=" + user.getUserId());
            Logger.d(logPrefix + "current-token-type=" + user.getUserDetail().getCurrentUserTokenType());

            getAllEldersFromDb();

        } catch (DsmnException de) {
            dataLoaded = true;
            displayLoading(false, false);
            Logger.e(logPrefix + "get data from database fail, step=" + step, de);
            DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), getString(R.string.error_database_operation_fail), null);
        }

    }

    /**
     * Makes sure each local folder for the elder exists. File.mkdir creates only the last path
     * element and its result is ignored here, so a folder is made only if its parent already
     * exists; the elder's own folder is handled first.
     */
    private void createElderDirectories(String elderUserId) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createElderDirectories");
        Logger.d(logPrefix + "elder-user-id=" + elderUserId);
        String dPath;

        dPath = DsmnUtility.getLocalElderDirPath(getLifecycleActivity(), elderUserId);
        File dirElder = new File(dPath);
        if (!dirElder.exists()) {
            dirElder.mkdir();
        }

        dPath = DsmnUtility.getLocalElderContactDirPath(getLifecycleActivity(), elderUserId);
        File dirElderContact = new File(dPath);
        if (!dirElderContact.exists()) {
            dirElderContact.mkdir();
        }

        dPath = DsmnUtility.getLocalElderDrugDirPath(getLifecycleActivity(), elderUserId);
        File dirElderDrug = new File(dPath);
        if (!dirElderDrug.exists()) {
            dirElderDrug.mkdir();
        }

        dPath = DsmnUtility.getLocalElderTempUploadDirPath(getLifecycleActivity(), elderUserId);
        File dirElderTempUpload = new File(dPath);
        if (!dirElderTempUpload.exists()) {
            dirElderTempUpload.mkdir();
        }

        dPath = DsmnUtility.getLocalElderTempUploadDirPath(getLifecycleActivity(), elderUserId);
        File dirElderTempUpload1 = new File(dPath);
        if (!dirElderTempUpload1.exists()) {
            dirElderTempUpload1.mkdir();
        }

        dPath = DsmnUtility.getLocalElderGuessGameDirPath(getLifecycleActivity(), elderUserId);
        File dirElderGuessGame = new File(dPath);
        if (!dirElderGuessGame.exists()) {
            dirElderGuessGame.mkdir();
        }

        dPath = DsmnUtility.getLocalElderContentDirPath(getLifecycleActivity(), elderUserId);
        File dirElderContent = new File(dPath);
        if (!dirElderContent.exists()) {
            dirElderContent.mkdir();
        }

    }

    /**
     * Rebuilds elderList from the local database, creates folders for every elder, shows the list
     * and starts the profile-image step. The posted notify runs only after this method returns
     * when called on the main thread, and by then the list is already refilled.
     */
    private void getAllEldersFromDb() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getAllEldersFromDb");
        Logger.d(logPrefix + "get monitor elder from database.");

        loadingData = true;

        try {

            elderList.clear();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
            List<DsmnElder> newElderList = DsmnDbDataAccess.getElder(getLifecycleActivity(), "");
            for (DsmnElder x : newElderList) {
                elderList.add(x);
            }
            Logger.d(logPrefix + "total elders=" + elderList.size());

            for (DsmnElder elder : elderList)
                createElderDirectories(elder.getElderUserId());

            // Cleared before the image walks start, so for about 200 ms pushes are handled
            // directly rather than queued.
            loadingData = false;
            displayLoading(false, false);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadElderProfileImageFromService();
                }
            }, 200);

            // A second, identical walk. The first walk marks the elder it picks with status 1, so
            // this one starts on the next elder needing a download, and up to two downloads run at
            // once.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadElderProfileImageFromService();
                }
            }, 200);

        } catch (final DsmnException de) {
            loadingData = false;
            // Error code DSMNI0005 does not end the load: the elders are fetched from the service
            // instead. Any other database error shows an error dialog, and dataLoaded is left
            // unchanged.
            if (de.getErrorCode().equals("DSMNI0005"))
                getMonitoredEldersFromService();
            else {
                displayLoading(false, false);
                Logger.e(logPrefix + "get monitored elder from database fail.", de);
                DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), getString(R.string.error_database_operation_fail), null);
            }
        }

    }

    /**
     * Fetches the elders this user monitors from the service, rebuilding monitorElderList from
     * scratch, then hands over to getElderDetailFromService. Server return code DSMN1003 shows the
     * empty panel and still fetches the pending count. Every other failure shows an error dialog
     * over the list panel. Each failure path sets dataLoaded so onResume can try again.
     */
    private void getMonitoredEldersFromService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getMonitoredEldersFromService");
        Logger.d(funcName + "get monitor elder from service.");
        Logger.d(funcName + "ext user type=" + user.getUserDetail().getCurrentUserTokenType());

        monitorElderList.clear();

        DsmnServiceRequest request = new DsmnServiceRequest(
                getLifecycleActivity(),
                DsmnServiceHelper.SVR_REQ_CODE_USER_GET_MONITORED_ELDER,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());

        loadingData = true;
        DsmnUsersServiceDataAccess.getAllMonitoredElders(request, new DsmnServiceApiErrorCallback() {
            @Override
            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorDesc, String errorInternal, int httpStatusCode, DsmnServiceError error) {
                Logger.e(funcName + "error-code=" + errorCode);
                Logger.e(funcName + "error-desc=" + errorMessage);
                Logger.e(funcName + "error-source=" + errorDesc);
                Logger.e(funcName + "error-trace=" + errorInternal);
                Logger.e(funcName + "http-status-code=" + String.valueOf(httpStatusCode));
                Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(error));

                loadingData = false;

                if (error != null) {
                    // no monitored elder yet
                    if (error.getRetCode().equals("DSMN1003")) {
                        dataLoaded = true;
                        displayLoading(false, true);
                        // loadingData was cleared just above, so this fetch is not skipped.
                        getAllPendingElderRequests();
                    } else {
                        dataLoaded = true;
                        displayLoading(false, false);
                        DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), DsmnResourcesUtility.getErrorDisplayMessage(getLifecycleActivity(), errorCode), error);
                    }
                } else {
                    dataLoaded = true;
                    displayLoading(false, false);
                    DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), DsmnResourcesUtility.getErrorDisplayMessage(getLifecycleActivity(), errorCode), error);
                }
            }
        }, new DsmnUsersGetAllMonitoredEldersCallback() {
            @Override
            public void onGetAllMonitoredElders(int requestCode, DsmnMonitoredElderList monitoredElderList) {
                Logger.d(funcName + "total monitor elder=" + monitoredElderList.getMonitoredElderList().size());

                for (DsmnMonitoredElder monitorElder : monitoredElderList.getMonitoredElderList()) {
                    monitorElderList.add(monitorElder);
                    Logger.d(funcName + "elder-user-id=" + monitorElder.getElderUserId() + ", role=" + monitorElder.getRole());
                    createElderDirectories(monitorElder.getElderUserId());
                }

                // Cleared before the next step, which sets it again when it sends a request.
                loadingData = false;
                getElderDetailFromService();
            }
        }, user.getUserId());

    }

    /**
     * Fetches elder detail one request at a time. Each call picks the first entry in
     * monitorElderList whose detail flag is false, and the success callback sets that flag and
     * calls this method again. Each fetched elder is written to the database with the user's
     * profile data and its privacy passcode. Example: entries A, B and C without detail give three
     * requests in order, then the database branch. A failed request ends the chain with an error
     * dialog and moves on to the next queued push.
     */
    private void getElderDetailFromService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getElderDetailFromService");

        // Stays empty when every entry already has its detail, which selects the database branch
        // below.
        String elderUserId = "";
        for (DsmnMonitoredElder monitorElder : monitorElderList) {

            if (!monitorElder.isGetDetail()) {
                elderUserId = monitorElder.getElderUserId();
                break;
            }

        }

        if (elderUserId.length() > 0) {
            Logger.d(funcName + "elder-user-id=" + elderUserId);

            DsmnServiceRequest request = new DsmnServiceRequest(
                    getLifecycleActivity(),
                    DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL,
                    "3.1.10",
                    user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer());

            loadingData = true;
            DsmnEldersServiceDataAccess.getElder(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorDesc, String errorInternal, int httpStatusCode, DsmnServiceError error) {
                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorMessage);
                    Logger.e(funcName + "error-source=" + errorDesc);
                    Logger.e(funcName + "error-trace=" + errorInternal);
                    Logger.e(funcName + "http-status-code=" + String.valueOf(httpStatusCode));
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(error));

                    loadingData = false;
                    displayLoading(false, false);
                    DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), DsmnResourcesUtility.getErrorDisplayMessage(getLifecycleActivity(), errorCode), error);
                    processNextPushQueue();
                }
            }, new DsmnElderGetElderCallback() {
                @Override
                public void onGetElder(int requestCode, DsmnElder elder) {
                    Logger.d(funcName + "elder-user-id=" + elder.getElderUserId());
                    Logger.d(funcName + "elder-user-name=" + elder.getUserDetail().getName());
                    Logger.d(funcName + "elder-profile-image-path=" + elder.getUserDetail().getProfileImagePath());

                    boolean elderOnList = false;

                    for (DsmnMonitoredElder monitorElder : monitorElderList) {

                        if (monitorElder.getElderUserId().equals(elder.getElderUserId())) {
                            // Setting the flag before the recursive call is what moves the walk
                            // on; without it the same elder would be requested again.
                            monitorElder.setGetDetail(true);
                            break;
                        }

                    }

                    // no profile image: mark download as completed
                    if (elder.getUserDetail().getProfileImagePath().length() == 0)
                        elder.setDownloadProfileImageStatus(2);

                    // Keeps an elder that is already listed from being added as a second row.
                    for (DsmnElder x : elderList) {

                        if (x.getElderUserId().equals(elder.getElderUserId())) {
                            elderOnList = true;
                            break;
                        }

                    }

                    if (!elderOnList)
                        elderList.add(elder);

                    // A failed database write is only logged, and the chain continues with the
                    // next elder.
                    try {
                        Logger.d(funcName + "line width=" + elder.getMonitorLine().getWidth());
                        Logger.d(funcName + "line height=" + elder.getMonitorLine().getHeight());
                        DsmnDbDataAccess.addElder(
                                getLifecycleActivity(),
                                elder,
                                user.getUserId(),
                                user.getUserDetail().getFacebookUserProfileImageUrl(),
                                user.getUserDetail().getGoogleUserProfileImageUrl(),
                                user.getUserDetail().getName(),
                                user.getUserDetail().getEmail(),
                                user.getEjabberd().getEjbUserId());
                        DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(
                                getLifecycleActivity(),
                                elder.getElderUserId(),
                                elder.getPasscode());
                    } catch (DsmnException de) {
                        Logger.e(funcName + "add elder to database fail.", de);
                    }

                    loadingData = false;
                    getElderDetailFromService();
                }
            }, elderUserId);

        } else {

            try {

                // elderList is rebuilt from the stored rows, replacing the entries appended from
                // the replies above.
                elderList.clear();
                List<DsmnElder> newElderList = DsmnDbDataAccess.getElder(getLifecycleActivity(), "");
                for (DsmnElder x : newElderList) {
                    elderList.add(x);
                }

                displayLoading(false, false);

                // The same pair of image walks as in getAllEldersFromDb; loadingData was already
                // cleared by the last detail callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadElderProfileImageFromService();
                    }
                }, 200);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadElderProfileImageFromService();
                    }
                }, 200);

            } catch (final DsmnException de) {
                loadingData = false;
                // As in getAllEldersFromDb, error code DSMNI0005 goes back to
                // getMonitoredEldersFromService instead of showing an error.
                if (de.getErrorCode().equals("DSMNI0005"))
                    getMonitoredEldersFromService();
                else {
                    displayLoading(false, false);
                    Logger.e(funcName + "get monitored elder from database fail.", de);
                    DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), getString(R.string.error_database_operation_fail), null);
                }
            }

        }

    }

    /**
     * Downloads missing profile images, one elder per call. It walks elderList in order and only
     * considers an elder with an image path and status 0. If the file is already in the elder's
     * folder, the status becomes 2 and the row is redrawn. Otherwise the elder is picked with
     * status 1 and the walk stops. Both callbacks call this method again, and a failed elder stays
     * at 1 and is skipped, so the walk ends. With nothing left to pick, the load is marked
     * finished and the pending count is fetched.
     */
    private void downloadElderProfileImageFromService() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadElderProfileImageFromService");
        String requestElderUserId = "";
        String requestDownloadFileName = "";

        // download status: 0 = none, 1 = in progress, 2 = completed
        for (int i = 0; i < elderList.size(); i++) {
            DsmnElder elder = elderList.get(i);
            if (elder.getUserDetail().getProfileImagePath().length() > 0) {
                // Example: statuses [2, 0 with the file on disk, 0 without it] set row 1 to 2 and
                // redraw it, then set row 2 to 1 and request its image.
                if (elder.getDownloadProfileImageStatus() == 0) {

                    // lookup on local file
                    String localElderDirPath = DsmnUtility.getLocalElderDirPath(getLifecycleActivity(), elder.getElderUserId());
                    // The local name is the server path's file name without extension, the same
                    // name later sent with the download request.
                    String localFilePath = localElderDirPath + File.separator + DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
                    File f = new File(localFilePath);

                    if (!f.exists()) {
                        // file not found on local folder
                        requestElderUserId = elder.getElderUserId();
                        requestDownloadFileName = DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
                        elder.setDownloadProfileImageStatus(1);
                        break;
                    } else {
                        // file exists on local folder, skip download directly
                        elder.setDownloadProfileImageStatus(2);
                        // The index is copied to a final local for the posted task, which redraws
                        // that row 100 ms later.
                        final int currentIdx = i;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyItemChanged(currentIdx);
                            }
                        }, 100);
                    }

                }
            }

        }

        if (requestElderUserId.length() > 0) {
            Logger.d(funcName + "elder-user-id=" + requestElderUserId + ", profile-file-path=" + requestDownloadFileName);

            DsmnServiceRequest request = new DsmnServiceRequest(
                    getLifecycleActivity(),
                    DsmnServiceHelper.SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE,
                    "3.1.10",
                    user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer());

            // Held while the download runs, so pushes arriving in that time are queued.
            loadingData = true;
            DsmnEldersServiceDataAccess.downloadElderProfileImage(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorDesc, String errorInternal, int httpStatusCode, DsmnServiceError error) {
                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorMessage);
                    Logger.e(funcName + "error-source=" + errorDesc);
                    Logger.e(funcName + "error-trace=" + errorInternal);
                    Logger.e(funcName + "http-status-code=" + String.valueOf(httpStatusCode));
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(error));

                    loadingData = false;
                    downloadElderProfileImageFromService();
                }
            }, new DsmnElderDownloadProfileImageCallback() {
                @Override
                public void onDownloadElderProfileImage(int requestCode, String newElderUserId, String downloadedPath) {
                    Logger.d(funcName + "elder-user-id=" + newElderUserId + ", image file downloaded.");

                    // The row is found again by id, because the list can change while the request
                    // is running.
                    for (int i = 0; i < elderList.size(); i++) {
                        DsmnElder chkElder = elderList.get(i);
                        if (chkElder.getElderUserId().equals(newElderUserId)) {
                            chkElder.setDownloadProfileImageStatus(2);
                            final int currentIdx = i;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyItemChanged(currentIdx);
                                }
                            }, 100);
                            break;
                        }
                    }

                    loadingData = false;
                    downloadElderProfileImageFromService();
                }
            }, requestElderUserId, requestDownloadFileName);

        } else {
            // Each walk ends here, so with two walks this can run twice;
            // getAllPendingElderRequests skips the call whenever loadingData is set at that
            // moment.
            displayMonitoredElder();
            getAllPendingElderRequests();
        }

    }

    /**
     * Opens the owned-robot screen from the add button.
     */
    private void displayOwnedRobot() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayOwnedRobot");
        Logger.d(funcName + "display owned robot screen.");

        Intent robotOwnedIntent = new Intent(getLifecycleActivity(), DsmnOwnedRobotActivity.class);
        startActivity(robotOwnedIntent);

    }

    /**
     * Marks the first load as finished so later resumes reload; the list itself was already shown
     * by displayLoading.
     */
    private void displayMonitoredElder() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayMonitoredElder");
        Logger.d(funcName + "display elder data.");
        dataLoaded = true;
    }

    /**
     * Stores the tapped elder's id in the database as the user's current view, then opens the
     * elder screen with that id as extra elder_user_id; onResume clears the stored id again. If
     * storing fails the screen is not opened and an error dialog is shown.
     */
    @Override
    public void onMonitoredElderSelected(int rowIdx, DsmnElder monitorElder) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onMonitoredElderSelected");
        Logger.d(logPrefix + "row=" + Integer.toString(rowIdx));
        Logger.d(logPrefix + "elder-user-id=" + monitorElder.getElderUserId());

        try {
            DsmnDbDataAccess.updateUserCurrentViewElder(getLifecycleActivity(), user.getUserId(), monitorElder.getElderUserId());
            Intent elderIntent = new Intent(getLifecycleActivity(), DsmnElderMainActivity.class);
            elderIntent.putExtra("elder_user_id", monitorElder.getElderUserId());
            startActivity(elderIntent);
        } catch (DsmnException de) {
            Logger.e(logPrefix + "update user's view elder user to database fail.", de);
            DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(), getString(R.string.error_database_operation_fail), null);
        }
    }


    /**
     * Copies only name and birth date into the first entry with the same id, changing that entry
     * itself; an unknown id changes nothing. The adapter is not notified here, and the row is
     * redrawn only by refreshElderProfile.
     */
    public void updateElderProfile(DsmnElder elder) {
        for (DsmnElder listElder : elderList) {

            if (listElder.getElderUserId().equals(elder.getElderUserId())) {
                listElder.getUserDetail().setName(elder.getUserDetail().getName());
                listElder.getUserDetail().setBirthDate(elder.getUserDetail().getBirthDate());
                break;
            }

        }
    }

    /**
     * Posts a redraw of the first row whose elder id matches. The index is looked up inside the
     * posted task, so it reflects the list as it is when the task runs; with no match nothing is
     * redrawn.
     */
    public void refreshElderProfile(final String refreshElderUserId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int total = elderList.size();
                for (int i = 0; i < total; i++) {
                    DsmnElder elder = elderList.get(i);
                    if (elder.getElderUserId().equals(refreshElderUserId)) {
                        listAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Fetches the pending monitor requests and shows their count on the add button, for example 3
     * pending requests show 3, and any failure shows 0. It does nothing while loadingData is set
     * or while there is no activity. This request uses the configured base URL rather than
     * server's address. Both callbacks clear loadingData and schedule the next queued push, so
     * this is the step at which the load chain releases the queue.
     */
    private void getAllPendingElderRequests() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getAllPendingElderRequests");

        if (!loadingData) {
            if (getLifecycleActivity() != null) {

                DsmnServiceRequest hdr = new DsmnServiceRequest(
                        getLifecycleActivity(),
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ALL_PENDING_REQUEST_MONITOR_ELDER,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS);

                loadingData = true;
                DsmnUsersServiceDataAccess.getAllPendingRequestMonitorElder(
                        hdr,
                        new DsmnServiceApiErrorCallback() {
                            @Override
                            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorDesc, String errorInternal, int httpStatusCode, DsmnServiceError error) {

                                Logger.e(logPrefix + "error-code=" + errorCode);
                                Logger.e(logPrefix + "error-desc=" + errorMessage);
                                Logger.e(logPrefix + "error-source=" + errorDesc);
                                Logger.e(logPrefix + "error-trace=" + errorInternal);
                                Logger.e(logPrefix + "http-status-code=" + String.valueOf(httpStatusCode));

                                if (error != null) {
                                    // Return code DSMN1003 is not logged as a server error, but
                                    // the counter is still reset to 0.
                                    if (!error.getRetCode().equals("DSMN1003"))
                                        Logger.e(logPrefix + DsmnUtility.createServiceErrorLog(error));
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addButton.setCount(0);
                                    }
                                });

                                loadingData = false;
                                processNextPushQueue();
                            }
                        },
                        new DsmnUsersGetAllPendingRequestMonitorElderCallback() {
                            @Override
                            public void onGetAllPendingRequestMonitorElders(int requestCode, final DsmnPendingRequestMonitorElderList pendingRequestMonitorElderList) {

                                Logger.d(logPrefix + "total pending elder=" + Integer.toString(pendingRequestMonitorElderList.getPendingRequestMonitorElderList().size()));
                                // The reply is captured as final so the posted task can read its
                                // size on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addButton.setCount(pendingRequestMonitorElderList.getPendingRequestMonitorElderList().size());
                                    }
                                });

                                loadingData = false;
                                processNextPushQueue();
                            }
                        },
                        user.getUserId());
            }
        }
    }

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
