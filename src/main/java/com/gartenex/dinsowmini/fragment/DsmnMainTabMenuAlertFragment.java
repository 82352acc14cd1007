/*
 * Shows the newest notification for each elder as a tappable list, loaded from the local database,
 * with a loading panel and a no-data panel swapped in around it. onCreateView builds the list and
 * adapter over one shared notificationList, and onResume clears the app's status-bar notifications
 * and reloads that list. Tapping a row stores that elder as the user's current view and opens the
 * elder's main screen. Profile-image change pushes that arrive while the tab is hidden are queued
 * and applied on the next reload, and while it is shown they update the matching row in place.
 */
package com.gartenex.dinsowmini.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnElderMainActivity;
import com.gartenex.dinsowmini.adapter.DsmnMainTabAlertListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderProfileChangedData;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DsmnMainTabMenuAlertFragment extends Fragment
{
    private RecyclerView listView = null;
    private DsmnMainTabAlertListAdapter listAdapter = null;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place,
     * never reassigned.
     */
    private List<DsmnElderNotification> notificationList = new ArrayList<DsmnElderNotification>();
    private RelativeLayout loadingPanel = null;
    private RelativeLayout noDataPanel = null;
    /**
     * Set at the start of refreshNotificationList and reset at its end, so a call made during a
     * load is dropped rather than queued.
     */
    private boolean loadingData = false;
    private DsmnUser user = null;
    private String elderUserId = "";
    /**
     * Set in onCreateView, and refreshNotificationList does nothing until it is true.
     */
    private boolean created = false;
    /**
     * True between onResume and onStop, and it decides whether elderProfileChanged updates a row
     * now or queues the change.
     */
    private boolean viewDisplay = false;
    /**
     * Elder user ids with a pending profile-image change, each stored as both key and value, and
     * removed by refreshNotificationList once applied.
     */
    private ConcurrentHashMap<String, String> elderProfileChangedList = new ConcurrentHashMap<String, String>();

    /**
     * Bound to the main looper and used for every view update, so the loading panels and adapter
     * change on the UI thread.
     */
    private Handler uiHandler = null;

    private static final String CLASSNAME = "DsmnMainTabMenuAlertFragment";

    /**
     * A null or empty id is stored as "", so the "elder_user_id" key is always present in the
     * arguments.
     */
    public static DsmnMainTabMenuAlertFragment newInstance(String elderUserId)
    {
        DsmnMainTabMenuAlertFragment fragment = new DsmnMainTabMenuAlertFragment();
        Bundle bundle = new Bundle();
        if ( elderUserId != null && elderUserId.length() > 0 )
            bundle.putString("elder_user_id", elderUserId);
        else
            bundle.putString("elder_user_id", "");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Created before anything else, since every later refresh and displayLoading call posts
        // through it.
        uiHandler = new Handler(Looper.getMainLooper());
        View rootView = inflater.inflate(R.layout.fragment_main_tab_menu_alert, container, false);
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME,"onCreateView") + "create view.");

        this.listView = rootView.findViewById(R.id.main_tab_alert_listview);
        RecyclerView.LayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this.getLifecycleActivity());
        this.listView.setLayoutManager(layoutManager);
        this.listView.setItemAnimator(new DefaultItemAnimator());
        this.listView.addItemDecoration(new RecyclerViewItemDecoration(this.getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        // The touch listener turns taps into adapter positions, and only a short click does
        // anything.
        this.listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this.getLifecycleActivity(), this.listView, new RecyclerViewClickListener(){
            @Override
            public void onClick(View view, int position)
            {
                DsmnMainTabMenuAlertFragment.this.displayElderMainActivity(position);
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));

        this.listAdapter = new DsmnMainTabAlertListAdapter(this.getLifecycleActivity(), this.notificationList);
        this.listView.setAdapter(this.listAdapter);

        this.created = true;
        this.loadingPanel = rootView.findViewById(R.id.view_loading_panel);
        this.noDataPanel = rootView.findViewById(R.id.view_no_data_panel);

        // Bundle.getString returns null if the fragment was built without newInstance and so lacks
        // the key.
        Bundle bundle = getArguments();
        if ( bundle != null )
            this.elderUserId = bundle.getString("elder_user_id");

        try
        {
            // A failure here leaves user null, and displayElderMainActivity loads it again on the
            // first tap.
            this.user = DsmnDbDataAccess.getUser(this.getLifecycleActivity());
        }
        catch(DsmnException e)
        {
            Logger.e(DsmnUtility.createFunctionName(CLASSNAME,"onCreateView") + "get user from database fail.", e);
        }

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME,"onAttach") + "attach fragment.");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME,"onDetach") + "detach fragment.");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Removes every notification this app has posted to the status bar, because this tab now
        // shows them.
        NotificationManager notificationManager = (NotificationManager) this.getLifecycleActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Set before the reload, so profile pushes from this point on update rows directly instead
        // of waiting in the queue.
        this.viewDisplay = true;
        this.refreshNotificationList();
    }

    @Override
    public void onStop()
    {
        // Cleared first, so pushes arriving after this are queued for the next onResume reload.
        this.viewDisplay = false;
        super.onStop();
    }

    private void displayLoading(final boolean loading, final boolean dataNotFound)
    {
        // Shows one of three states: the loading animation alone, the no-data panel alone, or the
        // list with fresh adapter data.
        uiHandler.post( () -> {
            ImageView imageView = DsmnMainTabMenuAlertFragment.this.loadingPanel.findViewById(R.id.view_loading_image);
            if ( loading )
            {
                DsmnMainTabMenuAlertFragment.this.listView.setVisibility(View.GONE);
                DsmnMainTabMenuAlertFragment.this.noDataPanel.setVisibility(View.GONE);
                // The cast needs the loading image's drawable to be an AnimationDrawable.
                AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
                animation.start();
                DsmnMainTabMenuAlertFragment.this.loadingPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
                animation.stop();
                DsmnMainTabMenuAlertFragment.this.loadingPanel.setVisibility(View.GONE);
                // Only the "DSMNI0005" error path in refreshNotificationList passes true here.
                if ( dataNotFound )
                {
                    DsmnMainTabMenuAlertFragment.this.listView.setVisibility(View.GONE);
                    DsmnMainTabMenuAlertFragment.this.noDataPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    DsmnMainTabMenuAlertFragment.this.noDataPanel.setVisibility(View.GONE);
                    DsmnMainTabMenuAlertFragment.this.listView.setVisibility(View.VISIBLE);
                    DsmnMainTabMenuAlertFragment.this.listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void refreshNotificationList()
    {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME,"refreshNotificationList");
        // Skips the call before the view exists or while another load is running, and logs it as
        // an error.
        if ( ! this.created || this.loadingData == true )
        {
            Logger.e(functionName + "not created or loading.");
            return;
        }
        this.loadingData = true;
        this.displayLoading(true, false);
        // Emptied and posted to the adapter at once, so the list shows no stale rows while the
        // database is read.
        this.notificationList.clear();
        uiHandler.post( () -> DsmnMainTabMenuAlertFragment.this.listAdapter.notifyDataSetChanged());
        try
        {
            // The read runs on the calling thread, and only view changes are posted to the
            // handler.
            List<DsmnElderNotification> dbData = DsmnDbDataAccess.getLatestElderNotification(this.getLifecycleActivity());
            for ( DsmnElderNotification item : dbData )
            {
                Logger.d(functionName + "elder-user-id=" + item.getElderUserId() + ", total-unread=" + item.getTotalUnread());
                // A queued image change marks its elder's row once and is then removed, while an
                // id with no matching row stays queued for a later refresh.
                if ( this.elderProfileChangedList.containsKey(item.getElderUserId()) )
                {
                    item.setElderImageChanged(true);
                    this.elderProfileChangedList.remove(item.getElderUserId());
                }
                this.notificationList.add(item);
            }
            this.displayLoading(false, false);
        }
        catch(DsmnException e)
        {
            // "DSMNI0005" shows the no-data panel with no dialog. Any other code logs, shows
            // whatever rows were added, and opens an error dialog.
            if ( e.getErrorCode().equals("DSMNI0005"))
                this.displayLoading(false, true);
            else
            {
                Logger.e(functionName + "get lastest elder notification from database fail.", e);
                this.displayLoading(false, false);
                DsmnResourcesUtility.displayErrorMessageDialog(this.getLifecycleActivity(), DsmnResourcesUtility.getErrorDisplayMessage(this.getLifecycleActivity(), e.getErrorCode()), null);
            }
        }
        // Reached after success or a handled DsmnException, which allows the next refresh to run.
        this.loadingData = false;
    }

    private void displayElderMainActivity(int pos)
    {
        // pos comes from the touch listener and indexes the same list the adapter shows.
        DsmnElderNotification elderNotification = this.notificationList.get(pos);

        try
        {
            // Covers the case where loading the user in onCreateView failed.
            if ( this.user == null )
                this.user = DsmnDbDataAccess.getUser(this.getLifecycleActivity());
            // Update current view elder to database.
            DsmnDbDataAccess.updateUserCurrentViewElder(this.getLifecycleActivity(), this.user.getUserId(), elderNotification.getElderUserId());
            // Display elder main activity.
            Intent intent = new Intent(this.getLifecycleActivity(), DsmnElderMainActivity.class);
            // The elder main activity receives the elder id under the same "elder_user_id" key
            // this fragment's arguments use.
            intent.putExtra("elder_user_id", elderNotification.getElderUserId());
            this.startActivity(intent);
        }
        catch(DsmnException e)
        {
            Logger.e("displayElderMainActivity" + "update user's view elder user to database fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(this.getLifecycleActivity(), this.getString(R.string.error_database_operation_fail), null);
        }
    }

    public void elderProfileChanged(PushElderProfileChangedData elderProfileChangedData)
    {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME,"elderProfileChanged");
        Logger.d(functionName + "elder-user-id=" + elderProfileChangedData.getElderUserId() + ", profile changed=" + elderProfileChangedData.isProfileImageChanged());
        // While hidden, only image changes are kept. Name changes are not queued and appear once
        // the next refresh reads the database.
        if ( ! this.viewDisplay )
        {
            if ( elderProfileChangedData.isProfileImageChanged() )
            {
                if (! this.elderProfileChangedList.containsKey(elderProfileChangedData.getElderUserId()) )
                    this.elderProfileChangedList.put(elderProfileChangedData.getElderUserId(), elderProfileChangedData.getElderUserId());
            }
        }
        else
        {
            try
            {
                // Only the first returned elder is used, and an empty result throws when indexed,
                // which the catch below logs.
                List<DsmnElder> dbElderList = DsmnDbDataAccess.getElder(this.getContext(), elderProfileChangedData.getElderUserId());
                boolean found = false;
                // Updates only the first row whose elder id matches, then stops.
                for (DsmnElderNotification item : this.notificationList)
                {
                    if (!item.getElderUserId().equals(elderProfileChangedData.getElderUserId()))
                        continue;
                    item.setElderUserName(dbElderList.get(0).getUserDetail().getName());
                    item.setElderProfileImagePath(dbElderList.get(0).getUserDetail().getProfileImagePath());
                    item.setElderImageChanged(elderProfileChangedData.isProfileImageChanged());
                    found = true;
                    break;
                }
                // The adapter is refreshed only when some row actually changed.
                if ( found )
                {
                    uiHandler.post( () -> DsmnMainTabMenuAlertFragment.this.listAdapter.notifyDataSetChanged());
                }
            }
            catch(Exception e)
            {
                Logger.e(functionName + "query elder data from database fail.", e);
            }
        }
    }

    /**
     * getActivity returns null while the fragment is not attached, and callers here use the result
     * without checking.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
