/*
 * Builds the "more" tab of an elder's screen: a vertical list of menu entries, each of which opens
 * a separate activity about one elder. onCreateView reads the current user and the viewed elder id
 * from the local database, fills menuList with up to nine entries (the privacy entry only when the
 * user owns that elder), and hands the same list to the adapter and the touch listener. A tap
 * looks up the entry at the tapped position and dispatches on its menu type string to one of the
 * show methods. Each show method starts its activity with the elderUserId field as the
 * "elder_user_id" extra.
 */
package com.gartenex.dinsowmini.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnElderContactActivity;
import com.gartenex.dinsowmini.activity.DsmnElderGeneralReminderActivity;
import com.gartenex.dinsowmini.activity.DsmnElderGuessGameActivity;
import com.gartenex.dinsowmini.activity.DsmnElderHealthInfo2Activity;
import com.gartenex.dinsowmini.activity.DsmnElderMonitorUserActivity;
import com.gartenex.dinsowmini.activity.DsmnElderPillReminderActivity;
import com.gartenex.dinsowmini.activity.DsmnElderPrivacyActivity;
import com.gartenex.dinsowmini.activity.DsmnElderProfileActivity;
import com.gartenex.dinsowmini.activity.ElderNotifySettingsActivity;
import com.gartenex.dinsowmini.activity.data.DsmnElderTabMoreMenu;
import com.gartenex.dinsowmini.adapter.DsmnElderTabMoreListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DsmnElderTabMenuMoreFragment extends Fragment {
    /**
     * Tag passed to Logger together with the method name.
     */
    private static final String CLASSNAME = "DsmnElderTabMenuMoreFragment";

    /**
     * Arguments key for the elder id; the show methods use the same text, "elder_user_id", as
     * their intent extra key.
     */
    private static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private RecyclerView listView;

    private DsmnElderTabMoreListAdapter listAdapter;

    /**
     * Shared by the adapter and the click handler, so a position from the list view indexes
     * straight into it.
     */
    private List<DsmnElderTabMoreMenu> menuList = new ArrayList<>();

    /**
     * Ends up holding the id read from the database in onCreateView, and each launched activity
     * receives this value.
     */
    private String elderUserId;

    /**
     * The framework recreates fragments through this no-argument constructor, restoring the
     * arguments set in newInstance.
     */
    public DsmnElderTabMenuMoreFragment() {
    }

    /**
     * Stores the id in the arguments bundle rather than a field, so the value survives the
     * fragment being destroyed and recreated by the system.
     */
    public static DsmnElderTabMenuMoreFragment newInstance(String elderUserId) {
        DsmnElderTabMenuMoreFragment fragment = new DsmnElderTabMenuMoreFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elder_tab_menu_more, container, false);

        // The list is a field, and onCreateView can run again on the same instance when the view
        // is rebuilt; clearing prevents every entry from appearing twice.
        menuList.clear();

        // get data from arguments
        elderUserId = getArguments().getString(BUNDLE_KEY_ELDER_USER_ID);
        // The id from the arguments is only logged here, because the next block replaces it.
        Logger.d(CLASSNAME, "onCreateView", "elder-user-id: " + elderUserId);

        // All database reads come first, so a DsmnException leaves menuList empty, with no layout
        // manager, touch listener or adapter attached, and the inflated view is still returned.
        try {
            DsmnUser user = DsmnDbDataAccess.getUser(getLifecycleActivity());
            // Overwrites the argument value with the viewed elder id stored in the database;
            // ownership is checked and activities are launched with this id.
            elderUserId = DsmnDbDataAccess.getUserViewElderUserId(getLifecycleActivity());
            boolean isOwner = DsmnDbDataAccess.checkUserIdIsOwnerOfElder(getLifecycleActivity(), elderUserId, user.getUserId());

            // profile menu
            DsmnElderTabMoreMenu menu = new DsmnElderTabMoreMenu();
            // Menu types are the strings "1" to "9", matched in onClick by equals; the title and
            // icon are resource ids resolved by the adapter.
            menu.setMenuType("1");
            menu.setImageId(R.drawable.ic_elderly);
            menu.setTitleLocalizedId(R.string.caption_setting_elder_profile);
            menuList.add(menu);

            // pill reminder menu
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("2");
            menu.setImageId(R.drawable.ic_pill);
            menu.setTitleLocalizedId(R.string.caption_setting_pill_reminder);
            menuList.add(menu);

            // contact person menu
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("3");
            menu.setImageId(R.drawable.ic_contact);
            menu.setTitleLocalizedId(R.string.caption_setting_contact_person);
            menuList.add(menu);

            // general reminder menu
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("4");
            menu.setImageId(R.drawable.ic_general_reminder);
            menu.setTitleLocalizedId(R.string.caption_setting_general_reminder);
            menuList.add(menu);

            // caregiver menu
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("5");
            menu.setImageId(R.drawable.ic_caregiver);
            menu.setTitleLocalizedId(R.string.caption_setting_takecare_user);
            menuList.add(menu);

            // guess game menu
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("6");
            menu.setImageId(R.drawable.ic_game_who);
            menu.setTitleLocalizedId(R.string.caption_setting_guess_game);
            menuList.add(menu);

            // health information
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("7");
            menu.setImageId(R.drawable.ic_vital_sign);
            menu.setTitleLocalizedId(R.string.caption_health_information);
            menuList.add(menu);

            // Non-owners do not get type "8", so the later entries move up one position; for
            // example, a non-owner tapping position 7 gets type "9", not "8".
            if (isOwner) {
                // privacy
                menu = new DsmnElderTabMoreMenu();
                menu.setMenuType("8");
                menu.setImageId(R.drawable.ic_elder_privacy);
                menu.setTitleLocalizedId(R.string.caption_setting_privacy);
                menuList.add(menu);
            }

            // notification settings for elderly
            menu = new DsmnElderTabMoreMenu();
            menu.setMenuType("9");
            menu.setImageId(R.drawable.ic_elder_notify_settings);
            menu.setTitleLocalizedId(R.string.caption_elderly_notification_settings);
            menuList.add(menu);

            listView = (RecyclerView) rootView.findViewById(R.id.elder_tab_more_listview);
            RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(getLifecycleActivity());
            listView.setLayoutManager(layoutManager);
            listView.setItemAnimator(new DefaultItemAnimator());
            // Taps are detected by a touch listener on the RecyclerView rather than by the
            // adapter's item views; the callback receives the adapter position of the tapped row.
            listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(getLifecycleActivity(), listView, new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Dispatching on the entry's type rather than on the raw position keeps the
                    // mapping right whether or not the privacy entry is present.
                    DsmnElderTabMoreMenu menu = menuList.get(position);

                    if (menu.getMenuType().equals("1")) {
                        showElderProfileActivity();
                    } else if (menu.getMenuType().equals("2")) {
                        showElderPillReminderActivity();
                    } else if (menu.getMenuType().equals("3")) {
                        showElderPhoneBookActivity();
                    } else if (menu.getMenuType().equals("4")) {
                        showElderGeneralReminderActivity();
                    } else if (menu.getMenuType().equals("5")) {
                        showElderCaregiverActivity();
                    } else if (menu.getMenuType().equals("6")) {
                        showElderGuessGameActivity();
                    } else if (menu.getMenuType().equals("7")) {
                        showElderHealthInformationActivity();
                    } else if (menu.getMenuType().equals("8")) {
                        showElderPrivacyActivity();
                    } else {
                        showElderNotifySettingsActivity();
                    }

                }

                @Override
                public void onLongClick(View view, int position) {
                    // nothing
                }
            }));
            // The adapter gets the same list instance that the click handler reads, so the rows
            // shown and the entries dispatched stay in step.
            listAdapter = new DsmnElderTabMoreListAdapter(getLifecycleActivity(), menuList);
            listView.setAdapter(listAdapter);
        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "onCreateView", "get data from database fail.", e);
        }

        return rootView;
    }

    /**
     * Like the other show methods, this one reads elderUserId when tapped, which is the value set
     * in onCreateView.
     */
    private void showElderProfileActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderProfileActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderPillReminderActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderPillReminderActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderPhoneBookActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderContactActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderGeneralReminderActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderGeneralReminderActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    /**
     * The caregiver entry opens the monitor-user activity.
     */
    private void showElderCaregiverActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderMonitorUserActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderGuessGameActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderGuessGameActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    /**
     * The health information entry opens DsmnElderHealthInfo2Activity.
     */
    private void showElderHealthInformationActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderHealthInfo2Activity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderPrivacyActivity() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderPrivacyActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    private void showElderNotifySettingsActivity() {
        Intent intent = new Intent(getLifecycleActivity(), ElderNotifySettingsActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        startActivity(intent);
    }

    /**
     * Single access point for the hosting activity, used as the context for database calls, the
     * layout manager, the touch listener, the adapter and every intent.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
