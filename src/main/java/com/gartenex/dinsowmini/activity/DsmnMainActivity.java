/*
 * Hosts the main tabbed screen (contact, alert, settings) once a stored server and user exist, and
 * reacts to database-change and push events delivered over EventBus. onCreate loads the server and
 * user from the local database and builds the tabs only if both are present; the tab setup may
 * then hand off to the elder screen when an elder id arrives in the intent. The alert badge count
 * is recomputed from the database when the tabs are built, when notification entities change, and
 * 200 ms after each resume. Elder profile updates reach the contact and alert fragments through
 * the pager adapter. A queue of profile-change records drives a fetch-then-download chain in which
 * each service callback starts the next request. A forced-logout push cancels background work,
 * deletes the stored user, removes local image files and restarts at the login screen with a
 * cleared task.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.adapter.DsmnMainTabMenusPagerAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetElderCallback;
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuAlertFragment;
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuContactFragment;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderProfileChanged;
import com.gartenex.dinsowmini.lib.push.PushUserForceLoggedOut;
import com.gartenex.dinsowmini.lib.push.data.PushElderProfileChangedData;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the service error callback and the elder fetch and image download callbacks, so every
 * service request this activity starts reports back to its own methods.
 */
public class DsmnMainActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback,
                                DsmnElderGetElderCallback, DsmnElderDownloadProfileImageCallback {

    //==============================================================================================
    // MEMBER VARIABLES
    //==============================================================================================
    private static final String CLASSNAME = "DsmnMainActivity";
    /**
     * Created once in setupTabs; fragments are later fetched by position through
     * mViewPager.getAdapter(), with 0 cast to the contact fragment and 1 to the alert fragment.
     */
    private DsmnMainTabMenusPagerAdapter mTabMenusPagerAdapter;
    /**
     * Assigned only in setupTabs; the push handlers and fragment helpers read its adapter, so they
     * rely on setupTabs having run.
     */
    private ViewPager mViewPager;
    /**
     * Assigned in setupTabs and read by the delayed badge refresh in onResume;
     * refreshElderNotification looks the tab layout up again by id instead.
     */
    private TabLayout tabLayout;
    /**
     * Filled by getDbData; onCreate builds tabs only when both server and user are non-null, and
     * the service request builders read the service address and the user's external id and token
     * type from them.
     */
    private DsmnServer server = null;
    private DsmnUser user = null;
    /**
     * Elder id from the "elder_user_id" intent extra; empty means no elder was requested. It
     * becomes null when extras exist without that key, and setupTabs and the entity-change handler
     * treat null like empty.
     */
    private String elderUserId = "";
    /**
     * FIFO queue of pending profile changes: index 0 is the record whose fetch or image download
     * is in flight, and it is removed only when its chain finishes, which then starts the next
     * record.
     */
    private List<PushElderProfileChangedData> elderProfileChangedList = new ArrayList<>();
    /**
     * Set at the end of setupTabs; it stops the tabs being built twice and keeps the notification
     * and resume badge refreshes from touching tabs that were never created.
     */
    private boolean tabsReady = false;
    /**
     * Pairs the EventBus register in onStart with the unregister in onDestroy, so repeated starts
     * do not register the same subscriber twice, which EventBus rejects with an exception.
     */
    private boolean busRegistered = false;

    //==============================================================================================
    // SYSTEMS EVENT HANDLERS
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity view
        setContentView(R.layout.activity_main);

        // get function name
        String callingMethod = "onCreate";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // setup tool bar
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // get data from db
        Logger.d(FUNCTION_NAME + "get data from database.");
        // If either lookup throws, the field not yet assigned keeps its null start value and the
        // tab setup below is skipped.
        getDbData();

        // setup tab menus
        if(server != null && user != null) {
            Logger.d(FUNCTION_NAME +
                    "total extra parameters=" + ((getIntent().getExtras() != null) ? Integer.toString(getIntent().getExtras().size()) : "0"));
            // The bundle is read only when it is non-empty, so with no extras elderUserId keeps
            // its empty default and the tabs open on the contact page.
            if (getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
                elderUserId = getIntent().getExtras().getString("elder_user_id");
                Logger.d(FUNCTION_NAME + "elder-user-id=" + elderUserId);
            }
            Logger.d(FUNCTION_NAME + "setup tabs.");
            Logger.d(FUNCTION_NAME + "support manager=" + ((getSupportFragmentManager() != null) ? "not null" : "null"));
            Logger.d(FUNCTION_NAME + "ejb-user-id=" + user.getEjabberd().getEjbUserId());
            Logger.d(FUNCTION_NAME + "ejb-server-node=" + server.getEjabberdServerNode());
            // Runs after elderUserId is set, because the adapter is constructed with it and the
            // posted start-tab logic reads it.
            setupTabs();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register event bus
        if (!busRegistered) {
            // Registration lasts from the first onStart until onDestroy, so events are still
            // handled while the activity is stopped behind another screen.
            EventBus.getDefault().register(this);
            busRegistered = true;
        }

        // get fcm token
        XmppUtility.getFCMToken();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // unregister event bus
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        // Unregistering first keeps the bus from holding this destroyed activity and calling its
        // handlers afterwards.
        super.onDestroy();
    }

    //==============================================================================================
    // EVENT BUS HANDLERS
    //==============================================================================================
    @Subscribe
    public void onEvent(EntityDataChanged entityData) {
        // refresh tab 1
        if (entityData.getEntityName().equals("dsmn_elder_notification")) {
            // The key-field map for this entity is read for "elder_user_id", and its value is
            // compared with the id this activity was opened with.
            String eldUserId = entityData.getEntityKeyFields().get("elder_user_id")
                    .getFieldValue();
            // Changes for the elder this activity was opened with refresh the badge and list.
            // Without an elder id, a change for any elder refreshes them.
            // EventBus calls this on the posting thread, so the refresh is posted to the main looper.
            if (elderUserId == null || elderUserId.length() == 0 || eldUserId.equals(elderUserId)) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The check runs inside the posted task because setupTabs is skipped when the
                    // server or user is missing, and then no tabs or pager exist to refresh.
                    if (tabsReady) {
                        refreshElderNotification(true);
                    }
                });
            }
        }
    }

    /**
     * Only two push kinds are handled and any other Push subtype is ignored. The profile refresh
     * is posted to the main looper because it reads the database and updates the contact fragment,
     * while the alert fragment is told directly on the posting thread.
     */
    @Subscribe
    public void onEvent(Push pushData) {
        // elder profile changed
        if(pushData instanceof PushElderProfileChanged) {
            // update elder profile
            PushElderProfileChanged notification = (PushElderProfileChanged) pushData;
            final String puhshElderUserId = notification.getData().getElderUserId();
            final boolean profileImageChanged = notification.getData().isProfileImageChanged();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    refreshElderProfile(puhshElderUserId, profileImageChanged);
                }
            });

            // notify main alert fragment
            DsmnMainTabMenuAlertFragment alertFragment = (DsmnMainTabMenuAlertFragment)
                    ((DsmnMainTabMenusPagerAdapter)mViewPager.getAdapter()).getItem(1);
            // Forwarded in addition to the posted contact refresh, so both the contact tab and the
            // alert tab learn of the change.
            if(alertFragment != null)
                alertFragment.elderProfileChanged(notification.getData());
        }
        else if(pushData instanceof PushUserForceLoggedOut) {
            // log force logged out data
            PushUserForceLoggedOut notification = (PushUserForceLoggedOut) pushData;
            // Background work is cancelled before the user row is deleted; deleteUserFromDb then
            // hands the deleted user to logoutUser, which removes local files and opens the login
            // screen.
            Logger.d(CLASSNAME, "onEvent_Push",
                    "force-ext-user-type=" + notification.getData().getForceExtUserType() +
                    ", force-device-type=" + notification.getData().getForceExtUserType() +
                    ", force-device-model=" + notification.getData().getForceDeviceModel());

            // stop all background tasks
            cancelJobs();

            // delete user from database
            deleteUserFromDb();
        }
    }

    /**
     * Gives the alert fragment the same notification as the Push handler when the change data
     * itself is posted on the bus; unlike that handler, it does not refresh the contact fragment.
     */
    @Subscribe
    public void onEvent(PushElderProfileChangedData elderProfileChanged) {
        // get function name
        String callingMethod = "onEvent_ElderProfileChangedPushData";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // log elder profile changed
        Logger.d(FUNCTION_NAME +
                "elder-user-id=" + elderProfileChanged.getElderUserId() +
                ", profile-image-changed=" + elderProfileChanged.isProfileImageChanged());

        // find main alert fragment
        DsmnMainTabMenuAlertFragment alertFragment = (DsmnMainTabMenuAlertFragment)
                ((DsmnMainTabMenusPagerAdapter) mViewPager.getAdapter()).getItem(1);

        // notify alert fragment
        if (alertFragment != null) {
            Logger.d(FUNCTION_NAME + "found main alert fragment.");
            alertFragment.elderProfileChanged(elderProfileChanged);
        } else {
            Logger.d(FUNCTION_NAME + "not found main alert fragment.");
        }
    }

    //==============================================================================================
    // PUBLIC METHODS
    //==============================================================================================
    public void logoutUser(DsmnUser user) {
        // get function name
        String callingMethod = "logoutUser";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // The steps run in order inside one try, so if any deletion throws, the later deletions
        // and the switch to the login screen are skipped and only a log line remains.
        try {
            // set param
            String localAppDir = DsmnUtility.getLocalAppDirPath(this);
            File fDir;

            // delete local elder dir
            String localElderDir = DsmnUtility.getLocalElderDirPath(this, "");
            Logger.d(FUNCTION_NAME + "delete all data in elder directory.");
            fDir = new File(localElderDir);
            DsmnUtility.deleteDirectoryRecursive(fDir,0);

            // delete local cropped image file
            Logger.d(FUNCTION_NAME + "delete cropped image file.");
            fDir = new File(localAppDir + File.separator + "cropped_image_jpg");
            DsmnUtility.deleteDirectoryRecursive(fDir,0);

            // delete local resized image file
            Logger.d(FUNCTION_NAME + "delete resized image file.");
            fDir = new File(localAppDir + File.separator + "resized_image_jpg");
            DsmnUtility.deleteDirectoryRecursive(fDir,0);

            // delete local take photo file
            Logger.d(FUNCTION_NAME + "delete take photo file.");
            fDir = new File(localAppDir + File.separator + "take_photo_jpg");
            DsmnUtility.deleteDirectoryRecursive(fDir,0);

            // show login screen
            displayLoginScreen();
        } catch (Exception ex) {
            Logger.e(FUNCTION_NAME + "delete user from database fail.", ex);
        }
    }

    //==============================================================================================
    // PRIVATE METHODS
    //==============================================================================================
    private void setupTabs() {
        // get function name
        String callingMethod = "setupTabs";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // Builds the pager and tab views once; any later call finds tabsReady set and does
        // nothing.
        if(!tabsReady) {

            // get total notification to be displayed as badge counter
            int totalUnreadNotification = 0;
            try {
                // Every badge read in this class uses the same empty second argument, and a
                // database failure falls back to 0 so the badge starts hidden.
                totalUnreadNotification = DsmnDbDataAccess.getTotalUnreadNotification(this, "");
            } catch (DsmnException dbEx) {
                Logger.e(FUNCTION_NAME + "get total unread notification from database fail.", dbEx);
                totalUnreadNotification = 0;
            }
            Logger.d(FUNCTION_NAME + "total unread notification=" + Integer.toString(totalUnreadNotification));

            // instantiate the adapter that will return a fragment for each section of the activity.
            mTabMenusPagerAdapter = new DsmnMainTabMenusPagerAdapter(getSupportFragmentManager(), elderUserId);
            mViewPager = (ViewPager) findViewById(R.id.main_container);
            tabLayout = (TabLayout) findViewById(R.id.main_tabs);

            // set a viewpager adapter
            mViewPager.setAdapter(mTabMenusPagerAdapter);

            // tablayout add change listener
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // tablayout on tab selected listener --> set viewpager current item
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

            // setup tab layout with view pager
            tabLayout.setupWithViewPager(mViewPager);

            // for each tab in tablayout
            for(int iTabWidget=0; iTabWidget < tabLayout.getTabCount(); iTabWidget++) {

                // get tab
                TabLayout.Tab tab = tabLayout.getTabAt(iTabWidget);
                // setupWithViewPager creates the tabs from the adapter, so the custom views are
                // attached after it in this loop; a null tab keeps its default look.
                if(tab != null) {
                    // set tab layout and instantiate tablayout.inflate
                    View v = getLayoutInflater().inflate(R.layout.custom_tab, null);

                    // each widget in tab:
                    switch(iTabWidget) {
                        // Position 0 gets the contact icon and title, position 1 the alert icon,
                        // title and unread badge, and every other position the settings icon and
                        // title.
                        case 0: {
                            // set icon
                            ((ImageView)v.findViewById(R.id.custom_tab_imageview)).setImageResource(
                                    R.drawable.tab_main_menu_contact);

                            // set title
                            ((TextView)v.findViewById(R.id.custom_tab_textview)).setText(
                                    R.string.caption_main_tab_contact);
                        }
                        break;

                        case 1: {
                            // set icon
                            ((ImageView)v.findViewById(R.id.custom_tab_imageview)).setImageResource(
                                    R.drawable.tab_main_menu_alert);

                            // set title
                            ((TextView)v.findViewById(R.id.custom_tab_textview)).setText(
                                    R.string.caption_main_tab_alert);

                            // set badge
                            if(totalUnreadNotification > 0) {
                                // show with counter value
                                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                                        .setText(Integer.toString(totalUnreadNotification));
                                // This badge rule is shared with refreshElderNotification and
                                // onResume: a count above 0, for example 3, shows "3" on a visible
                                // badge, while 0 or a failed read clears the text and uses GONE so
                                // the badge takes no layout space.
                                v.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.VISIBLE);
                            }
                            else {
                                // hide badge image view
                                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                                        .setText("");
                                v.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.GONE);
                            }
                        }
                        break;

                        default: {
                            // set icon
                            ((ImageView)v.findViewById(R.id.custom_tab_imageview)).setImageResource(
                                    R.drawable.tab_main_menu_setting);

                            // set title
                            ((TextView)v.findViewById(R.id.custom_tab_textview)).setText(
                                    R.string.caption_main_tab_setting);
                        }
                        break;
                    }

                    // update tab
                    tab.setCustomView(v);
                }
            }

            // select the start tab or open the elder screen on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so it runs in a later main-loop pass, after this method
            // has finished and set tabsReady.
            handler.post(new Runnable() {
                public void run() {
                    // Null and empty ids both select the contact page; any other id is stored as
                    // the user's currently viewed elder, and the elder main screen is opened with
                    // the same "elder_user_id" extra.
                    if (elderUserId == null) {
                        // set current tab menu
                        mViewPager.setCurrentItem(0);
                    }
                    else {
                        // check current tab menu
                        if (elderUserId.length() == 0) {
                            // set current tab menu
                            mViewPager.setCurrentItem(0);
                        } else {
                            // If the database update throws, the elder screen is not started and
                            // the pager stays on its default page.
                            try {
                                // update user current view elder user id
                                DsmnDbDataAccess.updateUserCurrentViewElder(DsmnMainActivity.this,
                                        user.getUserId(), elderUserId);

                                // redirect to elder main
                                Intent intent = new Intent(DsmnMainActivity.this,
                                        DsmnElderMainActivity.class);
                                intent.putExtra("elder_user_id", elderUserId);
                                startActivity(intent);
                            } catch (DsmnException dbEx) {
                                Logger.e(CLASSNAME, FUNCTION_NAME,
                                        "update view elder user id to database fail.");
                            }
                        }
                    }

                    // set current viewer
                    mViewPager.setSelected(true);
                    // The pager is marked selected and pressed in every branch, including after
                    // the elder screen has been started.
                    mViewPager.setPressed(true);
                }
            });

            // done
            Logger.d(FUNCTION_NAME + "setup tabs complete.");
            // Set before the posted task runs, so the task and any later badge refreshes see the
            // tabs as ready.
            tabsReady = true;
        }
    }

    private void getDbData() {
        // get function name
        String callingMethod = "getDbData";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // The server row is looked up by the device's country code and timezone offset from
        // DsmnCountryInfo; if getServer succeeds and getUser throws, the server is set and the
        // user stays null.
        try {
            // create country info
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(DsmnMainActivity.this);

            // get server and user data
            server = DsmnDbDataAccess.getServer(DsmnMainActivity.this,
                    countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(DsmnMainActivity.this);
        } catch (DsmnException dbEx) {
            Logger.e(FUNCTION_NAME + "get data from database fail.", dbEx);
        }
    }

    /**
     * Whether or not the alert tab is selected, it recomputes the alert badge from the database
     * and asks the alert fragment at adapter position 1 to reload its notification list; the
     * selected branch only adds a log line.
     */
    private void refreshElderNotification(boolean startTime30Seconds) {
        // get function name
        String callingMethod = "refreshElderNotification";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // get tab layout
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);

        // get total notification to be displayed as badge counter
        int totalUnreadNotification = 0;
        try {
            // A failed read counts as 0, which hides the badge rather than keeping a stale number.
            totalUnreadNotification = DsmnDbDataAccess.getTotalUnreadNotification(this, "");
        } catch (DsmnException dbEx) {
            Logger.e(FUNCTION_NAME + "get total unread notification from database fail.", dbEx);
            totalUnreadNotification = 0;
        }
        Logger.d(FUNCTION_NAME + "total unread notification=" + Integer.toString(totalUnreadNotification));

        // check alert notification tab current active
        if(tabLayout.getSelectedTabPosition() != 1) {
            // get tab view
            final View v = tabLayout.getTabAt(1).getCustomView();

            // set badge
            if(totalUnreadNotification > 0) {
                // show with counter value
                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                        .setText(Integer.toString(totalUnreadNotification));
                v.findViewById(R.id.custom_tab_badge_textview)
                        .setVisibility(View.VISIBLE);
            }
            else {
                // hide badge image view
                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                        .setText("");
                v.findViewById(R.id.custom_tab_badge_textview)
                        .setVisibility(View.GONE);
            }

            // refresh data
            DsmnMainTabMenuAlertFragment alertFragment = (DsmnMainTabMenuAlertFragment)
                    ((DsmnMainTabMenusPagerAdapter) mViewPager.getAdapter()).getItem(1);

            // refresh notification
            if (alertFragment != null) {
                // The list is reloaded even when the alert tab is not on screen, so switching to
                // it shows current data.
                alertFragment.refreshNotificationList();
            }
        }
        else {
            Logger.d(FUNCTION_NAME + "refresh data on current tab.");

            // get tab view
            final View v = tabLayout.getTabAt(1).getCustomView();

            // set badge
            if(totalUnreadNotification > 0) {
                // show with counter value
                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                        .setText(Integer.toString(totalUnreadNotification));
                v.findViewById(R.id.custom_tab_badge_textview)
                        .setVisibility(View.VISIBLE);
            }
            else {
                // hide badge image view
                ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                        .setText("");
                v.findViewById(R.id.custom_tab_badge_textview)
                        .setVisibility(View.GONE);
            }

            // refresh data
            DsmnMainTabMenuAlertFragment alertFragment = (DsmnMainTabMenuAlertFragment)
                    ((DsmnMainTabMenusPagerAdapter) mViewPager.getAdapter()).getItem(1);

            // refresh notification
            if (alertFragment != null) {
                alertFragment.refreshNotificationList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // clear current view elder user id
        try {
            // Clears the viewed-elder id that setupTabs stores before opening the elder screen, so
            // coming back here leaves no elder marked as being viewed.
            DsmnDbDataAccess.clearUserViewElderUserId(this);
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, "onResume", "clear current view elder user id.");
        }

        // delay 200 milliseconds to reload notification badge
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs 200 ms later on the main looper. When setupTabs never ran, tabsReady is false and
        // nothing is touched; otherwise the count is read again because notifications may have
        // been read or added while another screen was in front.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tabsReady) {
                    // get function name
                    String callingMethod = "onResume";
                    String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                            callingMethod);

                    // get total notification to be displayed as badge counter
                    int totalUnreadNotification = 0;
                    try {
                        totalUnreadNotification = DsmnDbDataAccess.getTotalUnreadNotification(DsmnMainActivity.this, "");
                    } catch (DsmnException dbEx) {
                        Logger.e(FUNCTION_NAME + "get total unread notification from database fail.", dbEx);
                        totalUnreadNotification = 0;
                    }
                    Logger.d(FUNCTION_NAME + "total unread notification=" + Integer.toString(totalUnreadNotification));
                    Logger.d(FUNCTION_NAME + "total tabs=" + tabLayout.getTabCount());

                    // get tab layout
                    View v = tabLayout.getTabAt(1).getCustomView();
                    // This path checks the tab's custom view for null before setting the badge.
                    if (v != null) {
                        Logger.d(FUNCTION_NAME + "tab view 1 != null");
                        if(totalUnreadNotification > 0) {
                            // show with counter value
                            ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                                    .setText(Integer.toString(totalUnreadNotification));
                            v.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.VISIBLE);
                        }
                        else {
                            // hide badge image view
                            ((TextView) v.findViewById(R.id.custom_tab_badge_textview))
                                    .setText("");
                            v.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Runs on the main looper for a profile-change push: it reads the elder by id from the
     * database and, using the first returned row only, pushes its data into the contact fragment
     * and then asks the fragment to redraw that elder.
     */
    private void refreshElderProfile(final String elderUserId, final boolean profileImageChanged) {
        // get function name
        String callingMethod = "refreshElderProfile";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // log
        Logger.d(FUNCTION_NAME + "elder-user-id=" + elderUserId +
                ", profile-image-changed=" + profileImageChanged);

        // refresh elder profile
        try {
            // get elder from database
            List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);

            // update elder profile data
            updateElderProfileData(elders.get(0));

            // refresh elder profile on screen
            refreshElderProfileOnScreen(elders.get(0).getElderUserId());

        } catch (DsmnException dbEx) {
            Logger.e(FUNCTION_NAME + "query elder data from database fail.", dbEx);
        }
    }

    /**
     * Starts the service fetch for the elder at the head of elderProfileChangedList, so it needs a
     * non-empty queue and the loaded user and server. This activity fills both callback
     * parameters, so the result arrives in onGetElder and a failure in onCallServiceFail.
     */
    private void getElderDetailFromService() {
        // get function name
        String callingMethod = "getElderDetailFromService";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // set param
        final String appVersion = "3.1.10";
        // The request carries the user's current external id and token type, the server's service
        // address and a request code, which onCallServiceFail adds to its log prefix.
        String ext_user_id = user.getCurrentExtUserId();
        final String userTokenType = user.getUserDetail().getCurrentUserTokenType();
        String serviceServer = server.getServiceServer();
        String elderUserId = elderProfileChangedList.get(0).getElderUserId();
        Logger.d(FUNCTION_NAME + "elder-user-id=" + elderProfileChangedList.get(0).getElderUserId());

        // request elder
        DsmnEldersServiceDataAccess.getElder(
                new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL, appVersion,
                        ext_user_id, userTokenType, serviceServer),
                this,
                this,
                elderUserId);
    }

    /**
     * Uses the same request setup as the elder fetch but with the download request code;
     * relativeURL comes from onGetElder as the profile image path's file name without extension,
     * and the result returns in onDownloadElderProfileImage.
     */
    private void downloadElderProfileImageFromService(String elderUserId, String relativeURL) {
        // get function name
        String callingMethod = "downloadElderProfileImageFromService";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // set param
        final String appVersion = "3.1.10";
        String ext_user_id = user.getCurrentExtUserId();
        final String userTokenType = user.getUserDetail().getCurrentUserTokenType();
        String serviceServer = server.getServiceServer();

        // log
        Logger.d(FUNCTION_NAME + "elder-user-id=" + elderUserId +
                ", profile-file-path=" + relativeURL);

        // download elder profile image
        DsmnEldersServiceDataAccess.downloadElderProfileImage(
                new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE, appVersion,
                        ext_user_id, userTokenType, serviceServer),
                this,
                this,
                elderUserId,
                relativeURL);
    }

    //==============================================================================================
    // CALLBACK METHODS
    //==============================================================================================
    @Override
    public void onCallServiceFail(int requestCode,
                                  String errorCode,
                                  String errorDescription,
                                  String errorSource,
                                  String errorStackTrace,
                                  int httpStatusCode,
                                  DsmnServiceError serverError) {

        // get function name
        String callingMethod = "onCallServiceFail";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME, callingMethod);
        // The request code is appended to the prefix so every logged line names which request
        // failed.
        FUNCTION_NAME += "[request-code=" + requestCode + "] ";

        // print log
        Logger.e(FUNCTION_NAME + "error-code=" + errorCode);
        Logger.e(FUNCTION_NAME + "error-desc=" + errorDescription);
        Logger.e(FUNCTION_NAME + "error-source=" + errorSource);
        Logger.e(FUNCTION_NAME + "error-trace=" + errorStackTrace);
        Logger.e(FUNCTION_NAME + "http-status-code=" + httpStatusCode);
        // The dialog text is looked up from the error code, and the server error object is passed
        // along to the dialog.
        Logger.e(FUNCTION_NAME + "server-error=" + DsmnUtility.createServiceErrorLog(serverError));

        // display error on popup dialog
        DsmnResourcesUtility.displayErrorMessageDialog(this,
                DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serverError);
    }

    // download elder profile image
    @Override
    public void onDownloadElderProfileImage(int requestCode, String elderUserId, String profileFilePath) {
        // refresh elder profile
        refreshElderProfileOnScreen(elderProfileChangedList.get(0).getElderUserId());

        // remove processed data
        elderProfileChangedList.remove(0);
        // The head record is removed only after its image download reports back, and the next
        // queued record, if any, starts its own fetch. The screen refresh above uses the head
        // record's id, not the callback's elderUserId.
        if (elderProfileChangedList.size() > 0) {
            getElderDetailFromService();
        }
    }

    // get elder
    @Override
    public void onGetElder(int requestCode, DsmnElder elder) {
        // get function name
        String callingMethod = "onGetElder";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // Stores the fetched elder's profile and its privacy passcode, updates the contact
        // fragment, and copies the server's image path onto the head record. A record flagged with
        // an image change then waits at the head for the download; any other record finishes here.
        try {
            // update elder profile to database
            DsmnDbDataAccess.updateElderProfile(this, elder);

            // update elder passcode
            DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(this,
                    elder.getElderUserId(), elder.getPasscode());

            // update elder profile data
            updateElderProfileData(elder);

            // update local data
            elderProfileChangedList.get(0).setProfileImagePath(elder.getUserDetail().getProfileImagePath());

            // check profile image updated
            if(elderProfileChangedList.get(0).isProfileImageChanged()) {

                // download elder profile image
                downloadElderProfileImageFromService(
                        elder.getElderUserId(),
                        DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath()));

            } else {

                // refresh elder profile on screen
                refreshElderProfileOnScreen(elderProfileChangedList.get(0).getElderUserId());

                // remove processed data
                elderProfileChangedList.remove(0);
                // For example, with two queued records the first is removed and
                // getElderDetailFromService starts the second; with one record the queue ends
                // empty and the chain stops.
                if (elderProfileChangedList.size() > 0) {
                    getElderDetailFromService();
                }
            }
        } catch(DsmnException dbEx) {
            Logger.e(FUNCTION_NAME + "update elder profile to database fail.", dbEx);
        }
    }

    /**
     * Passes the elder to the contact fragment at adapter position 0; when getItem returns null,
     * the update is skipped.
     */
    private void updateElderProfileData(DsmnElder elder) {
        // get main contact fragment
        DsmnMainTabMenuContactFragment contactMainFragment = (DsmnMainTabMenuContactFragment)
                ((DsmnMainTabMenusPagerAdapter) mViewPager.getAdapter()).getItem(0);

        // update connection screen
        if(contactMainFragment != null)
            contactMainFragment.updateElderProfile(elder);
    }

    /**
     * Asks the contact fragment to redraw one elder's profile; it runs once for each record that
     * finishes in the queue chain and after each push-driven refresh.
     */
    private void refreshElderProfileOnScreen(String elderUserId) {
        // get main contact fragment
        DsmnMainTabMenuContactFragment contactMainFragment = (DsmnMainTabMenuContactFragment)
                ((DsmnMainTabMenusPagerAdapter) mViewPager.getAdapter()).getItem(0);

        // update connection screen
        if(contactMainFragment != null)
            contactMainFragment.refreshElderProfile(elderUserId);
    }

    /**
     * WorkManager cancels queued work under each of these three tags and asks any running work
     * under them to stop.
     */
    private void cancelJobs() {
        // cancel all jobs
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(
                "WORKER_SYNC_USER_PUSH");
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(
                "WORKER_UPDATE_PUSH_TOKEN");
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(
                "WORKER_PUSH_PROCESSOR");
    }

    private void deleteUserFromDb() {
        // get function name
        String callingMethod = "deleteUserFromDb";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // The value returned by deleteUser goes straight to logoutUser; if deleteUser throws, no
        // files are removed and the login screen is not shown.
        try {
            // delete user from database
            logoutUser(DsmnDbDataAccess.deleteUser(this, false));

        } catch (DsmnException dbEx) {
            Logger.e(FUNCTION_NAME + "delete user from database fail.", dbEx);
        }
    }

    private void displayLoginScreen() {
        // get function name
        String callingMethod = "displayLoginScreen";
        String FUNCTION_NAME = DsmnUtility.createFunctionName(CLASSNAME,
                callingMethod);

        // cancel all notification
        XmppUtility.cancelAllNotifications(this);

        // display login screen activity
        Logger.d(FUNCTION_NAME + "display login screen.");
        final Intent intent = new Intent(this, DsmnLoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK finishes every activity already in the task, so Back
        // cannot return to this screen after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The forced-logout path can run on the EventBus posting thread, which may not be the main
        // thread, so off the main thread the start is posted to the main looper instead.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            startActivity(intent);
        } else {
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    startActivity(intent);
                }
            });
        }
    }
}
