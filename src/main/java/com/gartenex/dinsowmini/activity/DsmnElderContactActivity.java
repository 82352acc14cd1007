/*
 * Shows and keeps up to date the contact list of one elder, whose id comes from the launching
 * intent, using a local database, a remote elders service and push events. onCreate builds the
 * views and calls getDbData, which fills the shared elderContactList from the database or, for one
 * error code, from the service. Every later add, update or delete, whether from a service callback
 * or a push, edits that same list and then notifies the adapter. Profile images are fetched one
 * contact at a time by downloadContactProfileImage, whose callbacks call it again until no contact
 * is pending. The user and server loaded by getDbData are read by every service request and push
 * handler, so they must be loaded first.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderContactListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactAddedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDeletedCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetAllContactsCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetContactCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderContact;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.lib.push.data.PushElderContactData;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself as both the error callback and the result callback of the delete request, so
 * onCallServiceFail and onContactDeleted receive its outcome; getContactFromService and
 * downloadContactProfileImage supply their own anonymous callbacks instead.
 */
public class DsmnElderContactActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback, DsmnContactAddedCallback,
                                                                                DsmnContactDeletedCallback, DsmnContactGetContactCallback,
                                                                                DsmnContactGetAllContactsCallback, DsmnContactDownloadProfileImageCallback {
    /**
     * Prefix passed to DsmnUtility.createFunctionName and Logger, so each log line names this
     * class and the calling method.
     */
    private static final String CLASSNAME = "DsmnElderContactActivity";

    /**
     * Intent extra key read in onCreate to get the elder whose contacts are shown;
     * startElderContactDetailActivity reuses the same key when it passes the elder on.
     */
    public final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Extras of the launching intent; onCreate reads the elder id from them.
     */
    private Bundle bundle;
    /**
     * Passed to the adapter in onCreate. Each change below is followed by an adapter notification,
     * made at once when on the main thread and otherwise posted to the main looper.
     */
    private List<DsmnContact> elderContactList = new ArrayList<>();
    /**
     * Replaced in onCreate by the id from the intent. It selects the database rows, the local
     * image folder and the service calls, and push events for other elders are compared against
     * it.
     */
    private String elderUserId = "";

    /**
     * Loaded in getDbData. Its user id is compared with a push sender's id to skip the user's own
     * changes, and its external id and token type go into every service request.
     */
    private DsmnUser user;
    /**
     * Loaded in getDbData from the device's country code and timezone offset; it supplies the
     * server address for every service request.
     */
    private DsmnServer server;
    private DsmnElder elder;
    /**
     * Set in getDbData. Only when it is true does displayLoading show the add button and
     * contactLongClicked open the delete dialog; it stays false if getDbData fails before the
     * owner check.
     */
    private boolean isOwnerOfElder = false;

    private SearchView searchView;
    private RecyclerView listView;

    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;
    private LinearLayout dataPanel;

    /**
     * True while this activity is registered with the default EventBus.
     */
    private boolean busRegistered = false;

    /**
     * Add button inside the toolbar layout, looked up only when the support action bar exists.
     * displayLoading hides it while loading and shows it again only to the elder's owner.
     */
    private ImageView actionBarAddImage = null;

    /**
     * Built over elderContactList. It can filter what it shows, so a tapped position is turned
     * back into a contact id with getContactIdByPos.
     */
    private DsmnElderContactListAdapter listAdapter;


    /**
     * Builds the toolbar, list, search box and panels, makes sure the elder's local contact folder
     * exists, then shows the loading panel and loads the data. The intent extras must hold
     * BUNDLE_KEY_ELDER_USER_ID. The adapter is created over the still empty list, which getDbData
     * fills afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        setContentView(R.layout.activity_elder_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            // The button is part of the toolbar layout, so it is wired only when
            // setSupportActionBar has produced an action bar.
            actionBarAddImage = (ImageView) toolbar.findViewById(R.id.toolbar_add_image);
            actionBarAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContact();
                }
            });
        }

        // The extras are read without a null check, so the activity must be started with extras.
        bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(funcName + "elder-user-id=" + elderUserId);

        listView = (RecyclerView) findViewById(R.id.contact_listview);
        // Custom layout manager, item animator and divider decoration give the list its vertical
        // layout and row separators.
        RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(DsmnElderContactActivity.this);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(DsmnElderContactActivity.this, DividerItemDecoration.VERTICAL));
        // The adapter gets the same list instance that every handler below edits, so it sees a
        // change as soon as it is notified.
        listAdapter = new DsmnElderContactListAdapter(this, elderUserId, elderContactList);
        listView.setAdapter(listAdapter);
        // A tap opens the contact's detail screen, and a long press can offer deletion to the
        // owner. Both pass the adapter position, which refers to the view as it may be filtered.
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(DsmnElderContactActivity.this, listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                contactSelected(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                contactLongClicked(position);
            }
        }));

        searchView = (SearchView) findViewById(R.id.contact_search_view);
        // The search view starts collapsed; a tap on the view itself expands it through the click
        // listener below.
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.caption_search_contact));
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onQueryTextSubmit");
                Logger.d(funcName + "query=" + s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onQueryTextChange");
                Logger.d(funcName + "query=" + s);

                // Each change first resets the adapter's mode and then re-filters the adapter with
                // the whole current text.
                listAdapter.clearMode();
                listAdapter.getFilter().filter(s);

                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onClose");
                Logger.d(funcName + "search view closed.");

                listAdapter.clearMode();

                return true;
            }
        });

        // These three panels are switched by displayLoading; at most one of them is meant to be
        // visible at a time.
        loadingPanel = (RelativeLayout) findViewById(R.id.view_loading_panel);
        noDataPanel = (RelativeLayout) findViewById(R.id.view_no_data_panel);
        dataPanel = (LinearLayout) findViewById(R.id.contact_data_panel);

        // Profile images are saved in this per-elder folder, and downloadContactProfileImage and
        // onContactDeleted build file paths inside it, so the folder is created before any
        // download can start.
        String elderContactDir = DsmnUtility.getLocalElderContactDirPath(DsmnElderContactActivity.this, elderUserId);
        File elderContactFolder = new File(elderContactDir);
        if (!elderContactFolder.exists())
            elderContactFolder.mkdirs();

        // The loading panel stays up until getDbData or a service callback calls displayLoading
        // with show set to false.
        displayLoading(true, false);

        getDbData();
    }

    /**
     * The toolbar's up arrow acts like the back key; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onStart");
        Logger.d(funcName + "activity started.");

        // The flag stops a second onStart, after an onStop, from registering again, because
        // unregistering happens only in onDestroy. Push events are therefore delivered while the
        // activity is stopped.
        if (busRegistered == false)
        {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    /**
     * Only logs the elder id, the owner flag and the list size; nothing is reloaded when the
     * activity returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onResume");
        Logger.d(funcName + "elder-user-id=" + elderUserId);
        Logger.d(funcName + "is-elder-owner=" + isOwnerOfElder);
        Logger.d(funcName + "total-contact=" + elderContactList.size());
    }

    @Override
    protected void onStop()
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onStop");
        Logger.d(funcName + "activity stopped.");

        super.onStop();
    }

    /**
     * Unregisters here instead of in onStop, to match the single registration made in onStart.
     */
    @Override
    protected void onDestroy()
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onDestroy");
        Logger.d(funcName + "activity destroyed.");

        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread, so the handlers it calls may touch views and notify the adapter
     * directly. A factory-reset push for this elder closes the screen. Contact pushes go by
     * command code, 12004 to the add handler, 12005 to the update handler and 12006 to the delete
     * handler, and other codes are ignored. A monitor-user-deleted push for this elder shows a
     * notice first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push)
    {
        if (push instanceof PushRobotFactoryReset)
        {
            PushRobotFactoryReset pushRobotFactoryReset = (PushRobotFactoryReset)push;
            if (pushRobotFactoryReset.getData().getElderUserId().equals(elderUserId))
                finish();
        }
        else if (push instanceof PushElderContact)
        {
            if (push.getCmd() == 12004)
                processPushContactAdded((PushElderContact)push);
            else if (push.getCmd() == 12005)
                processPushContactUpdated((PushElderContact)push);
            else if (push.getCmd() == 12006)
                processPushContactDeleted((PushElderContact)push);
        }
        else if (push instanceof PushElderMonitorUserDeleted)
        {
            PushElderMonitorUserDeleted pushElderMonitorUserDeleted = (PushElderMonitorUserDeleted)push;
            if (pushElderMonitorUserDeleted.getData().getElderUserId().equals(elderUserId))
                processElderMonitorUserDeleted(pushElderMonitorUserDeleted);
        }
    }

    /**
     * Has no thread mode, so EventBus calls it on the thread that posted the event; that is why
     * the adapter notifications below are posted to the main looper. It reads the contact from the
     * database, then either refreshes the list entry with the same id or appends the contact.
     */
    @Subscribe
    public void onEvent(PushElderContactData pushElderContactData)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processPushContactDataAdded");

        try
        {
            // Stays true unless an entry with the same contact id is found and updated.
            boolean needAdd = true;

            Logger.d(funcName + "contact-id: " + pushElderContactData.getContactId());

            DsmnContactList contactList = DsmnDbDataAccess.getContact(this, pushElderContactData.getElderUserId(), pushElderContactData.getContactId());
            // Assumes the query returned at least one row; that first row supplies every field
            // copied below.
            Logger.d(funcName + "contact-profile-image: " + contactList.getContactList().get(0).getProfileImagePath());

            int total = elderContactList.size();
            for (int i = 0; i < total; i++)
            {
                // Entries are matched by contact id; only the first match is updated, then the
                // loop stops.
                if (elderContactList.get(i).getContactId().equals(pushElderContactData.getContactId()))
                {
                    elderContactList.get(i).setContactName(contactList.getContactList().get(0).getContactName());
                    elderContactList.get(i).setProfileImagePath(contactList.getContactList().get(0).getProfileImagePath());
                    elderContactList.get(i).setTelephone(contactList.getContactList().get(0).getTelephone());
                    // Unlike processPushContactUpdated, this path also copies the sequence number.
                    elderContactList.get(i).setSeq(contactList.getContactList().get(0).getSeq());
                    elderContactList.get(i).setProfileImageChanged(pushElderContactData.isProfileImageChanged());
                    // A non-empty image path marks the image as available (status 2), so
                    // downloadContactProfileImage will not fetch it; an empty path leaves the
                    // status unchanged.
                    if (contactList.getContactList().get(0).getProfileImagePath().length() > 0)
                    {
                        elderContactList.get(i).setProfileImageDownloadStatus(2);
                    }

                    final int updatedPos = i;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemChanged(updatedPos);
                        }
                    });

                    needAdd = false;
                    break;
                }
            }

            if (needAdd)
            {
                Logger.d(funcName + "add contact to list.");

                // A new contact goes to the end of the list, so its index is the size minus one: a
                // list of 3 entries puts it at position 3.
                elderContactList.add(contactList.getContactList().get(0));

                final int insertedPos = elderContactList.size() - 1;
                if (elderContactList.get(insertedPos).getProfileImagePath().length() > 0)
                {
                    elderContactList.get(insertedPos).setProfileImageDownloadStatus(2);
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemInserted(insertedPos);
                    }
                });

                // The list was empty before this add, so the screen switches from the loading or
                // no-data panel to the data panel.
                if (elderContactList.size() == 1)
                {
                    displayLoading(false, false);
                }
            }
        }
        catch (DsmnException ex)
        {
            // A failed database read is only logged, and the list is left as it was.
            Logger.e(funcName + "query contact from database fail, elder-user-id=" + pushElderContactData.getElderUserId() + ", contact-id=" + pushElderContactData.getContactId());
        }
    }

    /**
     * Shows a long snackbar and finishes the activity once the snackbar is dismissed, whether it
     * times out or the user dismisses it.
     */
    private void processElderMonitorUserDeleted(PushElderMonitorUserDeleted pushElderMonitorUserDeleted)
    {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.message_monitored_user_deleted), Snackbar.LENGTH_LONG).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                finish();
            }
        }).show();
    }

    /**
     * When contacts are already shown, the new contact is read from the local database and
     * appended. When the list is empty, the whole list is fetched again from the service behind
     * the loading panel instead.
     */
    private void processPushContactAdded(PushElderContact pushElderContact)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processPushContactAdded");

        // Pushes whose sender is the current user are skipped. Only changes made by other users
        // to the elder shown here are applied here.
        if (!pushElderContact.getSender().getUserId().equals(user.getUserId())
                && pushElderContact.getData().getElderUserId().equals(elderUserId))
        {
            if (elderContactList.size() > 0)
            {
                try
                {
                    // Assumes the database already holds the pushed contact. Its first row is
                    // appended, and the adapter is notified directly because this runs on the main
                    // thread.
                    DsmnContactList contactList = DsmnDbDataAccess.getContact(this, pushElderContact.getData().getElderUserId(), pushElderContact.getData().getContactId());
                    elderContactList.add(contactList.getContactList().get(0));

                    if (elderContactList.get(elderContactList.size() - 1).getProfileImagePath().length() > 0)
                    {
                        elderContactList.get(elderContactList.size() - 1).setProfileImageDownloadStatus(2);
                    }

                    listAdapter.notifyItemInserted(elderContactList.size() - 1);
                }
                catch (DsmnException ex)
                {
                    // If the database read fails, the push is only logged and the list is not
                    // changed.
                    Logger.e(funcName + "query added contact from database fail, elder-user-id=" + pushElderContact.getData().getElderUserId() + ", contact-id=" + pushElderContact.getData().getContactId());
                }
            }
            else
            {
                // The service reply, through getContactFromService's callbacks, replaces the
                // loading panel.
                displayLoading(true, false);
                getContactFromService();
            }
        }
    }

    /**
     * Applies another user's edit to the matching entry by reading it again from the database;
     * pushes sent by the current user are skipped.
     */
    private void processPushContactUpdated(PushElderContact pushElderContact)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processPushContactUpdated");

        try
        {
            if (!pushElderContact.getSender().getUserId().equals(user.getUserId()))
            {
                DsmnContactList contactList = DsmnDbDataAccess.getContact(this, pushElderContact.getData().getElderUserId(), pushElderContact.getData().getContactId());

                boolean found = false;
                final int total = elderContactList.size();
                // contactPos stays 0 unless a match sets found, so it is read only in the found
                // branch.
                int contactPos = 0;
                for (int i = 0; i < total; i++)
                {
                    if (elderContactList.get(i).getContactId().equals(pushElderContact.getData().getContactId()))
                    {
                        // Name, telephone and image path are refreshed from the database, but the
                        // sequence number is left as it was.
                        elderContactList.get(i).setContactName(contactList.getContactList().get(0).getContactName());
                        elderContactList.get(i).setTelephone(contactList.getContactList().get(0).getTelephone());
                        elderContactList.get(i).setProfileImagePath(contactList.getContactList().get(0).getProfileImagePath());
                        elderContactList.get(i).setProfileImageChanged(pushElderContact.getData().isProfileImageChanged());

                        // A non-empty path is marked available (status 2), so no download is
                        // started for it.
                        if (elderContactList.get(i).getProfileImagePath().length() > 0)
                        {
                            elderContactList.get(i).setProfileImageDownloadStatus(2);
                            elderContactList.get(i).setProfileImageChanged(pushElderContact.getData().isProfileImageChanged());
                        }

                        contactPos = i;
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    final int updatedPos = contactPos;
                    // The notification is posted even though this runs on the main thread, so it
                    // happens after the current event has been handled.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemChanged(updatedPos);
                        }
                    });
                }
            }
        }
        catch (DsmnException ex)
        {
            Logger.e(funcName + "query updated contact from database fail, elder-user-id=" + pushElderContact.getData().getElderUserId() + ", contact-id=" + pushElderContact.getData().getContactId());
        }
    }

    private void processPushContactDeleted(PushElderContact pushElderContact)
    {
        // Removes the first entry whose id matches a push from another user. The adapter is
        // notified directly because the caller runs on the main thread.
        if (!pushElderContact.getSender().getUserId().equals(user.getUserId()))
        {
            boolean found = false;
            final int total = elderContactList.size();
            int contactPos = 0;
            for (int i = 0; i < total; i++)
            {
                if (elderContactList.get(i).getContactId().equals(pushElderContact.getData().getContactId()))
                {
                    // The loop breaks right after the removal, so the shifted indices of the later
                    // entries are never visited.
                    elderContactList.remove(i);
                    contactPos = i;
                    found = true;
                    break;
                }
            }

            if (found)
            {
                listAdapter.notifyItemRemoved(contactPos);

                // Removing the last entry switches the screen to the no-data panel.
                if (elderContactList.size() == 0)
                {
                    displayLoading(false, true);
                }
            }
        }
    }

    /**
     * Switches between the loading, no-data and data panels. It always posts to the main looper,
     * so any thread may call it, and its effect comes after the caller returns. With show true it
     * hides both panels and the add button and starts the frame animation. With show false it
     * stops the animation and shows the no-data panel when noData is set, or else the data panel
     * with a full adapter refresh.
     */
    private void displayLoading(final boolean show, final boolean noData)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                ImageView loadingImageView = (ImageView) loadingPanel.findViewById(R.id.view_loading_image);
                if (show)
                {
                    dataPanel.setVisibility(View.GONE);
                    noDataPanel.setVisibility(View.GONE);
                    actionBarAddImage.setVisibility(View.GONE);

                    // The loading image's drawable has to be an AnimationDrawable, or this cast
                    // throws.
                    AnimationDrawable frameAnimation = (AnimationDrawable)loadingImageView.getDrawable();
                    frameAnimation.start();

                    loadingPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    AnimationDrawable frameAnimation = (AnimationDrawable)loadingImageView.getDrawable();
                    frameAnimation.stop();
                    loadingPanel.setVisibility(View.GONE);
                    if (noData)
                    {
                        dataPanel.setVisibility(View.GONE);
                        noDataPanel.setVisibility(View.VISIBLE);

                        // The add button is shown only to the elder's owner. For anyone else it
                        // keeps its current visibility, which is hidden after a call with show
                        // true.
                        if (isOwnerOfElder)
                            actionBarAddImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noDataPanel.setVisibility(View.GONE);
                        dataPanel.setVisibility(View.VISIBLE);

                        if (isOwnerOfElder)
                            actionBarAddImage.setVisibility(View.VISIBLE);

                        listView.setVisibility(View.VISIBLE);
                        // A full refresh covers any list changes made while the list was hidden.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Closes the search first so the full list is visible again. Then it opens the detail screen
     * with an empty contact id, mode 1 and the highest seq found.
     */
    private void addContact()
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addContact");

        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        // The highest existing seq is passed on, not that value plus one. For example, seqs 2, 7
        // and 5 give 7; an empty list keeps -1, which becomes 0.
        int lastSeq = -1;
        int total = elderContactList.size();
        for (int i = 0; i < total; i++)
        {
            if (elderContactList.get(i).getSeq() > lastSeq)
                lastSeq = elderContactList.get(i).getSeq();
        }

        if (lastSeq == -1)
            lastSeq = 0;

        Logger.d(funcName + "seq=" + lastSeq);

        startElderContactDetailActivity("", 1, lastSeq);
    }

    /**
     * Sends the delete request for the contact at this position in elderContactList. The list and
     * the database are not changed here; that happens in onContactDeleted, or onCallServiceFail
     * reports the failure.
     */
    private void deleteContact(int position, String contactId)
    {
        // The search is closed before deleting, so the view shows the full list again.
        if (!searchView.isIconified())
        {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteContact");
        Logger.d(funcName + "delete item, contact-id=" + elderContactList.get(position).getContactId() + ", contact-name=" + elderContactList.get(position).getContactName());

        // The request is built from the user's external id and token type and the server address
        // loaded in getDbData.
        DsmnEldersServiceDataAccess.deleteContact(new DsmnServiceRequest(
                this,
                DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_DELETE_CONTACT,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer()
                ),
                DsmnElderContactActivity.this,
                DsmnElderContactActivity.this,
                elderUserId,
                elderContactList.get(position).getContactId());
    }

    /**
     * Loads the server, the user, the owner flag and the elder's stored contacts from the local
     * database on the calling thread. Stored contacts replace the list, the data panel is shown
     * and two image download chains are started. If the contact query fails with DSMNI0005,
     * getContactFromService is called and the loading panel stays up. Any other contact error, or
     * a failure while loading the server, user or elder, shows an error dialog instead.
     */
    private void getDbData()
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        try
        {
            // Country code and timezone offset select the server row that service requests will
            // use.
            DsmnCountryInfo cInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, cInfo.getCountryCode(), cInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            // The first elder row for this id is taken.
            elder = DsmnDbDataAccess.getElder(this, elderUserId).get(0);

            isOwnerOfElder = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(this, elderUserId, user.getUserId());
            Logger.d(funcName + "is-elder-owner=" + isOwnerOfElder);

            try
            {
                // An empty contact id is passed, and the result is used as the elder's whole
                // stored list.
                DsmnContactList contactList = DsmnDbDataAccess.getContact(this, elderUserId, "");
                Logger.d(funcName + "total contact in db=" + contactList.getContactList().size());

                // The list is cleared and then refilled in one pass. Both the cleared state and
                // the filled state reach the adapter through notifications posted to the main
                // looper, which run after this method returns.
                elderContactList.clear();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
                for (DsmnContact contact : contactList.getContactList())
                {
                    Logger.d(funcName + "contact-id=" + contact.getContactId());
                    Logger.d(funcName + "contact-name=" + contact.getContactName());
                    Logger.d(funcName + "contact-profile-image-path=" + contact.getProfileImagePath());

                    contact.setProfileImageChanged(true);

                    elderContactList.add(contact);
                }

                Logger.d(funcName + "found contact in database, total=" + elderContactList.size());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });

                // A result with no rows and no exception still shows the data panel, not the
                // no-data panel.
                displayLoading(false, false);

                // Two identical delayed starts give two download chains running side by side. The
                // first call marks one pending contact as downloading (status 1), so the second
                // call picks the next one, and each chain then continues from its own callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadContactProfileImage();
                    }
                }, 200);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadContactProfileImage();
                    }
                }, 200);
            }
            catch (DsmnException ex)
            {
                // Only this error code switches to the service; the loading panel stays up until
                // the service callback replaces it.
                if (ex.getErrorCode().equals("DSMNI0005"))
                {
                    getContactFromService();
                }
                else
                {
                    displayLoading(false, false);

                    DsmnResourcesUtility.displayErrorMessageDialog(
                            DsmnElderContactActivity.this,
                            DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                            null);
                }
            }
        }
        catch (DsmnException ex)
        {
            // Reached when the server, user or elder cannot be read. The data panel replaces the
            // loading panel, and an error dialog is shown.
            displayLoading(false, false);

            DsmnResourcesUtility.displayErrorMessageDialog(
                    DsmnElderContactActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                    null);
        }
    }

    /**
     * Requests all of the elder's contacts from the service, using its own callbacks rather than
     * the activity's. On success the contacts are saved to the database before the list is
     * refilled, so a later getDbData can read them locally.
     */
    private void getContactFromService()
    {
        DsmnEldersServiceDataAccess.getAllContacts(
                new DsmnServiceRequest(
                        DsmnElderContactActivity.this,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_GET_ALL_CONTACT,
                        "3.1.10",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                ),
                new DsmnServiceApiErrorCallback() {
                    // Every failure, whatever its code, is logged and then shown as the no-data
                    // panel, without an error dialog.
                    @Override
                    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                        Logger.e("getContactFromService" + "error-code=" + errorCode);
                        Logger.e("getContactFromService" + "error-desc=" + errorDesc);
                        Logger.e("getContactFromService" + "error-source=" + errorSource);
                        Logger.e("getContactFromService" + "error-trace=" + errorTrace);
                        Logger.e("getContactFromService" + "http-status-code=" + httpStatusCode);
                        Logger.e("getContactFromService" + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        displayLoading(false, true);
                    }
                },
                new DsmnContactGetAllContactsCallback() {
                    @Override
                    public void onGetAllContact(int requestCode, DsmnContactList contactList) {
                        Logger.d(CLASSNAME, "getContactFromService", "get all contact from service success.");
                        Logger.d(CLASSNAME, "getContactFromService", "total=" + contactList.getContactList().size());

                        try
                        {
                            // Stores the whole service list in the database first; if that throws,
                            // the list is left unchanged and an error dialog is shown.
                            DsmnDbDataAccess.addContact(DsmnElderContactActivity.this, elderUserId, contactList);

                            if (elderContactList == null)
                                elderContactList = new ArrayList<>();

                            elderContactList.clear();

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                            // Every contact is flagged as having a changed profile image. One
                            // insert notification is posted per contact, and a full refresh is
                            // posted after the loop.
                            for (DsmnContact contact : contactList.getContactList())
                            {
                                contact.setProfileImageChanged(true);
                                elderContactList.add(contact);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyItemInserted(elderContactList.size() - 1);
                                    }
                                });
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });

                            // Same ending as getDbData: the data panel is shown, then two image
                            // download chains start after 200 ms.
                            displayLoading(false, false);

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadContactProfileImage();
                                }
                            }, 200);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadContactProfileImage();
                                }
                            }, 200);
                        }
                        catch (DsmnException ex)
                        {
                            displayLoading(false, false);

                            DsmnResourcesUtility.displayErrorMessageDialog(
                                    DsmnElderContactActivity.this,
                                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                                    null);
                        }
                    }
                },
                elderUserId
        );
    }

    /**
     * The adapter, not elderContactList, turns the position into a contact id, because the adapter
     * may show a filtered subset. The search is then closed and the detail screen opens in mode 2
     * with seq 0.
     */
    private void contactSelected(int position)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "contactSelected");
        Logger.d(funcName + "position=" + position);

        String contactId = listAdapter.getContactIdByPos(position);
        Logger.d(funcName + "contact-id=" + contactId);

        // This loop only finds the contact's name for the log.
        for (DsmnContact contact : elderContactList)
        {
            if (contact.getContactId().equals(contactId))
            {
                Logger.d(funcName + "contact-name=" + contact.getContactName());
                break;
            }
        }

        if (!searchView.isIconified())
        {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        startElderContactDetailActivity(contactId, 2, 0);
    }

    /**
     * Only the owner is asked to confirm a delete; for any other user a long press does nothing
     * beyond logging. The name and the index in the full list are found by the contact id that the
     * adapter returns.
     */
    private void contactLongClicked(int position)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "contactLongClicked");
        Logger.d(funcName + "position=" + position);

        final String contactId = listAdapter.getContactIdByPos(position);
        Logger.d(funcName + "contact-id=" + contactId);

        String foundName = "";

        int total = elderContactList.size();
        int i = 0;
        // i is declared outside the loop so that its value at the break, the matching index, can
        // be kept.
        for (; i < total; i++)
        {
            if (elderContactList.get(i).getContactId().equals(contactId))
            {
                foundName = elderContactList.get(i).getContactName();
                break;
            }
        }

        final String contactName = foundName;
        // index in the full contact list, not in the filtered adapter
        final int contactPos = i;

        Logger.d(funcName + "contact-name=" + contactName);

        if (isOwnerOfElder)
        {
            AlertDialog.Builder deleteContactDialog = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.popup_ok_cancle, null);

            final AlertDialog dialog = deleteContactDialog.create();
            // The dialog keeps the soft keyboard hidden and can be dismissed with back or by
            // touching outside it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(view, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // The window attributes are edited in place: full width, height fitted to the content,
            // centred, and a transparent background so that only the inflated layout shows.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView txtPopupTitle = (TextView) view.findViewById(R.id.popup_ok_cancel_title_text);
            txtPopupTitle.setText(getString(R.string.caption_confirm_delete_contact));

            TextView txtPopupMessage = (TextView) view.findViewById(R.id.popup_ok_cancel_messsage_text);
            txtPopupMessage.setText(contactName);

            TextView txtPopupCancelButton = (TextView) view.findViewById(R.id.popup_ok_cancel_negative_button);
            txtPopupCancelButton.setTextColor(Color.parseColor("#0000ff"));
            txtPopupCancelButton.setText(getString(R.string.caption_cancel));
            txtPopupCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView txtPopupDeleteButton = (TextView) view.findViewById(R.id.popup_ok_cancel_positive_button);
            txtPopupDeleteButton.setTextColor(Color.parseColor("#ff0000"));
            txtPopupDeleteButton.setText(getString(R.string.caption_delete));
            // Delete sends the service request and then closes the dialog; the list changes only
            // when onContactDeleted runs.
            txtPopupDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteContact(contactPos, contactId);
                    dialog.dismiss();
                }
            });

            deleteContactDialog.setView(view);

            dialog.show();
        }
    }

    /**
     * Failure handler for requests that name this activity as their error callback. A get-all
     * request that fails with HTTP 404 and service code DSMN1003 is treated as an empty list and
     * shows the no-data panel. Every other failure shows the data panel and an error dialog.
     */
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError)
    {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + "[request-code=" + requestCode + "] ";
        Logger.e(funcName + "error-code=" + errorCode);
        Logger.e(funcName + "error-desc=" + errorDesc);
        Logger.e(funcName + "error-source=" + errorSource);
        Logger.e(funcName + "error-trace=" + errorTrace);
        Logger.e(funcName + "http-status-code=" + httpStatusCode);
        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        boolean serverResponseError = true;

        if (requestCode == DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_GET_ALL_CONTACT)
        {
            if (httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // serviceError can be null, so it is checked before its return code is read.
                if (serviceError != null && serviceError.getRetCode().equals("DSMN1003"))
                {
                    serverResponseError = false;
                }
            }
        }

        if (serverResponseError)
        {
            // Error DSMNI0001 together with service code DSMN9026 gets the specific not-member
            // message. Any other combination, including a null serviceError, gets the generic
            // message for errorCode.
            String errorMessage = errorCode.equals("DSMNI0001") ?
                    serviceError != null && serviceError.getRetCode().equals("DSMN9026") ?
                            getString(R.string.error_elder_is_not_member_of_user)
                            :
                            DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode)
                    :
                    DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);

            displayLoading(false, false);

            DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, serviceError);
        }
        else
        {
            displayLoading(false, true);
        }
    }

    /**
     * Saves the single contact returned by the service to the database, appends it and shows the
     * data panel. If saving fails, a dialog is shown and neither the list nor the panels change.
     */
    @Override
    public void onContactAdded(int requestCode, DsmnContactList contactList)
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onContactAdd") + "contact-id=" + contactList.getContactList().get(0).getContactId());

        try
        {
            DsmnDbDataAccess.addNewContact(this, elderUserId, contactList.getContactList().get(0));
            elderContactList.add(contactList.getContactList().get(0));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyItemInserted(elderContactList.size() - 1);
                }
            });

            displayLoading(false, false);
        }
        catch (DsmnException ex)
        {
            DsmnResourcesUtility.displayErrorMessageDialog(
                    DsmnElderContactActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                    null);
        }
    }

    /**
     * Same flow as the success callback in getContactFromService, except that no per-item insert
     * notifications are posted; the full refresh done by displayLoading covers them.
     */
    @Override
    public void onGetAllContact(int requestCode, DsmnContactList contactList)
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onGetAllContact") + "total=" + contactList.getContactList().size());

        try
        {
            DsmnDbDataAccess.addContact(DsmnElderContactActivity.this, elderUserId, contactList);

            if (elderContactList == null)
                elderContactList = new ArrayList<>();

            elderContactList.clear();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
            for (DsmnContact contact : contactList.getContactList())
            {
                contact.setProfileImageChanged(true);
                elderContactList.add(contact);
            }

            displayLoading(false, false);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadContactProfileImage();
                }
            }, 200);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadContactProfileImage();
                }
            }, 200);
        }
        catch (DsmnException ex)
        {
            displayLoading(false, false);

            DsmnResourcesUtility.displayErrorMessageDialog(
                    DsmnElderContactActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                    null);
        }
    }

    /**
     * Saves the single returned contact, appends it and carries on with image downloading. Unlike
     * onContactAdded, it leaves the panels as they are.
     */
    @Override
    public void onGetContact(int requestCode, DsmnContactList contactList)
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onGetContact") + "total=" + contactList.getContactList().size());

        try
        {
            DsmnDbDataAccess.addNewContact(this, elderUserId, contactList.getContactList().get(0));
            elderContactList.add(contactList.getContactList().get(0));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyItemInserted(elderContactList.size() - 1);
                }
            });

            // Called directly. If a contact is still pending, this call claims it, which starts a
            // chain or adds another one next to a chain already running.
            downloadContactProfileImage();
        }
        catch (DsmnException ex)
        {
            DsmnResourcesUtility.displayErrorMessageDialog(
                    DsmnElderContactActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                    null);
        }
    }

    /**
     * Result of a download that named this activity as its callback. It marks the contact's image
     * available, refreshes that row after 100 ms, then calls downloadContactProfileImage to claim
     * the next pending contact.
     */
    @Override
    public void onDownloadContactProfileImage(int requestCode, String elderUserId, String contactId, String profileImagePath)
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onDownloadContactProfileImage") + "contact-id=" + contactId + ", profile-image-path=" + profileImagePath);

        int total = elderContactList.size();
        for (int i = 0; i < total; i++)
        {
            if (elderContactList.get(i).getContactId().equals(contactId))
            {
                elderContactList.get(i).setProfileImageDownloadStatus(2);

                final int position = i;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listAdapter.notifyItemChanged(position);
                    }
                }, 100);
                break;
            }
        }

        downloadContactProfileImage();
    }

    /**
     * Applies a confirmed delete: removes the row from the database, deletes the contact's cached
     * image file, then removes the list entry. The id to match comes from the database result, not
     * from the callback argument.
     */
    @Override
    public void onContactDeleted(int requestCode, DsmnContactBriefData contactBriefData)
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onContactDeleted") + "contact-id=" + contactBriefData.getContactId());

        try
        {
            DsmnContactBriefData deletedContactBriefData = DsmnDbDataAccess.deleteContact(DsmnElderContactActivity.this, contactBriefData.getElderUserId(), contactBriefData.getContactId());

            boolean found = false;
            int total = elderContactList.size();
            int contactPos = 0;
            for (int i = 0; i < total; i++)
            {
                if (elderContactList.get(i).getContactId().equals(deletedContactBriefData.getContactId()))
                {
                    if (elderContactList.get(i).getProfileImagePath().length() > 0)
                    {
                        // The path is built the same way as in downloadContactProfileImage: the
                        // elder's folder plus the image file name without its extension.
                        String contactProfileImageFilePath = DsmnUtility.getLocalElderContactDirPath(this, contactBriefData.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(elderContactList.get(i).getProfileImagePath());
                        File profileImageFile = new File(contactProfileImageFilePath);
                        if (profileImageFile.exists())
                            profileImageFile.delete();
                    }

                    elderContactList.remove(i);
                    contactPos = i;
                    found = true;
                    break;
                }
            }

            if (found)
            {
                // Posted to the main looper, like the other result callbacks' notifications, since
                // the thread these callbacks run on is not set here.
                final int removedPos = contactPos;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemRemoved(removedPos);
                    }
                });
            }

            // Checked even when no entry matched, so an empty list always ends with the no-data
            // panel.
            if (elderContactList.size() == 0)
            {
                displayLoading(false, true);
            }
        }
        catch (DsmnException ex)
        {
            DsmnResourcesUtility.displayErrorMessageDialog(
                    DsmnElderContactActivity.this,
                    DsmnResourcesUtility.getErrorDisplayMessage(DsmnElderContactActivity.this, ex.getErrorCode()),
                    null);
        }
    }

    // Download status: 0 = not started, 1 = downloading, 2 = available locally.
    private void downloadContactProfileImage()
    {
        // Scans the list in order. Contacts with an image path and status 0 whose file is already
        // in the local folder are marked 2 and refreshed after 100 ms. The first one whose file is
        // missing is marked 1, claimed for download, and ends the scan. For example, with A having
        // no path, B's file present and C and D missing: B becomes 2, C becomes 1 and is
        // requested, and D waits for the next call.
        String contactIdToDownload = "", profileImageFileName = "";
        int total = elderContactList.size();
        for (int i = 0; i < total; i++)
        {
            if (elderContactList.get(i).getProfileImagePath().length() > 0 && elderContactList.get(i).getProfileImageDownloadStatus() == 0)
            {
                profileImageFileName = DsmnUtility.getFileNameNoExt(elderContactList.get(i).getProfileImagePath());

                String localFilePath = DsmnUtility.getLocalElderContactDirPath(DsmnElderContactActivity.this, elderUserId) + File.separator + profileImageFileName;

                File profileImageFile = new File(localFilePath);
                if (!profileImageFile.exists())
                {
                    contactIdToDownload = elderContactList.get(i).getContactId();
                    elderContactList.get(i).setProfileImageDownloadStatus(1);
                    break;
                }
                else
                {
                    elderContactList.get(i).setProfileImageDownloadStatus(2);

                    final int position = i;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listAdapter.notifyItemChanged(position);
                        }
                    }, 100);
                }
            }
        }

        // An empty id means nothing is pending, and that ends this chain.
        if (contactIdToDownload.length() > 0)
        {
            Logger.d("downloadContactProfileImage" + "contact-id=" + contactIdToDownload + ", profile-image-path=" + profileImageFileName);

            // Each chain continues from its own callbacks: both success and failure call this
            // method again to claim the next pending contact.
            DsmnEldersServiceDataAccess.downloadContactProfileImage(
                    new DsmnServiceRequest(
                            DsmnElderContactActivity.this,
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_DOWNLOAD_PROFILE_IMAGE,
                            "3.1.10",
                            user.getCurrentExtUserId(),
                            user.getUserDetail().getCurrentUserTokenType(),
                            server.getServiceServer()
                    ),
                    new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "error-code=" + errorCode);
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "error-desc=" + errorDesc);
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "error-source=" + errorSource);
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "error-trace=" + errorTrace);
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "http-status-code=" + httpStatusCode);
                            Logger.e(CLASSNAME, "downloadContactProfileImage", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                            // A contact whose download failed stays at status 1, so the next call
                            // skips it instead of retrying.
                            downloadContactProfileImage();
                        }
                    },
                    new DsmnContactDownloadProfileImageCallback() {
                        @Override
                        public void onDownloadContactProfileImage(int requestCode, String elderUserId, String contactId, String profileImagePath) {
                            Logger.d(CLASSNAME, "downloadContactProfileImage", "contact-id=" + contactId + ", profile-image-path=" + profileImagePath);

                            int total = elderContactList.size();
                            for (int i = 0; i < total; i++)
                            {
                                if (elderContactList.get(i).getContactId().equals(contactId))
                                {
                                    // Marks the image available and refreshes the row after 100
                                    // ms, the same as the activity-level download callback.
                                    elderContactList.get(i).setProfileImageDownloadStatus(2);

                                    final int position = i;
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listAdapter.notifyItemChanged(position);
                                        }
                                    }, 100);
                                    break;
                                }
                            }

                            downloadContactProfileImage();
                        }
                    },
                    elderUserId,
                    contactIdToDownload,
                    profileImageFileName
            );
        }
    }

    /**
     * Only hides the loading panel, which shows the data panel with a full refresh.
     */
    private void displayContact()
    {
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "displayContact") + "display contact.");

        displayLoading(false, false);
    }

    /**
     * Opens the detail screen for this elder, with the contact id, mode and seq as extras.
     * addContact passes an empty id, mode 1 and the highest seq; contactSelected passes the tapped
     * contact's id, mode 2 and 0.
     */
    private void startElderContactDetailActivity(String contactId, int mode, int seq)
    {
        Intent intent = new Intent(DsmnElderContactActivity.this, DsmnElderContactDetailActivity.class);
        intent.putExtra(DsmnElderContactActivity.BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("mode", mode);
        intent.putExtra("last_seq", seq);
        startActivity(intent);
    }
}
