/*
 * Shows one elder's general reminders and keeps the list, the local database and the reminder
 * service in step. getDbData loads server, user, elder and ownership, then fills reminderList from
 * the database, falling back to a service fetch whose results onGetAllReminders stores back.
 * Changes go out through the detail activity (reloaded in onActivityResult), the enable switch
 * (updateReminderEnable) and long-press delete (finished in onReminderDeleted), while EventBus
 * pushes from other users patch the list in place. reminderList and dataSavingState are the
 * objects the adapter renders from, so they are mutated in place and each change is followed by
 * notifyDataSetChanged.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DataSavingState;
import com.gartenex.dinsowmini.adapter.DsmnGeneralReminderListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnGeneralReminderListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderDeletedData;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersReminderServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderReminderFileDownloadedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderEnabledUpdatedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnReminderGetAllRemindersCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderGeneralReminder;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the adapter's row listener and as the callback for the get-all and delete service calls,
 * so those outcomes arrive in the interface methods further down; the enable update passes its own
 * inline callbacks instead.
 */
public class DsmnElderGeneralReminderActivity extends AppCompatActivity implements
        DsmnGeneralReminderListAdapterListener,
        DsmnServiceApiErrorCallback,
        DsmnReminderGetAllRemindersCallback,
        DsmnReminderEnabledUpdatedCallback,
        DsmnReminderDeletedCallback
{
    /**
     * Passed to DsmnUtility.createFunctionName and Logger so that every log line from here carries
     * the activity's name as its prefix.
     */
    private static final String CLASSNAME = "DsmnElderGeneralReminderActivity";

    /**
     * Extra key read in onCreate and put again on every intent to the detail activity, so both
     * screens read the elder id under the same key.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Request codes for startActivityForResult; onActivityResult tells an add from an edit by
     * them, although both end in the same single-reminder reload.
     */
    private static final int REQ_CODE_ADD_REMINDER = 21001;
    private static final int REQ_CODE_UPDATE_REMINDER = 21002;

    /**
     * server and user are filled by getDbData and read each time a DsmnServiceRequest is built
     * (service server, external user id, token type), so no service call can run before getDbData
     * has succeeded.
     */
    private DsmnServer server;
    private DsmnUser user;
    /**
     * Elder id from the launching intent; incoming pushes are compared against it so events for
     * other elders are ignored.
     */
    private String elderUserId;
    private DsmnElder elder;

    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;

    private ListView listView;
    private DsmnGeneralReminderListAdapter listAdapter;
    /**
     * The very list instance handed to the adapter in onCreate; reassigning the field would leave
     * the adapter rendering the old list, so it is only cleared, added to, removed from and
     * sorted.
     */
    private List<DsmnGeneralReminder> reminderList = new ArrayList<>();

    /**
     * Parses and formats timestamps in the fixed UTC pattern set in onCreate; used to log the
     * current time and, in onGetAllReminders, to parse each reminder's time.
     */
    private SimpleDateFormat utcDateTimeFormatter;

    private Bundle bundle;
    /**
     * Gates the add button and the long-press delete; false until getDbData has asked the
     * database, so those stay unavailable while loading.
     */
    private boolean isOwnerOfElder = false;
    /**
     * Tracks whether this instance is subscribed to EventBus so onStart registers once and
     * onDestroy unregisters only what was registered.
     */
    private boolean busRegistered = false;
    /**
     * Set for 2000 ms after a failed enable update; while true, onGeneralReminderSwitchChecked
     * returns at once, so the adapter re-binding the switches does not send another update.
     */
    private boolean isRefreshDataBySystem = false;
    /**
     * Stays null unless onCreate gets an action bar and finds the button in the toolbar;
     * displayLoading touches it on every state change.
     */
    private ImageView actionBarAddImage = null;
    /**
     * Shared with the adapter; set true when an enable update is sent and back to false on each
     * outcome of updateReminderEnable.
     */
    private DataSavingState dataSavingState = new DataSavingState();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_elder_general_reminder);

        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The add button opens the detail screen in mode 1 with an empty reminder id; its
            // result comes back under REQ_CODE_ADD_REMINDER.
            actionBarAddImage = toolbar.findViewById(R.id.toolbar_add_image);
            actionBarAddImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(DsmnElderGeneralReminderActivity.this, DsmnElderGeneralReminderDetailActivity.class);
                    intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
                    intent.putExtra("mode", 1);
                    intent.putExtra("reminder_id", "");

                    startActivityForResult(intent, REQ_CODE_ADD_REMINDER);
                }
            });
        }

        // Created before any database query, since getReminderFromDb and the push handlers format
        // the current time with it.
        utcDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // getExtras can return null for an intent without extras; this screen expects to be
        // launched with the elder id extra under BUNDLE_KEY_ELDER_USER_ID.
        bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);

        Logger.d(FUNC_NAME + "elder-user-id=" + elderUserId);

        listView = findViewById(R.id.general_reminder_listview);
        loadingPanel = findViewById(R.id.view_loading_panel);
        noDataPanel = findViewById(R.id.view_no_data_panel);

        // Only the log output depends on this result; loading continues either way.
        boolean result = DsmnUtility.checkDirectoryExist(DsmnUtility.getLocalElderReminderDirPath(this, elderUserId));
        if (result)
            Logger.d(FUNC_NAME + "check elder reminder directory exist fail.");

        // The adapter gets the shared list, this activity as row listener and the shared saving
        // state before any data exists, so later notifyDataSetChanged calls reach a bound adapter.
        listAdapter = new DsmnGeneralReminderListAdapter(this, reminderList, this, dataSavingState);
        listView.setAdapter(listAdapter);

        // The loading panel goes up first; getDbData then reads the database on this thread and
        // ends loading through displayData, displayLoading or the asynchronous service fallback.
        displayLoading(true, false);
        getDbData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like the back key.
        if (id == android.R.id.home)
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

        // onStart runs each time the screen becomes visible and EventBus rejects a second
        // registration of the same subscriber, so the flag turns later calls into no-ops. The
        // subscription lasts until onDestroy, so pushes are still handled while the screen is
        // stopped.
        if (!busRegistered)
        {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops pushes from reaching a destroyed activity and
        // its views.
        if (busRegistered)
        {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Orders reminders ascending by their reminder time text using String.compareTo. In the
     * fixed-width UTC pattern that onGetAllReminders parses, fields run from year down to
     * millisecond, so text order matches time order. Both branches sort the same way; List.sort
     * exists only from API 24 (N), hence the Collections.sort branch for older devices.
     */
    private void sortReminderList()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            reminderList.sort(new Comparator<DsmnGeneralReminder>()
            {
                @Override
                public int compare(DsmnGeneralReminder lh, DsmnGeneralReminder rh)
                {
                    return lh.getReminderTime().compareTo(rh.getReminderTime());
                }
            });
        }
        else
        {
            Collections.sort(reminderList, new Comparator<DsmnGeneralReminder>()
            {
                @Override
                public int compare(DsmnGeneralReminder lh, DsmnGeneralReminder rh)
                {
                    return lh.getReminderTime().compareTo(rh.getReminderTime());
                }
            });
        }
    }

    /**
     * Receives every Push posted on the default EventBus; only general reminder pushes and factory
     * resets for this elder are acted on, everything else is ignored.
     */
    @Subscribe
    public void onEvent(Push event)
    {
        if (event instanceof PushElderGeneralReminder)
        {
            final PushElderGeneralReminder push = (PushElderGeneralReminder)event;

            // Pushes sent by the current user are skipped, since that user's own changes were
            // already applied here through the service callbacks and onActivityResult.
            if (push.getData().getElderUserId().equals(elderUserId))
            {
                if (!push.getSender().getUserId().equals(user.getUserId()))
                {
                    // Command 12015 goes to the created handler, 12016 to the updated handler, and
                    // any other command on a general reminder push to the deleted handler.
                    if (push.getCmd() == 12015)
                        processElderGeneralReminderCreatedPush(push);
                    else if (push.getCmd() == 12016)
                        processElderGeneralReminderUpdatedPush(push);
                    else
                        processElderGeneralReminderDeletedPush(push);
                }
            }
        }
        else if (event instanceof PushRobotFactoryReset)
        {
            PushRobotFactoryReset push = (PushRobotFactoryReset)event;

            // A PushRobotFactoryReset for this elder closes the screen instead of updating the
            // list.
            if (push.getData().getElderUserId().equals(elderUserId))
            {
                finish();
            }
        }
    }

    /**
     * Merges a reminder created by another user into the list, reading its stored copy from the
     * database by the pushed reminder id.
     */
    private void processElderGeneralReminderCreatedPush(PushElderGeneralReminder push)
    {
        if (!push.getSender().getUserId().equals(user.getUserId()))
        {
            final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "processElderGeneralReminderCreatedPush");

            Logger.d(FUNC_NAME + "reminder-id=" + push.getData().getReminderId());

            // With rows already shown, only the new reminder is read and merged. With an empty
            // list a full service fetch runs instead; its onGetAllReminders appends to the empty
            // list and leaves the no-data state through displayData.
            if (reminderList.size() > 0)
            {
                try
                {
                    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    Logger.d(FUNC_NAME + "current-utc-dt=" + utcDateTimeFormatter.format(cal.getTime()));

                    Date currDateTime = cal.getTime();
                    // The query is filtered by elder id, reminder id and the current UTC time, and
                    // only its first row is used; a DsmnException is logged and leaves the list
                    // unchanged.
                    List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(this,
                            push.getData().getElderUserId(), push.getData().getReminderId(), currDateTime);

                    final DsmnGeneralReminder addedReminder = reminders.get(0);

                    // EventBus calls subscribers on the posting thread by default. Posting to the
                    // main looper keeps the list change and the adapter refresh on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            reminderList.add(addedReminder);
                            sortReminderList();
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
                catch (DsmnException e)
                {
                    Logger.e(FUNC_NAME + "query added general reminder from database fail.", e);
                }
            }
            else
            {
                displayLoading(true, false);
                getReminderFromService();
            }
        }
    }

    /**
     * Refreshes a reminder edited by another user by copying every field from its fresh database
     * row onto the object already in the list, so the adapter keeps the same instance. The
     * database read and the copying run on the calling thread; only the sort and refresh are
     * posted to the main thread.
     */
    private void processElderGeneralReminderUpdatedPush(PushElderGeneralReminder push)
    {
        if (!push.getSender().getUserId().equals(user.getUserId()))
        {
            final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "processElderGeneralReminderUpdatedPush");

            try
            {
                Logger.d(FUNC_NAME + "reminder-id=" + push.getData().getReminderId());

                final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Logger.d(FUNC_NAME + "current-utc-dt=" + utcDateTimeFormatter.format(cal.getTime()));

                Date currDateTime = cal.getTime();
                List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(this,
                        push.getData().getElderUserId(), push.getData().getReminderId(), currDateTime);

                // If no row has the pushed id, nothing is copied, but the sort and refresh below
                // still run.
                for (DsmnGeneralReminder reminder : reminderList)
                {
                    if (reminder.getReminderId().equals(push.getData().getReminderId()))
                    {
                        reminder.setReminderText(reminders.get(0).getReminderText());
                        reminder.setReminderTime(reminders.get(0).getReminderTime());
                        reminder.setReminderDt(reminders.get(0).getReminderDt());

                        // The seven repeat flags are copied one by one into the existing repeat
                        // object instead of replacing it.
                        reminder.getRepeat().setSun(reminders.get(0).getRepeat().getSun());
                        reminder.getRepeat().setMon(reminders.get(0).getRepeat().getMon());
                        reminder.getRepeat().setTue(reminders.get(0).getRepeat().getTue());
                        reminder.getRepeat().setWed(reminders.get(0).getRepeat().getWed());
                        reminder.getRepeat().setThu(reminders.get(0).getRepeat().getThu());
                        reminder.getRepeat().setFri(reminders.get(0).getRepeat().getFri());
                        reminder.getRepeat().setSat(reminders.get(0).getRepeat().getSat());

                        reminder.setSound(reminders.get(0).getSound());
                        reminder.setSnooze(reminders.get(0).getSnooze());
                        reminder.setIsEnabled(reminders.get(0).getIsEnabled());

                        reminder.setAlertMediaType(reminders.get(0).getAlertMediaType());
                        reminder.setAlertMediaFilename(reminders.get(0).getAlertMediaFilename());
                        reminder.setAlertMediaThumbnailFilename(reminders.get(0).getAlertMediaThumbnailFilename());
                        reminder.setAlertMediaFileSize(reminders.get(0).getAlertMediaFileSize());
                        reminder.setAlertMediaFileType(reminders.get(0).getAlertMediaFileType());

                        reminder.setUploadedCategoryId(reminders.get(0).getUploadedCategoryId());
                        reminder.setUploadedFileId(reminders.get(0).getUploadedFileId());
                        reminder.setUploadedFileFullsizeFilename(reminders.get(0).getUploadedFileFullsizeFilename());
                        reminder.setUploadedFileThumbnailFilename(reminders.get(0).getUploadedFileThumbnailFilename());
                        reminder.setUploadedFileDesc(reminders.get(0).getUploadedFileDesc());
                        reminder.setUploadedFileUploadedDt(reminders.get(0).getUploadedFileUploadedDt());
                        reminder.setUploadedFileType(reminders.get(0).getUploadedFileType());
                        reminder.setUploadedFileSize(reminders.get(0).getUploadedFileSize());

                        reminder.setAlertMediaFileDuration(reminders.get(0).getAlertMediaFileDuration());
                        reminder.setIsImportance(reminders.get(0).getIsImportance());

                        break;
                    }
                }

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sortReminderList();
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
            catch (DsmnException e)
            {
                Logger.e(FUNC_NAME + "query updated general reminder from database fail.", e);
            }
        }
    }

    /**
     * Removes a reminder deleted by another user; the whole search and removal run inside the
     * posted runnable on the main thread, where the adapter also reads the list.
     */
    private void processElderGeneralReminderDeletedPush(PushElderGeneralReminder push)
    {
        if (!push.getSender().getUserId().equals(user.getUserId()))
        {
            final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "processElderGeneralReminderDeletedPush");

            try
            {
                Logger.d(FUNC_NAME + "reminder-id=" + push.getData().getReminderId());

                final String reminderId = push.getData().getReminderId();
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean isExist = false;
                        for (DsmnGeneralReminder reminder : reminderList)
                        {
                            if (reminder.getReminderId().equals(reminderId))
                            {
                                isExist = true;
                                // Removing during a for-each loop works only because the loop
                                // breaks straight after; iterating on after the remove would throw
                                // ConcurrentModificationException.
                                reminderList.remove(reminder);

                                break;
                            }
                        }

                        // An unknown id leaves the screen untouched; removing the last reminder
                        // switches to the no-data panel, which for owners also keeps the add
                        // button.
                        if (isExist)
                        {
                            listAdapter.notifyDataSetChanged();
                            if (reminderList.size() == 0)
                                displayLoading(false, true);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Logger.e(FUNC_NAME + "removed general reminder fail.", e);
            }
        }
    }

    /**
     * Switches between three screen states: loading, no data, and the list. All view work is
     * posted to the main looper, so any thread may call it. The loading image's drawable must be
     * an AnimationDrawable for the casts to hold. Example: displayLoading(false, true) stops the
     * animation, hides the loading panel and list, shows the no-data panel, and shows the add
     * button only for owners.
     */
    private void displayLoading(final boolean isLoading, final boolean isNoData)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                ImageView loadingImage = loadingPanel.findViewById(R.id.view_loading_image);

                if (isLoading)
                {
                    listView.setVisibility(View.GONE);
                    noDataPanel.setVisibility(View.GONE);
                    // The add button is hidden while loading and comes back afterwards only when
                    // isOwnerOfElder is true.
                    actionBarAddImage.setVisibility(View.GONE);

                    AnimationDrawable anim = (AnimationDrawable)loadingImage.getDrawable();
                    anim.start();

                    loadingPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    AnimationDrawable anim = (AnimationDrawable)loadingImage.getDrawable();
                    anim.stop();

                    loadingPanel.setVisibility(View.GONE);

                    if (isNoData)
                    {
                        listView.setVisibility(View.GONE);
                        noDataPanel.setVisibility(View.VISIBLE);
                        if (isOwnerOfElder)
                            actionBarAddImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noDataPanel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // Refreshing here redraws the rows at the moment the list becomes visible,
                        // after any changes queued before this runnable ran.
                        listAdapter.notifyDataSetChanged();

                        if (isOwnerOfElder)
                            actionBarAddImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Loads everything the screen depends on: the server selected by country code and timezone
     * offset, the signed-in user, the first elder row for the id and the ownership flag, which
     * reaches the adapter before any row is shown. A DsmnException from any step ends loading with
     * an empty list and an error dialog, and no reminders are requested.
     */
    private void getDbData()
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        try
        {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);
            elder = elders.get(0);
            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elderUserId, user.getUserId());
            listAdapter.setOwnerOfElder(isOwnerOfElder);

            Logger.d(FUNC_NAME + "is-elder-owner=" + isOwnerOfElder);

            getReminderFromDb("");
        }
        catch (DsmnException e)
        {
            displayLoading(false, false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    /**
     * Ends loading in the list state; the adapter refresh happens inside displayLoading's posted
     * runnable.
     */
    private void displayData()
    {
        displayLoading(false, false);
    }

    /**
     * An empty reminderId reloads every stored reminder of the elder; any other id merges that one
     * reminder into the list. Both pass the current UTC time to the query. Error code DSMNI0005
     * from the database falls back to a service fetch; every other error ends loading and shows a
     * dialog.
     */
    private void getReminderFromDb(String reminderId)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "getReminderFromDb");

        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Logger.d(FUNC_NAME + "current-utc-dt=" + utcDateTimeFormatter.format(cal.getTime()));

        Date currDateTime = cal.getTime();

        if (reminderId.length() == 0)
        {
            try
            {
                // Clearing before the query means the DSMNI0005 fallback, whose onGetAllReminders
                // appends, starts from an empty list rather than duplicating rows.
                reminderList.clear();
                listAdapter.notifyDataSetChanged();

                List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(this, elder.getElderUserId(), "", currDateTime);
                for (DsmnGeneralReminder reminder : reminders)
                {
                    reminderList.add(reminder);
                }

                listAdapter.notifyDataSetChanged();

                displayData();
            }
            catch (DsmnException e)
            {
                if (e.getErrorCode().equals("DSMNI0005"))
                {
                    getReminderFromService();
                }
                else
                {
                    displayLoading(false, false);
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                }
            }
        }
        else
        {
            // Reached from onActivityResult after the detail screen saved a reminder; the returned
            // row either updates the matching entry in place or is appended.
            try
            {
                List<DsmnGeneralReminder> reminders = DsmnDbDataAccess.getElderReminder(this, elder.getElderUserId(), reminderId, currDateTime);
                boolean isNew = true;

                for (DsmnGeneralReminder reminder : reminderList)
                {
                    if (reminder.getReminderId().equals(reminders.get(0).getReminderId()))
                    {
                        isNew = false;

                        reminder.setReminderText(reminders.get(0).getReminderText());
                        reminder.setReminderTime(reminders.get(0).getReminderTime());
                        reminder.setReminderDt(reminders.get(0).getReminderDt());

                        reminder.getRepeat().setSun(reminders.get(0).getRepeat().getSun());
                        reminder.getRepeat().setMon(reminders.get(0).getRepeat().getMon());
                        reminder.getRepeat().setTue(reminders.get(0).getRepeat().getTue());
                        reminder.getRepeat().setWed(reminders.get(0).getRepeat().getWed());
                        reminder.getRepeat().setThu(reminders.get(0).getRepeat().getThu());
                        reminder.getRepeat().setFri(reminders.get(0).getRepeat().getFri());
                        reminder.getRepeat().setSat(reminders.get(0).getRepeat().getSat());

                        reminder.setSound(reminders.get(0).getSound());
                        reminder.setSnooze(reminders.get(0).getSnooze());
                        reminder.setIsEnabled(reminders.get(0).getIsEnabled());

                        reminder.setAlertMediaType(reminders.get(0).getAlertMediaType());
                        reminder.setAlertMediaFilename(reminders.get(0).getAlertMediaFilename());
                        reminder.setAlertMediaThumbnailFilename(reminders.get(0).getAlertMediaThumbnailFilename());
                        reminder.setAlertMediaFileSize(reminders.get(0).getAlertMediaFileSize());
                        reminder.setAlertMediaFileType(reminders.get(0).getAlertMediaFileType());
                        // Unlike the full field list in the updated-push handler, importance is
                        // not copied in this merge.
                        reminder.setAlertMediaFileDuration(reminders.get(0).getAlertMediaFileDuration());

                        reminder.setUploadedCategoryId(reminders.get(0).getUploadedCategoryId());
                        reminder.setUploadedFileId(reminders.get(0).getUploadedFileId());
                        reminder.setUploadedFileFullsizeFilename(reminders.get(0).getUploadedFileFullsizeFilename());
                        reminder.setUploadedFileThumbnailFilename(reminders.get(0).getUploadedFileThumbnailFilename());
                        reminder.setUploadedFileDesc(reminders.get(0).getUploadedFileDesc());
                        reminder.setUploadedFileUploadedDt(reminders.get(0).getUploadedFileUploadedDt());
                        reminder.setUploadedFileType(reminders.get(0).getUploadedFileType());
                        reminder.setUploadedFileSize(reminders.get(0).getUploadedFileSize());

                        break;
                    }
                }

                // A new reminder is appended before sorting, so it lands in time order among the
                // others; either way the list is re-sorted because the edit may have moved the
                // time.
                if (isNew)
                {
                    reminderList.add(reminders.get(0));
                    sortReminderList();
                    displayData();
                }
                else
                {
                    sortReminderList();
                    displayData();
                }
            }
            catch (DsmnException e)
            {
                if (e.getErrorCode().equals("DSMNI0005"))
                {
                    getReminderFromService();
                }
                else
                {
                    displayLoading(false, false);
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                }
            }
        }
    }

    /**
     * Asks the service for all of the elder's reminders. This activity is passed as both error and
     * result callback, so the outcome arrives in onCallServiceFail or onGetAllReminders. It relies
     * on user and server having been loaded by getDbData.
     */
    private void getReminderFromService()
    {
        DsmnServiceRequest request = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_GET_ALL_REMINDERS,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
        );

        DsmnEldersServiceDataAccess.getReminders(request, this, this, elderUserId);
    }

    /**
     * Called by the adapter when a row's switch changes. While isRefreshDataBySystem is set the
     * call is ignored, since it then comes from re-binding rows rather than from the user.
     */
    @Override
    public void onGeneralReminderSwitchChecked(int position, boolean isChecked, boolean isDateChanged, String reminderTime)
    {
        if (isRefreshDataBySystem)
            return;

        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onGeneralReminderSwitchChecked");

        Logger.d(FUNC_NAME + "position=" + position + ", checked=" + isChecked + ", date-changed=" + isDateChanged + ", new-reminder-dt=" + reminderTime);

        DsmnGeneralReminder reminder = reminderList.get(position);

        // The switch state becomes 1 or 0, and the reminder's stored time is sent; the
        // reminderTime parameter is only logged.
        updateReminderEnable(reminder.getReminderId(), (isChecked ? 1 : 0), reminder.getReminderTime());
    }

    /**
     * Sends the new enabled state to the service and, on success, writes it to the database and
     * then to the matching list entry. The inline callbacks keep dataSavingState in step: it goes
     * true here and back to false on service failure, on success and on a database error.
     */
    private void updateReminderEnable(String reminderId, int isEnabled, String reminderTime)
    {
        dataSavingState.setSaving(true);

        DsmnServiceRequest request = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_ENABLED_UPDATE,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
        );

        DsmnEldersServiceDataAccess.updateReminderEnable(request, new DsmnServiceApiErrorCallback()
        {
            @Override
            public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError error)
            {
                dataSavingState.setSaving(false);

                Logger.e(CLASSNAME, "updateReminderEnable", "error-code=" + errorCode);
                Logger.e(CLASSNAME, "updateReminderEnable", "error-desc=" + errorDesc);
                Logger.e(CLASSNAME, "updateReminderEnable", "error-source=" + errorSource);
                Logger.e(CLASSNAME, "updateReminderEnable", "error-trace=" + errorTrace);
                Logger.e(CLASSNAME, "updateReminderEnable", "http-status-code=" + httpStatusCode);
                Logger.e(CLASSNAME, "updateReminderEnable", "server-error=" + DsmnUtility.createServiceErrorLog(error));

                displayLoading(false, false);

                // On a failed enable update the list still holds the old isEnabled, so notifying
                // the adapter snaps each switch back to its stored state.
                if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_ENABLED_UPDATE)
                {
                    // refresh the switches without triggering another update for a while
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            isRefreshDataBySystem = true;
                            listAdapter.notifyDataSetChanged();
                        }
                    });

                    // The delayed runnable ends the suppression window 2000 ms later, after the
                    // re-bound switches have fired their change callbacks.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            isRefreshDataBySystem = false;
                        }
                    }, 2000);
                }

                DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderActivity.this, errorCode), error);
            }
        }, new DsmnReminderEnabledUpdatedCallback()
        {
            @Override
            public void onReminderEnabledUpdated(int requestCode, DsmnElderReminderUpdate data)
            {
                Logger.d(CLASSNAME, "updateReminderEnable", "reminder-id=" + data.getReminderId() + ", is-enabled=" + data.getIsEnabled() + ", reminder-time=" + data.getReminderTime());

                try
                {
                    // The database is written first; if it throws, the list entry is not changed
                    // and an error dialog is shown instead.
                    DsmnDbDataAccess.updateReminderEnable(DsmnElderGeneralReminderActivity.this, elderUserId, data.getReminderId(), data.getIsEnabled(), data.getReminderTime(), data.getReminderDt());

                    int foundIndex = -1;

                    // Only isEnabled and the reminder date from the response are applied to the
                    // list entry; the other fields stay as they were.
                    for (int i = 0, size = reminderList.size(); i < size; i++)
                    {
                        if (reminderList.get(i).getReminderId().equals(data.getReminderId()))
                        {
                            foundIndex = i;

                            reminderList.get(i).setIsEnabled(data.getIsEnabled());
                            reminderList.get(i).setReminderDt(data.getReminderDt());

                            break;
                        }
                    }

                    // foundIndex stays -1 when the reminder has left the list in the meantime; then no
                    // refresh is posted.
                    if (foundIndex != -1)
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    dataSavingState.setSaving(false);
                }
                catch (DsmnException e)
                {
                    dataSavingState.setSaving(false);
                    Logger.e("updateReminderEnable" + "update reminder enable fail.", e);
                    DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderActivity.this, e.getErrorCode()), null);
                }
            }
        }, elderUserId, reminderId, isEnabled, reminderTime);
    }

    /**
     * Opens the detail screen in mode 2 for the tapped row; position indexes reminderList
     * directly, so the adapter's row order must be the list's order.
     */
    @Override
    public void onGeneralReminderSelected(int position)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onGeneralReminderSelected");

        Logger.d(FUNC_NAME + "position=" + position);

        Intent intent = new Intent(this, DsmnElderGeneralReminderDetailActivity.class);

        intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        intent.putExtra("mode", 2);
        intent.putExtra("reminder_id", reminderList.get(position).getReminderId());

        startActivityForResult(intent, REQ_CODE_UPDATE_REMINDER);
    }

    /**
     * Long-press asks for confirmation before deleting; users who do not own the elder get no
     * dialog.
     */
    @Override
    public void onGeneralReminderLongClicked(int position)
    {
        if (isOwnerOfElder)
        {
            final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onGeneralReminderLongClicked");

            Logger.d(FUNC_NAME + "position=" + position);

            // The reminder is captured at press time, so the id deleted on confirm is the one
            // pressed even if the list changes while the dialog is open.
            final DsmnGeneralReminder reminder = reminderList.get(position);

            Logger.d(FUNC_NAME + "reminder-id=" + reminder.getReminderId());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = DsmnElderGeneralReminderActivity.this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.popup_ok_cancle, null);

            final AlertDialog dialog = builder.create();
            // The window is adjusted right after create so the soft keyboard stays hidden and the
            // dialog shows centred on a transparent background around the custom view.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // initialize title, message and buttons
            TextView titleTv = dialogView.findViewById(R.id.popup_ok_cancel_title_text);
            titleTv.setVisibility(View.GONE);
            TextView messageTv = dialogView.findViewById(R.id.popup_ok_cancel_messsage_text);
            messageTv.setText(getString(R.string.message_confirm_delete_reminder));

            TextView negativeTextView = dialogView.findViewById(R.id.popup_ok_cancel_negative_button);

            // The same colour is applied to both buttons.
            int textColor = Color.parseColor("#0000ff");
            negativeTextView.setTextColor(textColor);

            negativeTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            TextView positiveTextView = dialogView.findViewById(R.id.popup_ok_cancel_positive_button);

            // set font color
            positiveTextView.setTextColor(textColor);

            positiveTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the service request starts here; the row stays in the list until
                    // onReminderDeleted confirms and removes it.
                    dialog.dismiss();
                    deleteReminder(reminder.getReminderId());
                }
            });

            builder.setView(dialogView);
            dialog.show();
        }
    }

    /**
     * Requests deletion of one reminder; success arrives in onReminderDeleted, failure in
     * onCallServiceFail.
     */
    private void deleteReminder(String reminderId)
    {
        DsmnServiceRequest request = new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_DELETE,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
        );

        DsmnEldersServiceDataAccess.deleteReminder(request, this, this, elderUserId, reminderId);
    }

    /**
     * Both request codes reload the single reminder whose id the detail screen returned under
     * "reminder_id". Any other result code, such as RESULT_CANCELED, leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_ADD_REMINDER)
        {
            if (resultCode == RESULT_OK)
            {
                Bundle b = data.getExtras();
                getReminderFromDb(b.getString("reminder_id"));
            }
        }
        else if (requestCode == REQ_CODE_UPDATE_REMINDER)
        {
            if (resultCode == RESULT_OK)
            {
                Bundle b = data.getExtras();
                getReminderFromDb(b.getString("reminder_id"));
            }
        }
    }

    /**
     * Shared failure handler for the calls that pass this activity as error callback: it logs the
     * full error, then chooses between the no-data state and an error dialog.
     */
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError error)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail");

        String prefix = FUNC_NAME + "[request-code=" + requestCode + "] ";
        Logger.e(prefix + "error-code=" + errorCode);
        Logger.e(prefix + "error-desc=" + errorDesc);
        Logger.e(prefix + "error-source=" + errorSource);
        Logger.e(prefix + "error-trace=" + errorTrace);
        Logger.e(prefix + "http-status-code=" + httpStatusCode);
        Logger.e(prefix + "server-error=" + DsmnUtility.createServiceErrorLog(error));

        boolean isDataNotExist = false;

        // Only a get-all request answered with HTTP 404 and server code DSMN1003 counts as "no
        // reminders". Example: that case sets isDataNotExist and shows the no-data panel with no
        // dialog; a 404 with any other code, or a failed delete, ends loading and shows the
        // dialog.
        if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_GET_ALL_REMINDERS && httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND && error != null && error.getRetCode().equals("DSMN1003"))
            isDataNotExist = true;

        if (!isDataNotExist)
        {
            // Ending loading in the list state leaves whatever rows were already loaded visible
            // behind the dialog.
            displayLoading(false, false);

            if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_ENABLED_UPDATE)
            {
                // refresh the switches without triggering another update for a while
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isRefreshDataBySystem = true;
                        listAdapter.notifyDataSetChanged();
                    }
                });

                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isRefreshDataBySystem = false;
                    }
                }, 2000);
            }

            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), error);
        }
        else
            displayLoading(false, true);
    }

    /**
     * Takes the service's full reminder list, disables past one-time reminders, stores each
     * reminder in the database and appends it to reminderList. It appends without clearing,
     * relying on its callers to start from an empty list, as getReminderFromDb and the
     * created-push handler do.
     */
    @Override
    public void onGetAllReminders(int requestCode, DsmnElderReminders data)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onGetAllReminders");

        Logger.d(FUNC_NAME + "total reminder=" + data.getReminderList().size());

        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currDateTime = cal.getTime();

        for (DsmnGeneralReminder reminder : data.getReminderList())
        {
            try
            {
                // a past reminder without any repeat day gets disabled
                Date reminderDt = utcDateTimeFormatter.parse(reminder.getReminderTime());
                // Example: a reminder whose time lies an hour in the past with all seven repeat
                // flags 0 becomes isEnabled 0; the same reminder with the Monday flag 1 keeps its
                // state. A time that fails to parse is left unchanged.
                if (reminderDt.compareTo(currDateTime) < 0 &&
                    reminder.getRepeat().getSun() == 0 && reminder.getRepeat().getMon() == 0 &&
                    reminder.getRepeat().getTue() == 0 && reminder.getRepeat().getWed() == 0 &&
                    reminder.getRepeat().getThu() == 0 && reminder.getRepeat().getFri() == 0 &&
                    reminder.getRepeat().getSat() == 0)
                {
                    reminder.setIsEnabled(0);
                }
            }
            catch (ParseException e)
            {
            }

            try
            {
                // A reminder reaches the list only after it was stored, so the list never shows a
                // reminder missing from the database; one that fails is logged and skipped.
                DsmnDbDataAccess.addReminder(this, elderUserId, reminder);
                reminderList.add(reminder);
            }
            catch (DsmnException e)
            {
                Logger.e(FUNC_NAME + "add reminder to database fail.", e);
            }
        }

        // Sorting here keeps service order from deciding row order, matching the order used
        // everywhere else.
        sortReminderList();

        listAdapter.notifyDataSetChanged();

        displayData();
    }

    /**
     * Fetches reminder media one file at a time. Each pass picks the first reminder still in
     * NO_DATA, marks it GETTING_DATA and starts its download; every path of the download methods
     * marks it ALREADY_GOT_DATA and calls back in here. When no NO_DATA reminder remains, the list
     * is refreshed and shown. Reminders in GETTING_DATA are never picked again.
     */
    private void downloadAllReminderFiles()
    {
        String reminderId = "";
        String reminderFilename = "";
        String categoryId = "";
        String fileId = "";
        String thumbnailFilename = "";
        int alertMediaType = -1;

        for (DsmnGeneralReminder reminder : reminderList)
        {
            if (reminder.getDataGettingStatus().equals(DsmnConstant.DataStatus.NO_DATA))
            {
                // Alert media file type "4" is marked done without any download.
                if (reminder.getAlertMediaFileType().equals("4"))
                {
                    reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                    continue;
                }
                else
                {
                    // A non-zero alert media type means a reminder file fetched by reminder
                    // filename; type 0 with both a category and a file id means a content
                    // thumbnail; type 0 without them has nothing to fetch.
                    if (reminder.getAlertMediaType() != 0)
                    {
                        alertMediaType = reminder.getAlertMediaType();
                        reminderId = reminder.getReminderId();
                        reminderFilename = reminder.getAlertMediaFilename();
                        reminder.setDataGettingStatus(DsmnConstant.DataStatus.GETTING_DATA);

                        break;
                    }
                    else
                    {
                        if (reminder.getUploadedCategoryId().length() > 0 && reminder.getUploadedFileId().length() > 0)
                        {
                            alertMediaType = reminder.getAlertMediaType();
                            reminderId = reminder.getReminderId();
                            categoryId = reminder.getUploadedCategoryId();
                            fileId = reminder.getUploadedFileId();
                            thumbnailFilename = reminder.getUploadedFileThumbnailFilename();
                            reminder.setDataGettingStatus(DsmnConstant.DataStatus.GETTING_DATA);

                            break;
                        }
                        else
                            reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                    }
                }
            }
        }

        // An empty reminderId means the loop found nothing left to fetch; alertMediaType is read
        // only when a reminder was picked, so its initial -1 is never acted on.
        if (reminderId.length() > 0)
        {
            if (alertMediaType == 0)
                downloadContentThumbnailFile(reminderId, categoryId, fileId, thumbnailFilename);
            else
                downloadReminderFile(reminderId, reminderFilename);
        }
        else
        {
            listAdapter.notifyDataSetChanged();
            displayData();
        }
    }

    /**
     * Makes sure one uploaded-content thumbnail exists in the elder's reminder directory: it
     * reuses an existing file, then tries a local copy, and only then downloads. Every branch,
     * including failures, marks the reminder ALREADY_GOT_DATA and calls downloadAllReminderFiles
     * exactly once, so one failure never stalls the queue.
     */
    private void downloadContentThumbnailFile(final String reminderId, final String categoryId, final String fileId, final String thumbnailFilename)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "downloadContentThumbnailFile");
        Logger.d(FUNC_NAME + "thumbnail filename=" + thumbnailFilename);

        // The local name is built from the file id and the server thumbnail name, so the existence
        // check, the local copy and the download target all use the same name.
        final String filename = DsmnUtility.createUniqueThumbnailFilename(fileId, thumbnailFilename);

        String outputDirPath = DsmnUtility.getLocalElderReminderDirPath(this, elderUserId);

        // If the directory cannot be created, the reminder is marked done without its thumbnail
        // and the queue moves on.
        if (!DsmnUtility.createLocalDirectory(outputDirPath))
        {
            Logger.e(FUNC_NAME + "check elder reminder folder fail.");

            for (DsmnGeneralReminder reminder : reminderList)
            {
                if (reminder.getReminderId().equals(reminderId))
                {
                    reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                    break;
                }
            }

            downloadAllReminderFiles();
        }
        else
        {
            boolean needDownload = true;

            File f = new File(outputDirPath, filename);
            if (f.exists())
            {
                needDownload = false;

                Logger.d(FUNC_NAME + "thumbnail file exist.");

                for (DsmnGeneralReminder reminder : reminderList)
                {
                    if (reminder.getReminderId().equals(reminderId))
                    {
                        reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                        break;
                    }
                }
            }
            else
            {
                // try the local cache first; a successful copy makes the server download unnecessary
                boolean isCopyOk = DsmnUtility.copyElderReminderDownloadedContentImageFromLocal(this, elderUserId, filename);
                if (isCopyOk)
                {
                    needDownload = false;

                    for (DsmnGeneralReminder reminder : reminderList)
                    {
                        if (reminder.getReminderId().equals(reminderId))
                        {
                            reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                            break;
                        }
                    }
                }
            }

            // Both callbacks resolve the reminder by the captured reminderId and advance the queue
            // whether or not the download succeeded.
            if (needDownload)
            {
                final File outputFile = new File(outputDirPath, filename);

                DsmnServiceRequest request = new DsmnServiceRequest(
                        this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_DOWNLOAD_CONTENT_THUMBNAIL,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                );

                DsmnEldersServiceDataAccess.downloadContentThumbnailImage(request, new DsmnServiceApiErrorCallback()
                {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError error)
                    {
                        if (error != null)
                            Logger.e(FUNC_NAME + DsmnUtility.createServiceErrorLog(error));
                        else
                            Logger.e(FUNC_NAME + errorDesc);

                        for (DsmnGeneralReminder reminder : reminderList)
                        {
                            if (reminder.getReminderId().equals(reminderId))
                            {
                                reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                break;
                            }
                        }

                        downloadAllReminderFiles();
                    }
                }, new DsmnDownloadContentThumbnailImageCallback()
                {
                    @Override
                    public void onContentThumbnailImageDownloaded(int requestCode, String elderUserId, String fileId, String thumbnailFilePath)
                    {
                        Logger.d(FUNC_NAME + "download thumbnail file success, reminder-id=" + reminderId);

                        for (DsmnGeneralReminder reminder : reminderList)
                        {
                            if (reminder.getReminderId().equals(reminderId))
                            {
                                reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                break;
                            }
                        }

                        downloadAllReminderFiles();
                    }
                }, elderUserId, fileId, outputFile.getAbsolutePath());
            }
            else
                downloadAllReminderFiles();
        }
    }

    /**
     * Makes sure one reminder media file exists in the elder's reminder directory, downloading it
     * only when no file of that name is there yet. As with thumbnails, every branch marks the
     * reminder ALREADY_GOT_DATA and calls downloadAllReminderFiles exactly once.
     */
    private void downloadReminderFile(final String reminderId, String reminderFilename)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "downloadReminderFile");
        Logger.d(FUNC_NAME + "reminder file name=" + reminderFilename);

        // The local name is whatever getFileNameNoExt returns for the server filename; the
        // existence check and the download target both use it.
        final String outputFilename = DsmnUtility.getFileNameNoExt(reminderFilename);
        String outputDirPath = DsmnUtility.getLocalElderReminderDirPath(this, elderUserId);

        if (!DsmnUtility.createLocalDirectory(outputDirPath))
        {
            Logger.e(FUNC_NAME + "check elder reminder folder fail.");

            for (DsmnGeneralReminder reminder : reminderList)
            {
                if (reminder.getReminderId().equals(reminderId))
                {
                    reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                    break;
                }
            }

            downloadAllReminderFiles();
        }
        else
        {
            boolean needDownload = true;

            File f = new File(outputDirPath, outputFilename);
            if (f.exists())
            {
                needDownload = false;
                Logger.d(FUNC_NAME + "reminder file exist.");

                for (DsmnGeneralReminder reminder : reminderList)
                {
                    if (reminder.getReminderId().equals(reminderId))
                    {
                        reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                        break;
                    }
                }
            }

            if (needDownload)
            {
                DsmnServiceRequest request = new DsmnServiceRequest(
                        this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_REMINDER_DOWNLOAD_FILE,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                );

                // The failure callback resolves the reminder by the captured id, while the success
                // callback uses the id reported by the service.
                DsmnEldersReminderServiceV1d1.downloadFile(request, new DsmnServiceApiErrorCallback()
                {
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError error)
                    {
                        if (error != null)
                            Logger.e(FUNC_NAME + DsmnUtility.createServiceErrorLog(error));
                        else
                            Logger.e(FUNC_NAME + errorDesc);

                        for (DsmnGeneralReminder reminder : reminderList)
                        {
                            if (reminder.getReminderId().equals(reminderId))
                            {
                                reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                break;
                            }
                        }

                        downloadAllReminderFiles();
                    }
                }, new DsmnElderReminderFileDownloadedCallback()
                {
                    @Override
                    public void onReminderFileDownloaded(int requestCode, String elderUserId, String downloadedReminderId, String savedFilePath)
                    {
                        Logger.d(FUNC_NAME + "download reminder file success, reminder-id=" + downloadedReminderId);

                        for (DsmnGeneralReminder reminder : reminderList)
                        {
                            if (reminder.getReminderId().equals(downloadedReminderId))
                            {
                                reminder.setDataGettingStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                break;
                            }
                        }

                        downloadAllReminderFiles();
                    }
                }, elderUserId, reminderId, outputFilename);
            }
            else
                downloadAllReminderFiles();
        }
    }

    /**
     * Applies an enable-state result: writes it to the database, then copies isEnabled and the
     * reminder date onto the matching list entry and refreshes on the main thread. A database
     * error shows a dialog and leaves the list untouched; dataSavingState is not changed here.
     */
    @Override
    public void onReminderEnabledUpdated(int requestCode, DsmnElderReminderUpdate data)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onReminderEnabledUpdated");

        Logger.d(FUNC_NAME + "reminder-id=" + data.getReminderId() + ", is-enabled=" + data.getIsEnabled() + ", reminder-time=" + data.getReminderTime());

        try
        {
            DsmnDbDataAccess.updateReminderEnable(this, elderUserId, data.getReminderId(), data.getIsEnabled(), data.getReminderTime(), data.getReminderDt());

            int foundIndex = -1;

            for (int i = 0, size = reminderList.size(); i < size; i++)
            {
                if (reminderList.get(i).getReminderId().equals(data.getReminderId()))
                {
                    foundIndex = i;

                    reminderList.get(i).setIsEnabled(data.getIsEnabled());
                    reminderList.get(i).setReminderDt(data.getReminderDt());

                    break;
                }
            }

            if (foundIndex != -1)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        catch (DsmnException e)
        {
            Logger.e(FUNC_NAME + "update reminder enable fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * Finishes a confirmed deletion: first removes the reminder's local files, then its database
     * row, then its list entry, and finally picks the list or no-data state. A DsmnException from
     * the database step shows a dialog and leaves the list unchanged; files already removed stay
     * removed.
     */
    @Override
    public void onReminderDeleted(int requestCode, DsmnElderReminderDeletedData data)
    {
        final String FUNC_NAME = DsmnUtility.createFunctionName(CLASSNAME, "onReminderDeleted");

        Logger.d(FUNC_NAME + "reminder-id=" + data.getReminderId());
        Logger.d(FUNC_NAME + "media-type=" + data.getAlertMediaType());
        Logger.d(FUNC_NAME + "media-file-type=" + data.getAlertMediaFileType());
        Logger.d(FUNC_NAME + "media-filename=" + data.getAlertMediaFilename());
        Logger.d(FUNC_NAME + "media-thumbnail-filename=" + data.getAlertMediaThumbnailFilename());
        Logger.d(FUNC_NAME + "uploaded-file-id=" + data.getUploadedFileId());
        Logger.d(FUNC_NAME + "uploaded-file-type=" + data.getUploadedFileType());
        Logger.d(FUNC_NAME + "uploaded-fullsize-filename=" + data.getUploadedFileFullsizeFilename());
        Logger.d(FUNC_NAME + "uploaded-thumbnail-filename=" + data.getUploadedFileThumbnailFilename());

        try
        {
            // Empty names are skipped so no lookup is made for a file that was never set.
            if (data.getAlertMediaFilename().length() > 0)
                deleteReminderFile(data.getAlertMediaFilename());
            if (data.getAlertMediaThumbnailFilename().length() > 0)
                deleteReminderFile(data.getAlertMediaThumbnailFilename());
            // With an uploaded file id, the thumbnail is looked up under the name built by
            // deleteUploadedContentThumbnailFile; without one, the thumbnail name is treated as a
            // plain reminder file.
            if (data.getUploadedFileId().length() > 0)
            {
                if (data.getUploadedFileThumbnailFilename().length() > 0)
                    deleteUploadedContentThumbnailFile(data.getReminderId(), data.getUploadedFileId(), data.getUploadedFileThumbnailFilename());
            }
            else
            {
                if (data.getUploadedFileThumbnailFilename().length() > 0)
                    deleteReminderFile(data.getUploadedFileThumbnailFilename());
            }

            DsmnDbDataAccess.deleteReminder(this, elderUserId, data.getReminderId());

            // The removal by index runs inside the loop only because break follows at once, so the
            // cached listSize is never used after the list shrinks.
            for (int i = 0, listSize = reminderList.size(); i < listSize; i++)
            {
                if (reminderList.get(i).getReminderId().equals(data.getReminderId()))
                {
                    reminderList.remove(i);
                    listAdapter.notifyDataSetChanged();

                    break;
                }
            }

            // Removing the last reminder switches to the no-data panel, which still gives owners
            // the add button.
            if (reminderList.size() > 0)
                displayLoading(false, false);
            else
                displayLoading(false, true);
        }
        catch (DsmnException e)
        {
            DsmnResourcesUtility.displayErrorMessageDialog(DsmnElderGeneralReminderActivity.this, DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderGeneralReminderActivity.this, e.getErrorCode()), null);
        }
    }

    /**
     * Joins reminder id and filename with an underscore; for example reminder id "r7" and
     * "pic.jpg" give "r7_pic.jpg".
     */
    private String createReminderUniqueFilename(String reminderId, String filename)
    {
        return reminderId + "_" + filename;
    }

    /**
     * Deletes the local thumbnail for uploaded content, named as the reminder id, an underscore
     * and the name createUniqueThumbnailFilename builds from the file id and the thumbnail name. A
     * missing file is a no-op, and the result of delete is not checked.
     */
    private void deleteUploadedContentThumbnailFile(String reminderId, String fileId, String thumbnailFilename)
    {
        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "file id=" + fileId + ", thumbnail filename=" + thumbnailFilename);

        String uniqueThumbnailFilename = DsmnUtility.createUniqueThumbnailFilename(fileId, thumbnailFilename);
        Logger.d(CLASSNAME, "deleteUploadedContentThumbnailFile", "unique filename=" + uniqueThumbnailFilename);

        File file = DsmnUtility.createLocalElderReminderFile(this, elderUserId, createReminderUniqueFilename(reminderId, uniqueThumbnailFilename));
        if (file.exists())
            file.delete();
    }

    /**
     * Deletes one file by name from the elder's local reminder storage; a missing file is a no-op
     * and the result of delete is not checked.
     */
    private void deleteReminderFile(String reminderFilename)
    {
        File file = DsmnUtility.createLocalElderReminderFile(this, elderUserId, reminderFilename);
        Logger.d("deleteReminderFile" + "output file path=" + file.getAbsolutePath());

        if (file.exists())
            file.delete();
    }
}
