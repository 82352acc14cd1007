/*
 * Shows one elder's screen. The toolbar holds the elder's name, a round profile photo and a
 * watch-mode icon, which is green when a monitor line is set and white when it is not. Below it is
 * a tabbed pager whose first tab carries an unread-notification badge. getDbData fills the server,
 * user and elder fields from the local database, and every other method reads them. One second
 * later it also fetches the robot's tenant menu order from the service and rewrites the stored
 * menus. From onStart until onDestroy the activity stays on the default EventBus: database change
 * events refresh the badge and the timeline list, and push events for this elder update the
 * monitor line, reload the profile or close the screen.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderTabMenusPagerAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.menuorder.DsmnMenuOrderApi;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderTenantMenu;
import com.gartenex.dinsowmini.fragment.DsmnElderTabMenuTimelineFragment;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityFieldInfo;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorLineCancelled;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorLineSet;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushElderProfileChanged;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.PushUserStopMonitorElder;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DsmnElderMainActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate and onNewIntent; displayElderProfile passes the id onward
     * under the same literal string.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private static final String CLASSNAME = "DsmnElderMainActivity";
    /**
     * Set by getDbData; getTenantMenuOrder uses its service server as the request target.
     */
    private DsmnServer server;
    /**
     * Set by getDbData; supplies the caller id and token type for service requests, and its id is
     * compared in the monitor-user-deleted push.
     */
    private DsmnUser user;
    /**
     * Set by getDbData from the first matching database row. It stays null when a database step
     * fails before the elder is read, and onCreate closes the screen in that case.
     */
    private DsmnElder elder;
    private boolean loggingOutUser = false;
    /**
     * Pixel size used for both sides of the profile bitmap, with half of it as the circle radius;
     * for example 96 gives a 96x96 image cut to radius 48.
     */
    private int imageWidth = 0;
    /**
     * Starts empty; every event and push handler compares its elder id against this value before
     * acting.
     */
    private String elderUserId = "";
    /**
     * Keeps register and unregister paired, because onStart can run many times while unregistering
     * happens only in onDestroy.
     */
    private boolean busRegistered = false;
    /**
     * Built with the elder id; refreshNotification reaches the timeline fragment through the
     * pager's adapter rather than through this field.
     */
    private DsmnElderTabMenusPagerAdapter mTabMenusPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elder_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // display back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Prefix that tags every log line from this method with the class and method name.
        String funcName =  DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // get image width
        imageWidth = getResources().getDimensionPixelSize(R.dimen.actionbar_image_width);

        // get elder user ID
        elderUserId = getIntent().getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);
        // The id must be read before getDbData, because that method queries the elder by it.
        Logger.d(funcName + "elder-user-id=" + elderUserId);

        // get data for calling APIs
        getDbData();

        // without elder data this screen cannot be shown
        if (elder == null) {
            // Everything after this point dereferences elder, so the screen closes before any view
            // is touched.
            finish();
            return;
        }

        // display title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(elder.getUserDetail().getName());

            // display profile image
            ImageView profileImageView = findViewById(R.id.toolbar_profile_imageview);
            if (elder != null) {
                // An empty stored path, or no matching local file, falls back to the white person
                // icon. Otherwise the file is looked up in the elder's local directory under the
                // name produced by getFileNameNoExt.
                if (elder.getUserDetail().getProfileImagePath().length() > 0) {
                    String imagePath = DsmnUtility.getLocalElderDirPath(this, elder.getElderUserId()) + File.separator
                            + DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() == true) {
                        // NO_CACHE makes Picasso read the file again, so a photo replaced under
                        // the same path shows at once instead of coming from its memory cache.
                        Picasso.get().load(imageFile).resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImageView);
                    } else {
                        profileImageView.setImageResource(R.drawable.ic_baseline_person_white_24);
                    }
                } else {
                    profileImageView.setImageResource(R.drawable.ic_baseline_person_white_24);
                }
            }
            // Tapping the photo opens the profile screen for the current elder.
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // display elder profile
                    DsmnElderMainActivity.this.displayElderProfile();
                }
            });

            // display line setting image
            if (elder.getMonitorLine().getWidth() > 0 && elder.getMonitorLine().getHeight() > 0) {
                // A line counts as set only when both width and height are positive; a zero in
                // either, as clearElderMonitorLineData leaves it, selects the white icon.
                displayElderMonitorLineSetImage();
            } else {
                displayElderMonitorLineClearImage();
            }
        }

        Logger.d(funcName + "setup tabs.");
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mTabMenusPagerAdapter = new DsmnElderTabMenusPagerAdapter(
                getSupportFragmentManager(), elderUserId);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.elder_container);
        // The adapter must be attached before setupWithViewPager, which creates one tab per
        // adapter page; the loop below styles those tabs.
        mViewPager.setAdapter(mTabMenusPagerAdapter);
        // add tabs
        TabLayout tabLayout = findViewById(R.id.elder_tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // These two listeners keep tab selection and page position in step in both directions.
        TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        mViewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // get total unread notification of elder
        int totalUnreadNoti = 0;
        try {
            // If this read fails, the count stays 0 and the badge starts hidden;
            // refreshNotification recomputes it later.
            totalUnreadNoti = DsmnDbDataAccess.getTotalUnreadNotification(this, elder.getElderUserId());
        } catch (DsmnException ce) {
            // log & ignore exception
            Logger.e(funcName + "get total unread notification from database fail.", ce);
        }
        final int badgeNumber = totalUnreadNoti;

        // create custom tab
        Logger.d(funcName + "total elder unread notification=" + Integer.toString(badgeNumber));
        // Index 0 gets the timeline icon and the badge, 1 gets view, 2 gets content, and every
        // higher index gets the more icon; with four pages, index 3 shows more.
        for (int i=0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent, because setCustomView attaches the view to the tab.
            View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
            if (i == 0) {
                ((ImageView)view.findViewById(R.id.custom_tab_imageview)).setImageResource(R.drawable.tab_elder_menu_timeline);
                ((TextView)view.findViewById(R.id.custom_tab_textview)).setText(R.string.caption_timeline);

                // Only a positive count shows the badge; zero clears the text and uses GONE so the
                // badge takes no space.
                if (badgeNumber > 0) {
                    ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText(Integer.toString(badgeNumber));
                    view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.VISIBLE);
                } else {
                    ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText("");
                    view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.GONE);
                }
            } else if (i == 1) {
                ((ImageView)view.findViewById(R.id.custom_tab_imageview)).setImageResource(R.drawable.tab_elder_menu_view);
                ((TextView)view.findViewById(R.id.custom_tab_textview)).setText(R.string.caption_view);
            } else if (i == 2) {
                ((ImageView)view.findViewById(R.id.custom_tab_imageview)).setImageResource(R.drawable.tab_elder_menu_content);
                ((TextView)view.findViewById(R.id.custom_tab_textview)).setText(R.string.caption_content);
            } else {
                ((ImageView)view.findViewById(R.id.custom_tab_imageview)).setImageResource(R.drawable.tab_elder_menu_more);
                ((TextView)view.findViewById(R.id.custom_tab_textview)).setText(R.string.caption_more);
            }
            // refreshNotification later finds the badge through tab 0's custom view, so it relies
            // on the view set here.
            tab.setCustomView(view);
        }
    }

    /**
     * Reads the server for the device's country code and timezone offset, then the current user,
     * then the elders for elderUserId. Only when all three reads succeed does it schedule
     * getTenantMenuOrder. It runs from both onCreate and onResume, so each call schedules another
     * fetch.
     */
    private void getDbData() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        // get country info
        DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
        Logger.d(funcName + "country-code=" + countryInfo.getCountryCode());
        Logger.d(funcName + "timezone-offset=" + countryInfo.getTimezoneOffset());

        // get data for calling APIs
        String step = null;
        try {
            // The step label is updated before each read so the error log names the stage that
            // failed, for example "get user data".
            step = "get server data";
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            step = "get user data";
            user = DsmnDbDataAccess.getUser(this);
            Logger.d(funcName + "user-id=" + user.getUserId());
            Logger.d(funcName + "current-token-type=" +
                    user.getUserDetail().getCurrentUserTokenType());

            step = "get elder data";
            List<DsmnElder> list = DsmnDbDataAccess.getElder(this, elderUserId);
            // Only the first row is used; any further rows for the same id are ignored.
            elder = list.get(0);
            Logger.d(funcName + "elder-user-name=" + elder.getUserDetail().getName());
            Logger.d(funcName + "robot-serial-no.=" + elder.getRobotSerialNo());
            Logger.d(funcName + "line-width=" + elder.getMonitorLine().getWidth());
            Logger.d(funcName + "line-height=" + elder.getMonitorLine().getHeight());

            // The fetch runs on the main looper one second later, after the calling lifecycle
            // method has returned; getTenantMenuOrder checks elder again itself.
            int delayMs = 1000;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DsmnElderMainActivity.this.getTenantMenuOrder();
                }
            }, delayMs);

        } catch (DsmnException ce) {
            // Fields read before the failing step keep their new values, and the rest keep
            // whatever they held before (null on the first run).
            Logger.e(funcName + "get data from database fail, step=" + step, ce);
            // Only a dialog is shown; onCreate closes the screen when no elder could be loaded.
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    /**
     * Adopts the new elder id only when an id is already set and differs. No reload happens here;
     * the onResume that follows calls getDbData with the updated id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onNewIntent");

        // get elder user ID
        String elderUserIdNew = intent.getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(funcName + "elder-user-id=" + elderUserIdNew);
        // While elderUserId is still empty, the incoming id is ignored.
        if (elderUserId.length() > 0) {
            if (elderUserIdNew.equals(elderUserId) == false) {
                elderUserId = elderUserIdNew;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register event bus
        if (busRegistered == false) {
            // Registration stays active while the activity is stopped, so events still arrive in
            // the background until onDestroy.
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregister event bus
        if (busRegistered == true) {
            // Unregistered before super.onDestroy so no event handler runs on a destroyed
            // activity.
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes this screen instead of navigating to a parent.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With the default thread mode, this handler runs on the posting thread; that is why
     * refreshNotification posts its view work to the main looper.
     */
    @Subscribe
    public void onEvent(EntityDataChanged data) {
        // Only changes to the notification entity whose elder_user_id key matches this screen's
        // elder trigger a refresh.
        if (data.getEntityName().equals("dsmn_elder_notification") == true) {
            // check if the data is for this elder
            EntityFieldInfo field = data.getEntityKeyFields().get("elder_user_id");
            if (field.getFieldValue().equals(elderUserId) == true) {
                // refresh notification, allow to play sound
                refreshNotification(true);
            }
        }
    }

    /**
     * MAIN thread mode lets the branches touch views directly. Each branch acts only when the push
     * names this screen's elder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        if (push instanceof PushElderMonitorLineCancelled) {
            PushElderMonitorLineCancelled data = (PushElderMonitorLineCancelled) push;
            if (data.getData().getElderUserId().equals(elderUserId) == true) {
                // The cancel branch clears the line and redraws right away, then
                // processElderMonitorLineCancel repeats the same two steps inside its own try
                // block.
                clearElderMonitorLineData();
                displayElderMonitorLineClearImage();
                processElderMonitorLineCancel((PushElderMonitorLineCancelled) push);
            }
        } else if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset data = (PushRobotFactoryReset) push;
            if (data.getData().getElderUserId().equals(elderUserId) == true) {
                // After a factory reset the robot's data no longer applies, so the screen closes.
                finish();
            }
        } else if (push instanceof PushElderProfileChanged) {
            PushElderProfileChanged data = (PushElderProfileChanged) push;
            if (data.getData().getElderUserId().equals(elderUserId) == true) {
                // The image-changed flag is passed through, but refreshElderProfile redraws the
                // title and photo either way.
                refreshElderProfile(elderUserId, data.getData().isProfileImageChanged());
            }
        } else if (push instanceof PushElderMonitorUserDeleted) {
            PushElderMonitorUserDeleted data = (PushElderMonitorUserDeleted) push;
            // Closes only when the deleted monitor is the user logged in on this device.
            if (data.getData().getElderUserId().equals(elderUserId) == true &&
                    data.getData().getMonitorUserId().equals(user.getUserId()) == true) {
                finish();
            }
        } else if (push instanceof PushElderMonitorLineSet) {
            PushElderMonitorLineSet data = (PushElderMonitorLineSet) push;
            if (data.getData().getElderUserId().equals(elderUserId) == true) {
                Logger.d(CLASSNAME, "onEvent_elderMonitorLineSet",
                        "process elder monitor line set.");
                processElderMonitorLineSet((PushElderMonitorLineSet) push);
            }
        } else if (push instanceof PushUserStopMonitorElder) {
            PushUserStopMonitorElder data = (PushUserStopMonitorElder) push;
            // Closes only when the stopping user's role is exactly "owner"; the constant-first
            // equals also handles a null role.
            if (data.getData().getElderUserId().equals(elderUserId) == true &&
                    "owner".equals(data.getData().getRole())) {
                finish();
            }
        }
    }

    /**
     * Copies the eleven line values from the push into the in-memory monitor line and turns the
     * icon green. Nothing is written to the database here. If a getter throws partway through, the
     * earlier fields stay changed, the icon is not updated and the error is logged.
     */
    private void processElderMonitorLineSet(PushElderMonitorLineSet push) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME,
                "processElderMonitorLineSet");

        try {
            elder.getMonitorLine().setSetupUserId(push.getData().getLine().getSetupUserId());
            elder.getMonitorLine().setSetupDt(push.getData().getLine().getSetupDt());
            elder.getMonitorLine().setWidth(push.getData().getLine().getWidth());
            elder.getMonitorLine().setHeight(push.getData().getLine().getHeight());
            elder.getMonitorLine().setPanelWidth(push.getData().getLine().getPanelWidth());
            elder.getMonitorLine().setPanelHeight(push.getData().getLine().getPanelHeight());
            elder.getMonitorLine().setPanelTop(push.getData().getLine().getPanelTop());
            elder.getMonitorLine().setX1(push.getData().getLine().getX1());
            elder.getMonitorLine().setY1(push.getData().getLine().getY1());
            elder.getMonitorLine().setX2(push.getData().getLine().getX2());
            elder.getMonitorLine().setY2(push.getData().getLine().getY2());

            displayElderMonitorLineSetImage();
        } catch (Exception e) {
            Logger.e(funcName + "process elder monitor line set fail.", e);
        }
    }

    /**
     * Clears the in-memory line and shows the white icon, logging any exception instead of letting
     * it reach the event bus.
     */
    private void processElderMonitorLineCancel(PushElderMonitorLineCancelled push) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME,
                "processElderMonitorLineCancel");

        try {
            clearElderMonitorLineData();
            displayElderMonitorLineClearImage();
        } catch (Exception e) {
            Logger.e(funcName + "process elder monitor line cancel fail.", e);
        }
    }

    /**
     * Zeroing width and height is what marks "no line" in onCreate's positive-size check; the
     * strings are reset to empty.
     */
    private void clearElderMonitorLineData() {
        elder.getMonitorLine().setSetupUserId("");
        elder.getMonitorLine().setSetupDt("");
        elder.getMonitorLine().setWidth(0);
        elder.getMonitorLine().setHeight(0);
        elder.getMonitorLine().setPanelWidth(0);
        elder.getMonitorLine().setPanelHeight(0);
        elder.getMonitorLine().setPanelTop(0);
        elder.getMonitorLine().setX1(0);
        elder.getMonitorLine().setY1(0);
        elder.getMonitorLine().setX2(0);
        elder.getMonitorLine().setY2(0);
    }

    /**
     * Shows the white icon. The change is posted to the main looper, and nothing happens when the
     * action bar is missing. API 21 and later use getDrawable; older versions set the resource id.
     */
    private void displayElderMonitorLineClearImage() {
        // use handler to avoid issue:
        // Only the original thread that created a view hierarchy can touch its views
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // display image
            ImageView actionbarWatchStatusImage = findViewById(R.id.toolbar_watch_mode_imageview);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT>=21) {
                        actionbarWatchStatusImage.setImageDrawable(getDrawable(R.drawable.ic_watch_mode_white));
                    } else {
                        actionbarWatchStatusImage.setImageResource(R.drawable.ic_watch_mode_white);
                    }
                }
            });
        }
    }

    /**
     * Same path as displayElderMonitorLineClearImage but with the green icon, used when a line
     * with positive size is set.
     */
    private void displayElderMonitorLineSetImage() {
        // use handler to avoid issue:
        // Only the original thread that created a view hierarchy can touch its views
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // display image
            ImageView actionbarWatchStatusImage = findViewById(R.id.toolbar_watch_mode_imageview);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT>=21) {
                        actionbarWatchStatusImage.setImageDrawable(getDrawable(R.drawable.ic_watch_mode_green));
                    } else {
                        actionbarWatchStatusImage.setImageResource(R.drawable.ic_watch_mode_green);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate too, so on first launch the database is read twice and two
        // tenant-menu fetches are scheduled.
        super.onResume();

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onResume");

        // get elder user ID
        Logger.d(funcName + "elder-user-id=" + elderUserId);

        // Reloads the fields so edits made on other screens, such as the profile screen, show when
        // returning.
        getDbData();

        // refresh toolbar
        ActionBar actionBar = getSupportActionBar();
        // Redraws the title and photo with the same fallback rules as onCreate, using the white
        // person icon.
        if (actionBar != null) {
            // display title
            actionBar.setTitle(elder.getUserDetail().getName());

            // display profile image
            ImageView profileImageView = findViewById(R.id.toolbar_profile_imageview);
            if (elder != null) {
                if (elder.getUserDetail().getProfileImagePath().length() > 0) {
                    String imagePath = DsmnUtility.getLocalElderDirPath(this, elder.getElderUserId()) + File.separator
                            + DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() == true) {
                        Picasso.get().load(imageFile).resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImageView);
                    } else {
                        profileImageView.setImageResource(R.drawable.ic_baseline_person_white_24);
                    }
                } else {
                    profileImageView.setImageResource(R.drawable.ic_baseline_person_white_24);
                }
            }
        }

        // Passes false; in this code the flag is only written to the log.
        refreshNotification(false);

    }

    /**
     * Counts unread notifications on the calling thread, then posts the badge and list update to
     * the main looper. Both branches do the same work: update tab 0's badge and ask the timeline
     * fragment to reload its list. The selected tab only changes which message is logged.
     */
    private void refreshNotification(final boolean allowPlaySound) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "refreshNotification");

        Logger.d(funcName + "allow-to-play-sound=" + allowPlaySound);

        // get total unread notification of elder
        int totalUnreadNoti = 0;
        try {
            totalUnreadNoti = DsmnDbDataAccess.getTotalUnreadNotification(this,
                    elder.getElderUserId());
        } catch (DsmnException ce) {
            // log & ignore exception
            Logger.e(funcName + "get total unread notification from database fail.",
                    ce);
        }
        final int badgeNumber = totalUnreadNoti;

        Logger.d(funcName + "total elder unread notification=" + Integer.toString(badgeNumber));

        // refresh notification
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // need to get latest TabLayout
                TabLayout tabLayout = findViewById(R.id.elder_tabs);

                int currentNotificationTabPosition = 0;
                if (tabLayout.getSelectedTabPosition() != currentNotificationTabPosition) {
                    Logger.d(funcName + "add badge number to home image, current=" + Integer.toString(badgeNumber));

                    // set badge number to timeline tab
                    View view = tabLayout.getTabAt(0).getCustomView();
                    if (view != null) {
                        if (badgeNumber > 0) {
                            ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText(Integer.toString(badgeNumber));
                            view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText("");
                            view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.GONE);
                        }
                    }

                    // refresh list
                    DsmnElderTabMenusPagerAdapter dsmnElderTabMenusPagerAdapter = (DsmnElderTabMenusPagerAdapter) mViewPager.getAdapter();
                    // The adapter's page 0 is cast to the timeline fragment; the null check skips
                    // the list refresh when no fragment is returned.
                    DsmnElderTabMenuTimelineFragment dsmnElderTabMenuTimelineFragment = (DsmnElderTabMenuTimelineFragment) dsmnElderTabMenusPagerAdapter.getItem(0);
                    if (dsmnElderTabMenuTimelineFragment != null) {
                        dsmnElderTabMenuTimelineFragment.refreshNotificationList(elderUserId);
                    }
                }
                else {
                    Logger.d(funcName + "refresh data on current tab.");

                    // set badge number to timeline tab
                    View view = tabLayout.getTabAt(0).getCustomView();
                    if (view != null) {
                        if (badgeNumber > 0) {
                            ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText(Integer.toString(badgeNumber));
                            view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView)view.findViewById(R.id.custom_tab_badge_textview)).setText("");
                            view.findViewById(R.id.custom_tab_badge_textview).setVisibility(View.GONE);
                        }
                    }

                    // refresh list
                    DsmnElderTabMenusPagerAdapter dsmnElderTabMenusPagerAdapter = (DsmnElderTabMenusPagerAdapter) mViewPager.getAdapter();
                    DsmnElderTabMenuTimelineFragment dsmnElderTabMenuTimelineFragment = (DsmnElderTabMenuTimelineFragment) dsmnElderTabMenusPagerAdapter.getItem(0);
                    if (dsmnElderTabMenuTimelineFragment != null) {
                        dsmnElderTabMenuTimelineFragment.refreshNotificationList(elderUserId);
                    }
                }
            }
        });
    }

    /**
     * Only logs and closes this activity, which returns to whatever screen lies below it in the
     * stack.
     */
    private void displayMain() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayMainScreen");
        Logger.d(funcName + "display main screen.");
        // remove this activity from stack
        finish();
    }

    /**
     * Package-private so the photo's click listener can call it; it passes the elder id under the
     * same key string that this class reads.
     */
    void displayElderProfile() {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayElderProfile");

        Logger.d(funcName + "display elder profile.");

        // display elder profile
        Intent i = new Intent(this, DsmnElderProfileActivity.class);
        // pass elder user ID
        i.putExtra("elder_user_id", elder.getElderUserId());

        startActivity(i);
    }

    /**
     * Reloads the elder row and copies its user details into the existing elder object, then
     * redraws the toolbar title and profile image. Database errors are logged
     * and the toolbar is left unchanged.
     */
    private void refreshElderProfile(String elderUserId, boolean isProfileImageChanged) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "refreshElderProfile");

        Logger.d(funcName + "elder-user-id=" + elderUserId + ", profile-image-changed=" +
                isProfileImageChanged);

        // get full elder data from database
        try {
            // Only the first row is used, as in getDbData; its user details are copied into the
            // existing elder object.
            List<DsmnElder> list = DsmnDbDataAccess.getElder(this, elderUserId);
            DsmnElder tmpElder = list.get(0);

            // copy data here (don't change elder object reference)
            elder.getUserDetail().copyValues(tmpElder.getUserDetail());

            // refresh toolbar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // display title
                actionBar.setTitle(elder.getUserDetail().getName());

                // display image
                ImageView image = findViewById(R.id.toolbar_profile_imageview);
                // Unlike onCreate and onResume, the fallback here loads the gray no-profile
                // drawable through Picasso with the same resize and circle crop.
                if (elder.getUserDetail().getProfileImagePath().length() > 0) {
                    String imagePath = DsmnUtility.getLocalElderDirPath(this, elder.getElderUserId()) + File.separator
                            + DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() == true) {
                        Picasso.get().load(imageFile).resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth / 2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
                    } else {
                        // load default profile
                        Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(imageWidth, imageWidth).transform(new CircleTransformation(
                                imageWidth / 2, 0)).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(image);
                    }
                } else {
                    // load default profile
                    Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                            .resize(imageWidth, imageWidth).transform(new CircleTransformation(
                            imageWidth / 2, 0)).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(image);
                }
            }
        } catch (DsmnException ce) {
            // log & ignore if any error occur.
            Logger.e(funcName + "query elder data from database fail.", ce);
        }
    }

    /**
     * Asks the service for the tenant menu order of the elder's robot. On failure it only logs. On
     * success it stores the robot-to-tenant mapping, deletes all stored menus of that tenant and
     * reinserts each returned menu with its position.
     */
    private void getTenantMenuOrder() {

        // An empty robot serial also stops the request, although the log message mentions only a
        // null elder.
        if (elder == null || elder.getRobotSerialNo().isEmpty()) {
            Logger.e(CLASSNAME, "getTenantMenuOrder", "elder is null.");
            return;
        }

        // The request carries the user's current external id, token type and the server's service
        // address, all loaded by getDbData.
        DsmnServiceRequest req = new DsmnServiceRequest(this,
                DsmnServiceHelper.SVR_REQ_CODE_MENUORDER_GET_TENANT_MENU_BY_ROBOT,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());

        DsmnMenuOrderApi.getTenantMenuOrderByRobot(req,
                (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serviceError) ->
                        Logger.logServiceCallFaile(CLASSNAME, "getTenantMenuOrder", errorCode, errorDesc, httpStatusCode,
                                serviceError),
                (requestCode, response) -> {
                    try {

                        DsmnDbModelDsmnRobotTenant.addOrUpdateRobotTenantCode(DsmnElderMainActivity.this, response.getRobotSerialNo(), response.getTenantCode());
                        // Deleting first means menus no longer returned by the service disappear.
                        // If an insert fails partway, the tenant keeps only the menus written so
                        // far and the error is logged.
                        DsmnDbModelDsmnTenantMenuOrder.deleteAllTenantMenus(DsmnElderMainActivity.this, response.getTenantCode());
                        int index = 0;
                        for (DsmnMenuOrderTenantMenu item : response.getMenuOrder()) {
                            // Incremented before use, so positions are 1-based; three returned
                            // menus get indexes 1, 2 and 3 in response order.
                            index++;
                            item.setMenuIndex(index);
                            DsmnDbModelDsmnTenantMenuOrder.addOrUpdateTenantMenu(DsmnElderMainActivity.this, response.getTenantCode(), item);
                        }

                    } catch (DsmnException e) {
                        Logger.e(CLASSNAME, "getTenantMenuOrder", "add tenant menu to database fail.", e);
                    }
                }, elder.getRobotSerialNo());

    }

}
