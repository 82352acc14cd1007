/*
 * Builds the settings tab as a five-entry list whose taps open the profile, privacy, notification
 * or about screens, or start logout. Logout is a chain: a confirmation dialog, then
 * logoutUserFromService sends a force-logout request built from the stored server, user and
 * app-data rows. On success, cancelJobs and deleteUserFromDb run, and logoutUser removes local
 * image folders and signs out of the login provider before displayLoginScreen restarts at the
 * login activity. The loggingOut and loadingData flags are shared along this chain; the failure
 * callback, the exception handlers and displayLoginScreen reset both and hide the progress bar.
 */
package com.gartenex.dinsowmini.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkManager;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.XmppUtility;
import com.gartenex.dinsowmini.activity.DsmnAboutActivity;
import com.gartenex.dinsowmini.activity.DsmnLoginActivity;
import com.gartenex.dinsowmini.activity.DsmnNotificationActivity;
import com.gartenex.dinsowmini.activity.DsmnUserPrivacyActivity;
import com.gartenex.dinsowmini.activity.DsmnUserProfileActivity;
import com.gartenex.dinsowmini.adapter.DsmnSettingMenuListAdapter;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserLogout;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersLogoutCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData;
import com.gartenex.dinsowmini.lib.utils.UserUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings tab: a fixed menu for user profile, privacy, notification, about and logout. Logout asks for
 * confirmation, calls the logout service, clears local data and returns to the login screen with a
 * fresh task.
 */
public class DsmnMainTabMenuSettingFragment extends Fragment  implements GoogleApiClient.OnConnectionFailedListener {

    private static final String CLASSNAME = "DsmnMainTabMenuSettingFragment";

    private CallbackManager     callbackManager;
    /**
     * Google sign-in client, built on the first onCreateView and handed to the host activity's
     * auto-management; logoutUser only signs out through it when it reports a connection.
     */
    private GoogleApiClient     googleApiClient;
    private ProgressBar         progressBar;
    private ListView            listView;
    /**
     * Menu captions; their order fixes the click positions handled in onItemClick, so adding or
     * reordering entries needs a matching change to the switch.
     */
    private List<String>        settings    = null;
    /**
     * Keeps the callback manager and sign-in client from being built again when this fragment
     * instance recreates its view; later views reuse the objects made the first time.
     */
    private boolean             initialized = false;
    /**
     * True from the moment the logout dialog is shown until it is cancelled, the request fails, or
     * the login screen is started; while set, another tap on logout opens nothing.
     */
    private boolean             loggingOut  = false;
    /**
     * True while the logout request and its follow-up steps run; the four navigation helpers do
     * nothing while it is set, so no screen opens mid-logout.
     */
    private boolean             loadingData = false;
    /**
     * Bound to the main looper, so progress bar changes run on the UI thread whichever thread
     * calls showProgressbar or hideProgressbar.
     */
    private Handler             uiHandler   = new Handler(Looper.getMainLooper());
    /**
     * Application context captured when logout starts; it stays null until logoutUserFromService
     * runs, so cancelJobs, deleteUserFromDb, logoutUser and displayLoginScreen depend on that call
     * having come first.
     */
    private Context             appContext  = null;

    public DsmnMainTabMenuSettingFragment() {
        // Required empty public constructor
    }

    public static DsmnMainTabMenuSettingFragment newInstance() {
        DsmnMainTabMenuSettingFragment fragment = new DsmnMainTabMenuSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if(!initialized){
            callbackManager = CallbackManager.Factory.create();

            // The options ask for email and profile; enableAutoManage lets the host activity
            // connect and disconnect the client with its own lifecycle, with this fragment as the
            // connection-failure listener.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(getLifecycleActivity())
                                                .enableAutoManage(getLifecycleActivity(), this)
                                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                                .build();
            initialized = true;
        }

        View view = inflater.inflate(R.layout.fragment_main_tab_menu_setting, container, false);

        // Progress bar control
        progressBar = view.findViewById(R.id.main_tab_setting_prgressbar);
        // List view control
        listView = view.findViewById(R.id.main_tab_setting_listview);

        // Built only once per instance; getString resolves the captions for the current locale at
        // that time.
        if(settings == null){
            settings = new ArrayList<>();
            settings.add(getString(R.string.caption_setting_user_profile));
            settings.add(getString(R.string.caption_setting_privacy));
            settings.add(getString(R.string.caption_setting_notification));
            settings.add(getString(R.string.caption_setting_about_program));
            settings.add(getString(R.string.caption_setting_logout));
        }
        // A new adapter is attached each time the view is inflated, because the ListView itself is
        // new each time.
        DsmnSettingMenuListAdapter adapter = new DsmnSettingMenuListAdapter(getLifecycleActivity(), settings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long l) {
                // Positions follow the order of the settings list: 0 profile, 1 privacy, 2
                // notification, 3 about, 4 logout. Any other position is ignored.
                switch (position){
                    case 0:
                        displaySettingUserProfile();
                        break;
                    case 1:
                        displayUserPrivacy();
                        break;
                    case 2:
                        displaySettingNotification();
                        break;
                    case 3:
                        displaySettingAboutProgram();
                        break;
                    case 4:
                        logoutProgram();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Takes the client out of the activity's auto-management and disconnects it when the view
        // goes away.
        googleApiClient.stopAutoManage(getLifecycleActivity());
        googleApiClient.disconnect();
    }

    /**
     * Each navigation helper opens its screen with a plain intent, but only when no logout request
     * is running.
     */
    private void displaySettingUserProfile(){
        if(!loadingData) {
            Intent intent = new Intent(getLifecycleActivity(), DsmnUserProfileActivity.class);
            startActivity(intent);
        }
    }

    private void displayUserPrivacy(){
        if(!loadingData) {
            Intent intent = new Intent(getLifecycleActivity(), DsmnUserPrivacyActivity.class);
            startActivity(intent);
        }
    }

    private void displaySettingNotification(){
        if(!loadingData) {
            Intent intent = new Intent(getLifecycleActivity(), DsmnNotificationActivity.class);
            startActivity(intent);
        }
    }

    private void displaySettingAboutProgram(){
        if(!loadingData) {
            Intent intent = new Intent(getLifecycleActivity(), DsmnAboutActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a custom confirmation dialog. Example: the first tap shows it and sets loggingOut; a
     * second tap is ignored; cancelling with back or an outside touch resets the flag through
     * onCancel.
     */
    private void logoutProgram(){
        if(!loggingOut) {
            final AlertDialog.Builder builder   = new AlertDialog.Builder(getLifecycleActivity());
            LayoutInflater inflater             = (LayoutInflater)getLifecycleActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view                           = inflater.inflate(R.layout.popup_ok_cancle, null);

            builder.setView(view);

            final AlertDialog alertDialog = builder.create();
            // Keeps the soft keyboard hidden while the dialog is shown.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Zero spacing removes the default padding around the custom layout.
            alertDialog.setView(view, 0, 0, 0, 0);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            // Allow the logout dialog to be opened again after it was cancelled
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loggingOut = false;
                }
            });
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width= WindowManager.LayoutParams.MATCH_PARENT;
            lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity= Gravity.CENTER;
            // A transparent window background leaves only the layout's own background visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView titleText = view.findViewById(R.id.popup_ok_cancel_title_text);
            titleText.setVisibility(View.GONE);

            TextView messageText = view.findViewById(R.id.popup_ok_cancel_messsage_text);
            messageText.setText(getString(R.string.message_confirm_logout_program));

            TextView negativeButton = view.findViewById(R.id.popup_ok_cancel_negative_button);
            negativeButton.setTextColor(Color.parseColor("#0000ff"));
            negativeButton.setText(getString(R.string.caption_cancel));
            // dismiss() does not fire the cancel listener, so the cancel button resets loggingOut
            // itself.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    loggingOut = false;
                }
            });

            TextView positiveButton = view.findViewById(R.id.popup_ok_cancel_positive_button);
            positiveButton.setTextColor(Color.parseColor("#0000ff"));
            positiveButton.setText(getString(R.string.caption_ok));
            // Starts the logout request before dismissing. Because dismiss() skips the cancel
            // listener, loggingOut stays true until the request chain ends.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutUserFromService();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            loggingOut = true;
        }
    }

    /**
     * Sets the busy flags, then reads the server and user rows and builds encrypted auth data. It
     * sends a force-logout request whose callbacks either carry the chain on or undo the busy
     * state.
     */
    private void logoutUserFromService(){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "logoutUserFromService");
        String authData = "";

        // A DsmnException while reading the server or user rows ends the attempt in the outer
        // catch without calling the service.
        try{
            loadingData = true;
            showProgressbar();
            appContext = requireActivity().getApplicationContext();

            // The device country code from the default locale, together with the timezone offset,
            // picks the stored server row.
            String countryCode  = Locale.getDefault().getCountry();
            // The offset DsmnCountryInfo gives, which keys the stored server rows, e.g. "+0700".
            String timezoneOffset = DsmnCountryInfo.create(appContext).getTimezoneOffset();
            Logger.d(funcName + "device country-code=" + countryCode);
            Logger.d(funcName + "device timezone-offset=" + timezoneOffset);

            DsmnServer server = DsmnDbDataAccess.getServer(getContext(), countryCode, timezoneOffset);
            Logger.d(funcName + "database country-code=" + server.getServerCountryCode());
            Logger.d(funcName + "database timezone-offset=" + server.getServerTimezoneOffset());

            DsmnUser user       = DsmnDbDataAccess.getUser(getContext());
            try{
                // The first stored app-data row supplies the device manufacturer, model and unique
                // key, which are combined with the token type. If this read throws DsmnException,
                // authData keeps its initial value and the request is still sent.
                List<DbEntityDsmnAppData> appDataList = DbDaoDsmnAppData.getAll(this.requireActivity());
                authData = UserUtils.createUserLogoutAuthData(user.getUserDetail().getCurrentUserTokenType(), appDataList.get(0).getDeviceManufacturer(),
                                                            appDataList.get(0).getDeviceModel(), appDataList.get(0).getDeviceUniqueKey());
            }catch (DsmnException e) {
                Logger.e(funcName + "get application data from database fail.", e);
            }
            Logger.d(funcName + "auth data=" + authData);

            // Combines the external user id, the token type and the selected server's service
            // address with fixed request identifiers.
            DsmnServiceRequest request = new DsmnServiceRequest(getContext(),
                                                                31313,
                                                                "3.1.10",
                                                                user.getCurrentExtUserId(),
                                                                user.getUserDetail().getCurrentUserTokenType(),
                                                                server.getServiceServer());

            // Sends the user id and the encrypted auth data. Success goes on to cancelJobs and
            // then deleteUserFromDb; failure is handled in the error callback below.
            DsmnUsersServiceDataAccess.forceLogout(request
                                                , user.getUserId()
                                                , DsmnCrypto.encryptData(authData)
                                                , new DsmnUsersLogoutCallback() {
                @Override
                public void onUsersLogedOut(int serviceCode, DsmnUserLogout userLogout) {
                    cancelJobs();
                    deleteUserFromDb();
                }
            }, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int serviceCode, String errorCode, String errorDesc, String errorSrc, String errorTrace, int httpStatus, DsmnServiceError serviceError) {
                    // Clears both flags and hides the progress bar so logout can be tried again,
                    // then logs every error field and shows the message mapped from errorCode.
                    loadingData = false;
                    hideProgressbar();
                    loggingOut = false;

                    Logger.e(funcName + "error-code=" + errorCode);
                    Logger.e(funcName + "error-desc=" + errorDesc);
                    Logger.e(funcName + "error-source=" + errorSrc);
                    Logger.e(funcName + "error-trace=" + errorTrace);
                    Logger.e(funcName + "http-status-code=" + httpStatus);
                    Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                    DsmnResourcesUtility.displayErrorMessageDialog(getContext(), DsmnResourcesUtility.getErrorDisplayMessage(getContext(), errorCode), serviceError);
                }
            });
        }catch (DsmnException e) {
            Logger.e(funcName + "get data from database fail.", e);
            loadingData = false;
            hideProgressbar();
            loggingOut = false;
        }
    }

    /**
     * deleteUser returns the removed user, and logoutUser uses it to choose which provider to sign
     * out of. A DsmnException here ends the chain before the login screen, with the busy state
     * undone.
     */
    private void deleteUserFromDb(){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteUserFromDb");

        try{
            DsmnUser user = DsmnDbDataAccess.deleteUser(appContext, false);
            logoutUser(user);
        }
        catch(DsmnException e){
            Logger.e(funcName + "delete user from database fail.", e);
            loadingData = false;
            hideProgressbar();
            loggingOut = false;
        }
    }

    /**
     * Deletes the elder directory and three image working folders under the app directory, then
     * signs out of the provider matching the stored token type. Both branches end in
     * displayLoginScreen.
     */
    public void logoutUser(DsmnUser user){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "logoutUser");
        String appDirPath   = DsmnUtility.getLocalAppDirPath(appContext);
        String elderDirPath = DsmnUtility.getLocalElderDirPath(appContext, "");

        Logger.d(funcName + "delete all data in elder directory.");
        DsmnUtility.deleteDirectoryRecursive(new File(elderDirPath), 0);
        Logger.d(funcName + "delete take photo file.");
        // Each working image folder sits directly under the app directory and is named after its
        // file type.
        DsmnUtility.deleteDirectoryRecursive(new File(appDirPath + File.separator + "take_photo_jpg"), 0);
        Logger.d(funcName + "delete cropped image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(appDirPath + File.separator + "cropped_image_jpg"), 0);
        Logger.d(funcName + "delete resized image file.");
        DsmnUtility.deleteDirectoryRecursive(new File(appDirPath + File.separator + "resized_image_jpg"), 0);

        // "f" marks a facebook login token
        if(user.getUserDetail().getCurrentUserTokenType().equals("f")) {
            Logger.d(funcName + "logout from facebook.");
            LoginManager.getInstance().logOut();
            displayLoginScreen();
        }
        else{
            // The Google sign-out is asynchronous, so the XMPP sign-out and the login screen wait
            // for its result callback. That callback does not inspect the returned status. A
            // client that is not connected skips straight to the same two steps.
            if(googleApiClient.isConnected()) {
                Logger.d(funcName + "logout from google.");
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Logger.d(funcName + "logout from google success.");
                        signoutXmppConnection();
                        displayLoginScreen();
                    }
                });
            }
            else{
                signoutXmppConnection();
                displayLoginScreen();
            }
        }
    }

    /**
     * Cancels work under three tags using the application context captured at logout start.
     */
    private void cancelJobs(){

        WorkManager.getInstance(appContext).cancelAllWorkByTag("WORKER_SYNC_USER_PUSH");
        WorkManager.getInstance(appContext).cancelAllWorkByTag("WORKER_UPDATE_PUSH_TOKEN");
        WorkManager.getInstance(appContext).cancelAllWorkByTag("WORKER_PUSH_PROCESSOR");
    }

    /**
     * Reads every stored elder and unsubscribes the push topic named by each robot's pubsub node.
     * A DsmnException from the elder query or from any elder ends it silently, leaving any
     * remaining topics subscribed.
     */
    private void unsubscribeAllPubsubNodes(){
        try {
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(getLifecycleActivity(), "");
            for (DsmnElder elder : elderList) {
                Logger.d("unsubscribeAllPubsubNodeselder-user-id=" + elder.getElderUserId() + ", name=" + elder.getUserDetail().getName() + ", robot-pubsub-node=" + elder.getRobotEjabberd().getEjbPubSubNode());
                XmppUtility.unsubscribeFcmTopic(elder.getRobotEjabberd().getEjbPubSubNode());
            }
        }catch(DsmnException e){
            // do nothing
        }
    }

    /**
     * Clears notifications and deletes the user row again, ignoring DsmnException. It then resets
     * the busy state and starts the login activity.
     */
    private void displayLoginScreen(){
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "displayLoginScreen");

        try {
            XmppUtility.cancelAllNotifications(appContext);
            DsmnDbDataAccess.deleteUser(appContext, false);
        }catch(DsmnException e){
            // do nothing
        }

        loadingData = false;
        hideProgressbar();
        loggingOut = false;

        Logger.d(funcName + "display login screen.");
        Intent intent = new Intent(appContext, DsmnLoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing activities so back cannot return to the main tabs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Posted through uiHandler so it takes effect on the main thread even when called from a
     * service callback.
     */
    private void showProgressbar(){
        uiHandler.post(new Runnable() {
           @Override
           public void run() {
               progressBar.setVisibility(View.VISIBLE);
           }
        });
    }

    private void hideProgressbar(){
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void signoutXmppConnection(){
    }

    /**
     * Returns the host activity through getActivity, which is null while the fragment is not
     * attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
