/*
 * Onboarding here runs as a chain of callbacks. onCreate reads the robot serial number and the
 * policy version from the extras, and loads the server and user from the local database;
 * createServiceRequest needs both of those for every call. A search leads to onSearchedElder,
 * which opens the result list. The pick comes back to onActivityResult, which asks the service to
 * map the elder to the robot. onElderMappedWithRobot then saves the elder locally and starts the
 * owner-policy acceptance, whose success callback stores the acceptance and opens the main screen.
 * Any failed service call ends in onCallServiceFail, which hides the loading state.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnSearchedElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderMappedWithRobotCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderSearchCallback;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.core.service.privacy.req.DsmnPrivacyUserAcceptanceReq;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacyAcceptance;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Links an existing elder to a robot: searches elders by a value, lets the user pick one on
 * DsmnSearchElderResultActivity, maps the elder to the robot, then finishes as
 * DsmnRegisterElderActivity does after a create (local store, owner-policy acceptance, main screen).
 */
public class DsmnSearchElderActivity extends AppCompatActivity
        implements DsmnServiceApiErrorCallback, DsmnElderSearchCallback, DsmnElderMappedWithRobotCallback {

    /**
     * Required extra: the robot that the chosen elder is mapped to. It is also sent and stored
     * with the policy acceptance.
     */
    public static final String BUNDLE_KEY_ROBOT_SERIAL_NO = "robot_serial_no";

    /**
     * Required extra: the owner policy version, which is sent to the privacy service and saved in
     * the local acceptance record.
     */
    public static final String BUNDLE_KEY_OWNER_POLICY_VERSION = "owner_policy_version";

    private static final String CLASSNAME = "DsmnSearchElderActivity";

    /**
     * Request code for the elder picked on DsmnSearchElderResultActivity.
     */
    private static final int REQ_CODE_SEARCH_ELDER_RESULT = 2101;

    private DsmnUser user;

    private DsmnServer server;

    private String robotSerialNo = "";

    private String ownerPolicyVersion = "";

    /**
     * Set by onElderMappedWithRobot and read later by acceptOwnerPrivacyPolicy and its callback.
     * It is null before a mapping succeeds.
     */
    private DsmnElder mappedElder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_elder);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras. Bundle.getString returns null for a key that is
        // absent.
        robotSerialNo = bundle.getString(BUNDLE_KEY_ROBOT_SERIAL_NO);
        ownerPolicyVersion = bundle.getString(BUNDLE_KEY_OWNER_POLICY_VERSION);
        Logger.d(funcName + "robot-serial-no.=" + robotSerialNo + ", owner-policy-version=" + ownerPolicyVersion);

        Button searchButton = findViewById(R.id.search_elder_button);
        searchButton.setOnClickListener(view -> searchElder());

        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
        } catch (DsmnException e) {
            Logger.e(funcName + "get data from database fail.", e);

            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_database_operation_fail), null);
            // With the button disabled, searchElder can't run, so createServiceRequest is never
            // reached with a null user or server through a search.
            searchButton.setEnabled(false);
        }
    }

    /**
     * Every request shares the user's current external id, token type and service server. Only the
     * request code differs, and it tells the callbacks and onCallServiceFail which call answered.
     */
    private DsmnServiceRequest createServiceRequest(int requestCode) {
        return new DsmnServiceRequest(this,
                requestCode,
                "3.1.10",
                user.getCurrentExtUserId(),
                user.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());
    }

    private void searchElder() {
        EditText valueText = findViewById(R.id.search_elder_value);
        // The value is trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String value = valueText.getText().toString().trim();
        Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "searchElder") + "value=" + value);

        if (value.length() == 0) {
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.message_missing_search_elder_value), null);
            return;
        }

        // Disables the button so a second search can't start. A callback or onCallServiceFail
        // turns loading off again.
        displayLoading(true);
        DsmnEldersServiceDataAccess.searchElder(createServiceRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_SEARCH_ELDER), this, this, value);
    }

    @Override
    public void onSearchedElder(int requestCode, DsmnSearchedElder searchedElder) {
        displayLoading(false);

        // A null result, a null list and an empty list are all reported as not found.
        if (searchedElder == null || searchedElder.getElderList() == null || searchedElder.getElderList().isEmpty()) {
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.message_search_elder_not_found), null);
            return;
        }

        // Each entry is "userId|name|profileImagePath", as DsmnSearchElderResultActivity reads it.
        ArrayList<String> elderList = new ArrayList<>();
        for (DsmnElder elder : searchedElder.getElderList()) {
            // Plain concatenation turns a null name or image path into the text "null".
            elderList.add(elder.getElderUserId() + "|" + elder.getUserDetail().getName() + "|" + elder.getUserDetail().getProfileImagePath());
        }

        Intent intent = new Intent(this, DsmnSearchElderResultActivity.class);
        intent.putStringArrayListExtra(DsmnSearchElderResultActivity.BUNDLE_KEY_RESULT_ELDER_LIST, elderList);
        // Posted to the main looper, so the activity starts on the UI thread whichever thread
        // delivered the callback.
        new Handler(Looper.getMainLooper()).post(() -> startActivityForResult(intent, REQ_CODE_SEARCH_ELDER_RESULT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other result does nothing. Loading was already turned off, so
        // the user can search again.
        if (requestCode == REQ_CODE_SEARCH_ELDER_RESULT && resultCode == RESULT_OK) {
            String elderUserId = data.getStringExtra(DsmnSearchElderResultActivity.RESULT_KEY_ELDER_USER_ID);
            Logger.d(DsmnUtility.createFunctionName(CLASSNAME, "onActivityResult") + "elder-user-id=" + elderUserId);

            displayLoading(true);
            // Loading stays on until onElderMappedWithRobot or onCallServiceFail answers.
            DsmnEldersServiceDataAccess.mapElderWithRobot(createServiceRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_MAP_WITH_ROBOT), this, this, elderUserId, robotSerialNo);
        }
    }

    @Override
    public void onElderMappedWithRobot(int requestCode, DsmnElder elder) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onElderMappedWithRobot");
        Logger.d(funcName + "elder-user-id=" + elder.getElderUserId());

        // Kept before any database work, because the privacy callback reads it after this method
        // has returned.
        mappedElder = elder;

        File elderDir = new File(DsmnUtility.getLocalElderDirPath(this, elder.getElderUserId()));
        if (!elderDir.exists()) {
            // mkdir makes only the last folder, so this relies on the shared elder folder that
            // DsmnLauncherActivity creates at start. Its return value is not checked.
            elderDir.mkdir();
        }

        try {
            // Saves the elder together with the owner's ids, name, email, profile image URLs and
            // ejabberd user id.
            DsmnDbDataAccess.addElder(this,
                    elder,
                    user.getUserId(),
                    user.getUserDetail().getFacebookUserProfileImageUrl(),
                    user.getUserDetail().getGoogleUserProfileImageUrl(),
                    user.getUserDetail().getName(),
                    user.getUserDetail().getEmail(),
                    user.getEjabberd().getEjbUserId());

            // The progress bar stays on through the privacy call. On success, displayMain clears
            // the task.
            acceptOwnerPrivacyPolicy();
        } catch (DsmnException e) {
            Logger.e(funcName + "add elder to database fail.", e);

            displayLoading(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_database_operation_fail), null);
        }
    }

    private void acceptOwnerPrivacyPolicy() {
        DsmnPrivacyUserAcceptanceReq req = new DsmnPrivacyUserAcceptanceReq();
        req.setUserId(user.getUserId());
        // The time is formatted once and reused for the local record, so the server copy and the
        // local copy hold the same acceptance time.
        req.setAcceptedDt(DsmnUtility.formatDateAsISO8601(new Date()));
        req.setExtUserType(user.getUserDetail().getCurrentUserTokenType());
        req.setExtUserId(user.getCurrentExtUserId());
        req.setDeviceType("android");
        req.setDevicePlatform(Integer.toString(Build.VERSION.SDK_INT));
        req.setDeviceManufacturer(Build.MANUFACTURER);
        req.setDeviceModel(Build.MODEL);
        // The "Z" pattern gives the offset in RFC 822 form, for example +0700 for UTC+7.
        req.setDeviceTimezoneOffset(new SimpleDateFormat("Z").format(new Date()));
        req.setDeviceLocale(Locale.getDefault().getLanguage().toLowerCase());
        req.setAppType("Dinsow mini");
        req.setAppVersion("3.1.6");
        req.setRobotSerialNo(robotSerialNo);
        req.setElderUserId(mappedElder.getElderUserId());

        // On success the lambda below runs. A failure goes to onCallServiceFail through this
        // activity.
        DsmnPrivacyServiceApiV2.userAcceptOwnerPrivacy(
                createServiceRequest(DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_USER_ACCEPT_OWNER_POLICY),
                this,
                (requestCode, res) -> {
                    try {
                        // Records the acceptance locally, keyed by user, elder, robot serial
                        // number and policy version, with the same accepted time.
                        DsmnDbModelDsmnElderPrivacyAcceptance.insertElderPrivacyAcceptance(
                                this,
                                user.getUserId(),
                                mappedElder.getElderUserId(),
                                robotSerialNo,
                                ownerPolicyVersion,
                                req.getAcceptedDt());
                    } catch (DsmnException e) {
                        // A local save failure only shows a dialog. displayMain still runs next,
                        // so the flow moves on either way.
                        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
                    }

                    displayMain();
                },
                ownerPolicyVersion,
                Locale.getDefault().getLanguage().toLowerCase(),
                req);
    }

    private void displayMain() {
        Intent intent = new Intent(this, DsmnMainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and every earlier one from the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Handler(Looper.getMainLooper()).post(() -> startActivity(intent));
    }

    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource,
                                  String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + "[request-code=" + requestCode + "] ";
        Logger.e(funcName + "error-code=" + errorCode);
        Logger.e(funcName + "error-desc=" + errorDesc);
        Logger.e(funcName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        displayLoading(false);

        String errorMessage;
        // A service error whose ret code is DSMN1003 shows the not-found message. Every other
        // failure shows the message that matches errorCode.
        if (serviceError != null && "DSMN1003".equals(serviceError.getRetCode())) {
            errorMessage = getString(R.string.message_search_elder_not_found);
        } else {
            errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        }
        DsmnResourcesUtility.displayErrorMessageDialog(this, errorMessage, serviceError);
    }

    /**
     * true disables the search button and shows the bar, and false does the reverse. The change is
     * posted to the main looper because the callbacks may call this off the UI thread, and
     * INVISIBLE keeps the bar's layout space.
     */
    private void displayLoading(boolean isDisplay) {
        ProgressBar progressBar = findViewById(R.id.search_elder_progressbar);
        Button searchButton = findViewById(R.id.search_elder_button);
        new Handler(Looper.getMainLooper()).post(() -> {
            searchButton.setEnabled(!isDisplay);
            progressBar.setVisibility(isDisplay ? View.VISIBLE : View.INVISIBLE);
        });
    }
}
