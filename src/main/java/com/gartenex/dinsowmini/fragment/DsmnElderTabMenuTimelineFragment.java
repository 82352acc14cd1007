/*
 * Shows one elder's notification timeline, read from the local database into a RecyclerView,
 * beside panels that dial the elder's hospital, open the elder's map location and start a video
 * call. onCreateView builds the views, reads the elder user id from the arguments and caches the
 * elder record. Only after it sets created can refreshNotificationList run, and onResume calls it
 * on each resume after clearing the app's status-bar notifications. The notification list is
 * shared with the adapter and filled in place, and view updates and activity launches are posted
 * to the main looper. Tapping a row or its icon opens a screen chosen by notification type, and
 * long-pressing a row with a first-read time offers to delete that type's notifications.
 */
package com.gartenex.dinsowmini.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnElderContactActivity;
import com.gartenex.dinsowmini.activity.DsmnElderHealhInformationActivity;
import com.gartenex.dinsowmini.activity.DsmnElderMonitorUserActivity;
import com.gartenex.dinsowmini.activity.DsmnElderProfileActivity;
import com.gartenex.dinsowmini.activity.DsmnElderTimelineMapsActivity;
import com.gartenex.dinsowmini.activity.DsmnRobotInstalledSoftwareActivity;
import com.gartenex.dinsowmini.activity.elder.timeline.ElderTimelineByTypeActivity;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel;
import com.gartenex.dinsowmini.adapter.DsmnElderNotificationListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnElderNotificationListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also acts as the adapter's listener, so the adapter reports taps on a view inside a row through
 * elderNotificationListSelected.
 */
public class DsmnElderTabMenuTimelineFragment extends Fragment
        implements DsmnElderNotificationListAdapterListener {
    // external bundle key
    private final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    private static final String CLASSNAME = "DsmnElderTabMenuTimelineFragment";

    // permission request code
    private static final int REQ_KEY_PERMISSIONS_CALL_PHONE = 21002;

    // local variable
    private Context                                parent;
    /**
     * Starts empty, is set from the arguments in onCreateView, and is replaced when
     * refreshNotificationList gets a different id. Every database query and every launched screen
     * uses the current value.
     */
    private String                                 elderUserId   = "";
    /**
     * The adapter receives this same instance in onCreateView. The code only clears, fills and
     * trims it in place and never reassigns it, and then tells the adapter through
     * notifyDataSetChanged.
     */
    private List<DsmnElderNotification>            notificationList   = new ArrayList<>();
    private DsmnElderNotificationListAdapter       listAdapter;
    private RecyclerView                           listView;
    private RelativeLayout                         loadingPanel;
    private RelativeLayout                         noDataPanel;
    private ConstraintLayout                       emergencyPanel;
    private ConstraintLayout                       mapPanel;
    private ConstraintLayout                       videoCallPanel;
    /**
     * Set at the end of onCreateView. refreshNotificationList returns at once while it is false,
     * because the list view, panels and adapter do not exist yet.
     */
    private boolean                                created = false;
    /**
     * Stops a second refresh from starting while one is running. It is set and cleared inside
     * refreshNotificationList.
     */
    private boolean                                loadingData = false;
    /**
     * Cached elder record that supplies the elder's name and robot serial number. It is null until
     * loaded, reset to null when the elder id changes, and reloaded on demand by ensureElder.
     */
    private DsmnElder                              elder = null;

    // local variables
    private boolean                                mCallPhonePermissionGranted = false;
    private boolean                                mViewInRowItemSelected = false;

    /**
     * The framework recreates fragments through a no-argument constructor, so the elder id travels
     * in the arguments bundle rather than in a constructor parameter.
     */
    public DsmnElderTabMenuTimelineFragment() {}

    /**
     * Stores the elder user id in the arguments, where onCreateView reads it. Fragments built with
     * the bare constructor have no arguments, and requireArguments would then throw.
     */
    public static DsmnElderTabMenuTimelineFragment newInstance(String elderUserId) {
        DsmnElderTabMenuTimelineFragment fragment = new DsmnElderTabMenuTimelineFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails fast when the fragment is not attached, because parent serves as the context for
        // every view, database call, dialog and intent in this class.
        Objects.requireNonNull(getLifecycleActivity(), "getActivity() is null.");
        parent = getLifecycleActivity();
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_elder_tab_menu_timeline, container, false);

        listView = (RecyclerView) view.findViewById(R.id.elder_tab_timeline_listview);
        RecyclerView.LayoutManager mLayoutManager = new RecyclerViewLinearLayoutManager(parent);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(parent, LinearLayoutManager.VERTICAL));
        // Row taps and long presses come back as adapter positions, which the two handlers use
        // directly as indexes into notificationList.
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(parent,
                listView, new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        recyclerViewItemSelected(position);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        recylerViewItemLongSelected(position);
                    }
                }));

        // The adapter gets notificationList itself, plus this fragment as the listener for taps on
        // a row's icon.
        listAdapter = new DsmnElderNotificationListAdapter(parent, notificationList, this);
        listView.setAdapter(listAdapter);

        loadingPanel = (RelativeLayout) view.findViewById(R.id.view_loading_panel);
        noDataPanel = (RelativeLayout) view.findViewById(R.id.view_no_data_panel);

        elderUserId = requireArguments().getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(logPrefix + "elder-user-id=" + elderUserId);

        // Each panel starts one action. Emergency goes through the CALL_PHONE check before dialing
        // the hospital, map opens the stored location, and video call starts a call to this elder.
        emergencyPanel = (ConstraintLayout) view.findViewById(R.id.elder_tab_emergency_panel);
        emergencyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallPhonePermission();
            }
        });

        mapPanel = (ConstraintLayout) view.findViewById(R.id.elder_tab_map_panel);
        mapPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openElderMap();
            }
        });

        videoCallPanel = (ConstraintLayout) view.findViewById(R.id.elder_tab_videocall_panel);
        videoCallPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCall();
            }
        });

        // Caches the elder now. Any failure, including an empty result that makes get(0) throw, is
        // only logged; elder then stays null and ensureElder retries when a screen needs it.
        try {
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(parent, elderUserId);
            elder = elderList.get(0);
        }
        catch (Exception e) {
            Logger.e(logPrefix + "get data from database fail.", e);
        }

        // From here on refreshNotificationList can run. The first load comes from onResume, which
        // the lifecycle calls after the view is created.
        created = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // remove remaining notifications
        NotificationManager notificationManager = (NotificationManager)parent.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only this elder's.
        Objects.requireNonNull(notificationManager);
        notificationManager.cancelAll();

        // Reloads on every resume, so changes made on screens opened from here appear on return.
        refreshNotificationList(elderUserId);
    }

    /**
     * display loading animation
     *
     * @param displayFlag true = display loading, false = hidden loading
     * @param noData true = display no data panel after loading
     */
    private void displayLoading(boolean displayFlag, boolean noData) {
        // Posts its work to the main looper, so any thread may call it; even on the main thread
        // the change runs later, not before the call returns. The loading image must be an
        // AnimationDrawable, or the casts throw. (true, any) hides the list and the no-data panel
        // and starts the animation. (false, true) stops it and shows the no-data panel. (false,
        // false) stops it, shows the list and refreshes the adapter.
        Handler displayLoadingHandler = new Handler(Looper.getMainLooper());
        displayLoadingHandler.post(() -> {
            ImageView imgView = (ImageView) loadingPanel.findViewById(R.id.view_loading_image);

            if (displayFlag) {
                // start loading
                listView.setVisibility(View.GONE);
                noDataPanel.setVisibility(View.GONE);
                ((AnimationDrawable) imgView.getDrawable()).start();
                loadingPanel.setVisibility(View.VISIBLE);
            }
            else {
                // stop loading
                ((AnimationDrawable) imgView.getDrawable()).stop();
                loadingPanel.setVisibility(View.GONE);

                if (noData) {
                    // set no data information
                    listView.setVisibility(View.GONE);
                    noDataPanel.setVisibility(View.VISIBLE);
                }
                else {
                    // display listview
                    noDataPanel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // Only this branch refreshes the adapter, so rows appended to notificationList
                    // appear once loading ends without the no-data flag.
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * refresh elder notification list
     *
     * @param refreshElderUserId elder user id.
     */
    public void refreshNotificationList(String refreshElderUserId) {
        // While the view is not built or another refresh is running, the call is dropped rather
        // than queued.
        if (!created || loadingData) {
            return;
        }

        loadingData = true;
        displayLoading(true, false);

        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "refreshNotificationList");

        Logger.d(logPrefix + "refresh-elder-user-id=" + refreshElderUserId);
        // Switching to another elder clears the cached elder so ensureElder loads the new one.
        if (!refreshElderUserId.equals(elderUserId)) {
            Logger.d(logPrefix + "change user id, old-user-id=" + elderUserId);
            elderUserId = refreshElderUserId;
            elder = null;
            notificationList.clear();
        }

        // Empties the shared list before querying; the posted notify makes the adapter reread it.
        notificationList.clear();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> listAdapter.notifyDataSetChanged());

        try {
            List<DsmnElderNotification> elderNotificationList =
                    DsmnDbDataAccess.getElderNotification(parent, elderUserId, "");
            // On success the rows are appended and loading ends by showing the list, even when the
            // query returned no rows.
            notificationList.addAll(elderNotificationList);
            displayLoading(false,false);
        }
        catch (DsmnException e) {
            // This error code is neither logged nor shown to the user. It only chooses between the
            // no-data panel, when the list is empty, and the list view.
            if (e.getErrorCode().equals("DSMNI0005")) {
                if (notificationList.size() == 0) {
                    displayLoading(false, true);
                }
                else {
                    displayLoading(false, false);
                }
            }
            else {
                // Any other error code is logged and shown in an error dialog whose text is looked
                // up from that code.
                Logger.e(logPrefix + "get elder notification from database fail.", e);
                displayLoading(false, false);
                DsmnResourcesUtility.displayErrorMessageDialog(parent,
                        DsmnResourcesUtility.getErrorDisplayMessage(parent, e.getErrorCode()),
                        null);
            }
        }

        loadingData = false;
    }

    //****************************************************************************************
    // RecyclerView Item Click Listener
    //****************************************************************************************
    private void recyclerViewItemSelected(int position) {
        // Looks the row up by adapter position; the notification type read below decides which
        // screen opens.
        DsmnElderNotification notification = notificationList.get(position);
        Logger.d(CLASSNAME, "recyclerViewItemSelected",
                "row=" + Integer.toString(position));
        Logger.d(CLASSNAME, "recyclerViewItemSelected",
                "elder-user-id=" + notification.getElderUserId());
        Logger.d(CLASSNAME, "recyclerViewItemSelected",
                "cmd=" + Integer.toString(notification.getNotificationType()));

        // software and measurement rows open their own screens, the others the list of their type
        int type = notification.getNotificationType();
        // Example: a ROBOT_SOFTWARE_UPDATE_STATUS row opens the installed-software screen, which
        // needs the cached elder for its robot serial number. A ROBOT_BLOOD_PRESSURE_MEASURED row
        // opens health information with only the elder id.
        if (type == PushCmds.ROBOT_SOFTWARE_UPDATE_AVAILABLE || type == PushCmds.ROBOT_SOFTWARE_UPDATE_STATUS) showRobotInstalledSoftware();
        else if (type == PushCmds.ROBOT_BLOOD_PRESSURE_MEASURED) showElderHealthInformation();
        else showElderNotificationActivity(notification);
    }

    private void recylerViewItemLongSelected(int position) {
        // Only rows with a non-empty first-read time can be deleted; a long press on any other row
        // does nothing. A null first-read time would throw here.
        if (notificationList.get(position).getFirstReadDt().length() > 0) {
            // delete all notification
            confirmDeleteNotification(position);
        }
    }

    //****************************************************************************************
    // Elder's Notification List Item View Click Listener
    //****************************************************************************************
    @Override
    public void elderNotificationListSelected(int position, int iconType) {
        // Called by the adapter for a tap inside a row. iconType is only logged, so every icon
        // opens the by-type timeline for that row's notification.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "elderNotificationListSelected");

        mViewInRowItemSelected = true;
        DsmnElderNotification notification = notificationList.get(position);
        Logger.d(logPrefix + "row=" + Integer.toString(position) +
                ", iconType=" + Integer.toString(iconType));
        Logger.d(logPrefix + "elder-user-id=" + notification.getElderUserId());

        // display multi notification list
        showElderNotificationActivity(notification);
    }

    /**
     * Needs a front camera; without one, an error dialog appears and nothing starts. The call
     * screen opens in MAKE_CALL mode with the normal video mode, this elder's id and an empty
     * notification id.
     */
    private void startVideoCall() {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "startVideoCall");

        Logger.d(logPrefix + "check device has front camera");

        if (parent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // start video call activity.
            Intent intent = new Intent(parent, VideoCallActivity.class);
            intent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.MAKE_CALL.getRawValue());
            intent.putExtra("videocall_mode", VideoCallActivity.VIDEO_CALL_MODE_NORMAL);
            intent.putExtra("elder_user_id", elderUserId);
            intent.putExtra("notification_id", "");
            Handler videoCallHandler = new Handler(Looper.getMainLooper());
            videoCallHandler.post(() -> startActivity(intent));
        }
        else {
            DsmnResourcesUtility.displayErrorMessageDialog(parent,
                    getString(R.string.error_device_no_front_camera), null);
        }
    }

    /**
     * Rereads the elder from the database instead of using the cached record, so a location
     * changed since onCreateView is picked up. The coordinate is split on the comma: "35.5, 139.7"
     * gives "35.5" and " 139.7", the second part is trimmed, and the map screen gets 35.5 and
     * 139.7 plus the address and elder id.
     */
    private void openElderMap() {
        try {
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(parent, elderUserId);
            String mapCoord = elderList.get(0).getUserDetail().getMapCoordinate();
            String address = elderList.get(0).getUserDetail().getAddress();

            if (mapCoord.length() > 0) {
                // open map
                String[] token = mapCoord.split(",");
                Intent intent = new Intent(parent, DsmnElderTimelineMapsActivity.class);
                intent.putExtra("latitude", Double.parseDouble(token[0]));
                intent.putExtra("longitude", Double.parseDouble(token[1].trim()));
                intent.putExtra("address", address);
                intent.putExtra("elder_user_id", elderUserId);
                Handler mapHandler = new Handler(Looper.getMainLooper());
                mapHandler.post(() -> startActivity(intent));
            }
            else {
                // no map coordinate data error. display error dialog
                Logger.e("no elderly's map coordinate value.");
                DsmnResourcesUtility.displayAlertMessageDialog(parent,
                        parent.getString(R.string.message_elder_map_not_set), null);
            }
        }
        catch (DsmnException e) {
            // A database failure here is only logged, and the user sees no dialog.
            Logger.e("get elder from database fail.", e);
        }
    }

    /**
     * Opens the dialer through ACTION_DIAL with the hospital number filled in, so the user still
     * confirms the call. This happens only once mCallPhonePermissionGranted has been set by
     * getCallPhonePermission or by the permission result.
     */
    private void makePhoneCallToHospital() {
        try {
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(parent, elderUserId);
            DsmnElder elderData = elderList.get(0);
            String hospitalPhoneNo = elderData.getUserDetail().getHospitalPhone();

            // An empty hospital number shows an alert whatever the permission state. A non-empty
            // number without the permission flag does nothing.
            if (!hospitalPhoneNo.isEmpty()) {
                if (mCallPhonePermissionGranted) {
                    // start call hospital
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + hospitalPhoneNo));
                    Handler callPhoneHandler = new Handler(Looper.getMainLooper());
                    callPhoneHandler.post(() -> startActivity(callIntent));
                }
            }
            else {
                // no hospital phone number. display error dialog
                Logger.e("no elderly's hospital phone number value.");
                DsmnResourcesUtility.displayAlertMessageDialog(parent,
                        parent.getString(R.string.message_elder_hospital_phone_not_set), null);
            }
        }
        catch (DsmnException e) {
            Logger.e("get elder from database fail.", e);
        }
    }

    //****************************************************************************************
    // CALL PHONE permission check
    //****************************************************************************************
    private void getCallPhonePermission() {
        // Entry point of the emergency panel. If CALL_PHONE is already held, the dial happens at
        // once. Otherwise the system prompt opens, and Fragment.requestPermissions routes the
        // answer to onRequestPermissionsResult with REQ_KEY_PERMISSIONS_CALL_PHONE.
        if (ContextCompat.checkSelfPermission(parent, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            mCallPhonePermissionGranted = true;

            // make a phone call to hospital
            makePhoneCallToHospital();
        }
        else {
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, REQ_KEY_PERMISSIONS_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the CALL_PHONE request code is handled. A grant sets the flag and dials; a denial
        // leaves the flag unchanged and nothing happens.
        switch (requestCode) {
            case REQ_KEY_PERMISSIONS_CALL_PHONE:
                // result arrays are empty when the request was interrupted
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CALL_PHONE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mCallPhonePermissionGranted = true;

                        // make a phone call to hospital
                        makePhoneCallToHospital();
                    }
                }
                break;
        }
    }

    //****************************************************************************************
    // Delete notification
    //****************************************************************************************
    private void deleteNotification(int position) {
        // Deletes every stored notification of the row's type for this elder through
        // deleteNotificationByCmd. It then removes just the row at position from the in-memory
        // list and refreshes the adapter.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "deleteNotification");
        int cme = notificationList.get(position).getNotificationType();
        Logger.d(logPrefix + "cme=" + Integer.toString(cme));


        try {
            DsmnDbDataAccess.deleteNotificationByCmd(parent, elderUserId, cme);

            // Reached only after the database delete succeeded. On failure the list stays as it
            // was and an error dialog is shown.
            notificationList.remove(position);
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> listAdapter.notifyDataSetChanged());
        }
        catch (DsmnException e) {
            Logger.e(logPrefix + "delete notification fail.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(parent,
                    getString(R.string.error_database_operation_fail), null);
        }
    }

    private void showRobotInstalledSoftware() {
        // Needs the cached elder for the robot serial number. When ensureElder returns false, it
        // has already shown an error dialog.
        if (!ensureElder()) return;
        Intent intent = new Intent(parent, DsmnRobotInstalledSoftwareActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        intent.putExtra("robot_serial_no", elder.getRobotSerialNo());
        Handler intentHandler = new Handler(Looper.getMainLooper());
        intentHandler.post(() -> startActivity(intent));
    }

    private void showElderMonitorUserList() {
        Intent intent = new Intent(parent, DsmnElderMonitorUserActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        Handler intentHandler = new Handler(Looper.getMainLooper());
        intentHandler.post(() -> startActivity(intent));
    }

    /**
     * Needs only the elder id, so unlike the software and timeline screens it never loads the
     * elder record.
     */
    private void showElderHealthInformation() {
        Intent intent = new Intent(parent, DsmnElderHealhInformationActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        Handler intentHandler = new Handler(Looper.getMainLooper());
        intentHandler.post(() -> startActivity(intent));
    }

    //****************************************************************************************
    // Confirm delete elders' notification (delete all)
    //****************************************************************************************
    private void confirmDeleteNotification(final int position) {
        // Builds the OK/cancel popup as a custom dialog. position is the row index from the long
        // press, and Delete later uses it unchanged.
        final AlertDialog.Builder mPopup = new AlertDialog.Builder(parent);
        View mPopUpView = ((Activity) parent).getLayoutInflater().inflate(R.layout.popup_ok_cancle, null);

        final AlertDialog        mAlertDialog;
        mAlertDialog = mPopup.create();
        Objects.requireNonNull(mAlertDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mAlertDialog.setView(mPopUpView, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setCancelable(true);

        // Stretches the dialog to full width, centred, over a transparent window background, so
        // only the popup layout's own drawing shows.
        WindowManager.LayoutParams lp = Objects.requireNonNull(mAlertDialog.getWindow()).getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // display dialog title
        ((TextView) mPopUpView.findViewById(R.id.popup_ok_cancel_title_text)).setText(getString(R.string.app_name));
        ((TextView) mPopUpView.findViewById(R.id.popup_ok_cancel_messsage_text)).setText(getString(R.string.message_confirm_delete_elder_notification));

        // cancel button
        TextView no_btn = mPopUpView.findViewById(R.id.popup_ok_cancel_negative_button);
        no_btn.setTextColor(Color.parseColor("#0000ff"));
        no_btn.setText(getString(R.string.caption_cancel));
        no_btn.setOnClickListener(v -> mAlertDialog.dismiss());

        TextView yes_btn = mPopUpView.findViewById(R.id.popup_ok_cancel_positive_button);
        yes_btn.setTextColor(Color.parseColor("#ff0000"));
        yes_btn.setText(getString(R.string.caption_delete));
        // Delete runs the database removal first and then closes the dialog. A failed delete shows
        // its error dialog and still closes this one.
        yes_btn.setOnClickListener(v -> {
            // delete all elder notification from database
            deleteNotification(position);

            // close dialog
            mAlertDialog.dismiss();
        });

        mPopup.setView(mPopUpView);
        mAlertDialog.show();
    }

    //****************************************************************************************
    // Elder Contact Screen
    //****************************************************************************************
    private void showElderProfileScreen() {
        Intent intent = new Intent(parent, DsmnElderProfileActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        Handler startActivityHandler = new Handler(Looper.getMainLooper());
        startActivityHandler.post(() -> startActivity(intent));
    }

    private void showElderContactScreen() {
        Intent intent = new Intent(parent, DsmnElderContactActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        Handler startActivityHandler = new Handler(Looper.getMainLooper());
        startActivityHandler.post(() -> startActivity(intent));
    }

    //****************************************************************************************
    // Display selected notification screen
    //****************************************************************************************
    private void showElderNotificationActivity(DsmnElderNotification notification) {
        // Opens the timeline filtered to this notification's type. The elder name comes from the
        // cached elder, loaded again when missing.
        if (!ensureElder()) return;
        Intent intent = new Intent(parent, ElderTimelineByTypeActivity.class);
        intent.putExtra("elder_user_id", elderUserId);
        intent.putExtra("elder_name", elder.getUserDetail().getName());
        intent.putExtra("notification_type", notification.getNotificationType());
        intent.putExtra("notification_type_name", notification.getNotificationTypeName());
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> startActivity(intent));
    }

    /**
     * Returns true once elder is loaded, loading it on first use. An empty result makes get(0)
     * throw and is caught like any database error: it is logged, an error dialog is shown and
     * false is returned, so callers open nothing.
     */
    private boolean ensureElder() {
        if (elder == null) {
            try {
                elder = DsmnDbDataAccess.getElder(parent, elderUserId).get(0);
            }
            catch (Exception e) {
                Logger.e(CLASSNAME + " get elder from database fail.", e);
                DsmnResourcesUtility.displayErrorMessageDialog(parent,
                        getString(R.string.error_database_operation_fail), null);
                return false;
            }
        }
        return elder != null;
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
