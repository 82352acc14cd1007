/*
 * Shows the software installed on one robot and lets the user push a forced software update to it.
 * onCreate reads the robot serial number and elder user id from the intent extras and builds the
 * list, then getDbData loads server, user and elder from the local database and calls
 * getInstalledSW. That request is asynchronous: its callbacks rebuild installedSWList in place,
 * the list the adapter shares, and post every view change to the main thread through mUiHandler.
 * EventBus push events about this robot, received between onStart and onDestroy, trigger a
 * refetch. The loadingData flag blocks a second fetch while one is pending.
 */
package com.gartenex.dinsowmini.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.adapter.DsmnRobotInstalledSWAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnRobotSWVersionInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.robots.DsmnRobotsServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotSwUpdateAvailable;
import com.gartenex.dinsowmini.lib.push.PushRobotSwUpdateStatus;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUserForceUpdateRobotSw;
import com.gartenex.dinsowmini.lib.push.data.PushRobotSwUpdateStatusData;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnRobotInstalledSoftwareActivity extends AppCompatActivity
{
    /**
     * Prefix that DsmnUtility.createFunctionName combines with a method name to tag log lines.
     */
    private static final String CLASSNAME = "DsmnRobotInstalledSoftwareActivity";

    /**
     * Intent extra keys a caller sets to choose the robot and elder; if the extras are absent both
     * fields stay null.
     */
    public static final String BUNDLE_KEY_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private RelativeLayout loadingPanel;
    private ImageView loadingImage;
    private RelativeLayout noDataPanel;
    private RecyclerView listView;
    private DsmnRobotInstalledSWAdapter listAdapter;
    private TextView mainOsVersionText;

    private String robotSerialNo;
    private String elderUserId;

    /**
     * The adapter is built on this exact instance, so it must be changed in place with clear and
     * add; assigning a new list would leave the adapter showing the old one.
     */
    private List<DsmnRobotSWVersionInfo> installedSWList = new ArrayList<DsmnRobotSWVersionInfo>();

    private ImageView updateButton;

    private DsmnUser user;
    private DsmnServer server;
    private DsmnElder elder;

    /**
     * Set to true when a service request is sent and back to false in either callback;
     * getInstalledSW and onEvent check it so a push arriving mid-fetch does not start a second
     * request.
     */
    private boolean loadingData = false;

    /**
     * Bound to the main looper because the service callbacks may run on another thread, and views
     * may only be touched on the main thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * onStart runs again after every onStop, but unregistering happens only in onDestroy; the flag
     * stops EventBus from being asked to register the same subscriber twice, which it rejects.
     */
    private boolean busRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_installed_software);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            this.robotSerialNo = extras.getString(BUNDLE_KEY_ROBOT_SERIAL_NO);
            this.elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID);
        }
        Logger.d(functionName + "robot serial no.=" + this.robotSerialNo);
        Logger.d(functionName + "elder-user-id=" + this.elderUserId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            // The update button is part of the toolbar layout; its enabled state is driven by
            // displayLoading and by the result of the last fetch.
            this.updateButton = (ImageView) toolbar.findViewById(R.id.toolbar_system_update_image);
            this.updateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendXmppPushUserForceRobotUpdateSoftware();
                }
            });
        }

        this.loadingPanel = (RelativeLayout) findViewById(R.id.view_loading_panel);
        this.loadingImage = (ImageView) loadingPanel.findViewById(R.id.view_loading_image);

        this.noDataPanel = (RelativeLayout) findViewById(R.id.view_no_data_panel);

        this.listView = (RecyclerView) this.findViewById(R.id.robot_installed_software_listview);
        this.mainOsVersionText = (TextView) findViewById(R.id.robot_installed_software_version_text);

        // Setup RecyclerView
        Logger.d(CLASSNAME, functionName, "setup recyclerview.");

        RecyclerView.LayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this);
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());

        this.listView.addItemDecoration(new RecyclerViewItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Both click callbacks are empty, so tapping or long-pressing a row does nothing.
        this.listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, this.listView, new RecyclerViewClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));

        this.listAdapter = new DsmnRobotInstalledSWAdapter(this, this.installedSWList);
        this.listView.setAdapter(this.listAdapter);

        // Get Db data
        getDbData(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if ( !busRegistered)
        {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (busRegistered)
        {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only two push types are handled, and only when their serial number matches this robot: an
     * update-available notice, or an update status equal to the finish constant. Either one
     * refetches the list; all other Push subclasses are ignored. If robotSerialNo is null the
     * equals check is false, so nothing is refetched.
     */
    @Subscribe
    public void onEvent(Push data)
    {
        if (data instanceof PushRobotSwUpdateAvailable)
        {
            if (! this.loadingData && ((PushRobotSwUpdateAvailable)data).getData().getRobotSerialNo().equals(this.robotSerialNo))
                getInstalledSW();
        }
        else if (data instanceof PushRobotSwUpdateStatus)
        {
            // status 1: the robot finished the software update
            if (! this.loadingData && ((PushRobotSwUpdateStatus)data).getData().getRobotSerialNo().equals(this.robotSerialNo) && ((PushRobotSwUpdateStatus)data).getData().getStatus() == PushRobotSwUpdateStatusData.SOFTWARE_UPDATE_STATUS_FINISH)
                getInstalledSW();
        }
    }

    /**
     * Posted to the main thread, this switches between three states: loading (spinner shown, list
     * and no-data panel hidden, button disabled), data (list shown, button enabled) and no data
     * (no-data panel shown, button disabled). The loading image's drawable must be an
     * AnimationDrawable for the casts to succeed.
     */
    private void displayLoading(boolean doDisplay, boolean showNoDataPanel)
    {
        mUiHandler.post(() ->
        {
            if (doDisplay)
            {
                loadingPanel.setVisibility(View.VISIBLE);

                noDataPanel.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                updateButton.setEnabled(false);

                ((AnimationDrawable)loadingImage.getDrawable()).start();
            }
            else
            {
                ((AnimationDrawable)loadingImage.getDrawable()).stop();

                loadingPanel.setVisibility(View.GONE);

                if (showNoDataPanel)
                {
                    listView.setVisibility(View.GONE);

                    updateButton.setEnabled(false);

                    noDataPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    noDataPanel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    updateButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * The loading state is shown before the database reads. The server is picked by the device's
     * country code and timezone offset, and the first elder returned for elderUserId is used, so
     * at least one elder must exist for that id.
     */
    private void getDbData(Bundle savedInstanceState)
    {
        try
        {
            displayLoading(true, false);

            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            this.user = DsmnDbDataAccess.getUser(this);
            this.elder = DsmnDbDataAccess.getElder(this, this.elderUserId).get(0);

            // Both a fresh start and a recreation fetch from the service.
            getInstalledSW();
        }
        catch (DsmnException e)
        {
            // On a database error the loading panel is hidden and the no-data panel is shown,
            // before the error dialog appears.
            displayLoading(false, true);

            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    /**
     * Returns without doing anything while a fetch is running or if user, server or elder is
     * missing, for example after a database error in getDbData.
     */
    private void getInstalledSW()
    {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getInstalledSW");

        if (this.loadingData == false && this.user != null && this.server != null && this.elder != null)
        {
            this.loadingData = true;

            // Before the request goes out, the button is disabled and the OS version text is reset
            // to "-", so stale values are not shown while loading.
            mUiHandler.post(() ->
            {
                this.updateButton.setEnabled(false);
                this.mainOsVersionText.setText("-");
            });

            // The request carries the user's current external id and token type and targets the
            // service server from the database; the robot serial number is passed as the last
            // argument of getInstalledSoftware.
            DsmnServiceRequest sd = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ROBOT_GET_INSTALLED_SOFTWARE, "3.1.10", this.user.getCurrentExtUserId(), this.user.getUserDetail().getCurrentUserTokenType(), this.server.getServiceServer());
            DsmnRobotsServiceDataAccess.getInstalledSoftware(sd,
                    (requestId, errorCode, errorMessage, errorSource, errorTrace, httpStatus, serviceError) ->
                    {
                        // On failure the error details are only logged, loadingData is cleared so
                        // later pushes can refetch, and the no-data panel replaces the list.
                        Logger.e(functionName + "http status=" + httpStatus);
                        if (serviceError != null)
                        {
                            Logger.e(functionName + "retcode=" + serviceError.getRetCode());
                            Logger.e(functionName + "retdesc=" + serviceError.getRetDesc());
                        }

                        this.loadingData = false;

                        displayLoading(false, true);
                    },
                    (requestId, installedSW) ->
                    {
                        // A successful response rebuilds the list from scratch, so entries from an
                        // earlier fetch never remain.
                        this.installedSWList.clear();
                        Logger.d(functionName + "total=" + installedSW.getInstalledList().size());

                        List<DsmnRobotSWVersionInfo> reversedInstalledSWList = null;

                        String mainOsVersion = "-";
                        boolean hasUpdate = false;
                        // Each item whose latestVersion is non-empty and differs from version,
                        // ignoring case, goes into a side list and sets hasUpdate; all others are
                        // appended in response order. The item named elderlyos, in any case,
                        // supplies the main OS version; if there are several the last one wins,
                        // and if there are none the text stays "-".
                        if (installedSW.getInstalledList().size() > 0)
                        {
                            for (DsmnRobotSWVersionInfo swInfo : installedSW.getInstalledList())
                            {
                                if (swInfo.getName().toLowerCase().equals("elderlyos"))
                                    mainOsVersion = swInfo.getVersion();

                                if ( ! swInfo.getLatestVersion().isEmpty() )
                                {
                                    if ( ! swInfo.getLatestVersion().equalsIgnoreCase(swInfo.getVersion()))
                                    {
                                        if ( reversedInstalledSWList == null)
                                            reversedInstalledSWList = new ArrayList<DsmnRobotSWVersionInfo>();

                                        reversedInstalledSWList.add(swInfo);

                                        hasUpdate = true;
                                    }
                                    else
                                        this.installedSWList.add(swInfo);
                                }
                                else
                                    this.installedSWList.add(swInfo);
                            }

                            // software with a pending update goes to the top of the list, in original order
                            if (hasUpdate)
                            {
                                // Reversing the side list and then inserting each item at index 0
                                // puts them at the top in response order: pending A, B, C reverse
                                // to C, B, A; inserting gives [C,...], then [B,C,...], then
                                // [A,B,C,...].
                                Collections.reverse(reversedInstalledSWList);
                                for (DsmnRobotSWVersionInfo updatedSwInfo : reversedInstalledSWList)
                                    this.installedSWList.add(0, updatedSwInfo);
                            }

                            // displayLoading enables the button, but its runnable is queued on the
                            // same main-thread handler before the one below. That later runnable
                            // sets the final state from hasUpdate, so with no pending update the
                            // button ends disabled.
                            displayLoading(false, false);

                            // our call is async call, updating data & list need to be executed in the UI thread
                            String finalMainOsVersion = mainOsVersion;
                            boolean finalHasUpdate = hasUpdate;
                            mUiHandler.post(() -> {
                                mainOsVersionText.setText(finalMainOsVersion);

                                // Tells the adapter that the shared list was replaced, after the
                                // version text has been set.
                                this.listAdapter.notifyDataSetChanged();

                                if (finalHasUpdate)
                                    this.updateButton.setEnabled(true);
                                else
                                    this.updateButton.setEnabled(false);

                            });
                        }
                        else
                        {
                            // An empty response shows the no-data panel, which also disables the
                            // update button.
                            displayLoading(false, true);
                        }

                        // Cleared only after the result has been handled, so a matching push that
                        // arrives during the fetch is dropped rather than queued.
                        this.loadingData = false;
                    },
                    this.robotSerialNo);
        }
    }

    /**
     * Builds a forced-update push whose sender comes from the user and whose data holds the robot
     * serial number, elder id and the user's display name. It is sent over XMPP to the pubsub node
     * of the elder's robot on the server's ejabberd node. It depends on user, server and elder
     * from getDbData, and the button is enabled only after a successful fetch that also required
     * them.
     */
    private void sendXmppPushUserForceRobotUpdateSoftware()
    {
        PushUserForceUpdateRobotSw push = new PushUserForceUpdateRobotSw();
        PushSender.setupSender(push.getSender(), this.user);
        push.getData().setRobotSerialNo(this.robotSerialNo);
        push.setDataElderUserId(this.elderUserId);
        push.getData().setUserName(this.user.getUserDetail().getName());

        String pushId = XmppUtility.notifyXmppPushByNode(this,
                this.user.getUserId(),
                this.user.getEjabberd().getEjbUserId(),
                this.elder.getRobotEjabberd().getEjbPubSubNode(),
                this.server.getEjabberdServerNode(),
                push,
                this.server.getServiceServer(),
                this.user.getCurrentExtUserId(),
                this.user.getUserDetail().getCurrentUserTokenType());

        // The id returned by XmppUtility is stored on the push object that was just sent.
        push.setPushId(pushId);
    }
}
