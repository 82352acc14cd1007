/*
 * Shows the latest owner privacy policy in a WebView and returns the user's accept or reject
 * decision to the activity that started this one. onCreate reads the elder data mode and robot
 * serial number from the intent extras and loads the server and user from the local database. It
 * then asks the privacy service for the latest owner policy version. On success it stores that
 * version and loads the policy file for the device language into the WebView. The accept and
 * reject buttons open confirmation dialogs, and confirming sets a result that carries the mode,
 * serial number, version and accepted flag, then finishes. Until a version has arrived, accept
 * does nothing and reject cancels at once.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnConfig;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.privacy.DsmnPrivacyServiceApiV2;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

import java.util.Locale;

public class DsmnElderPrivacyAcceptanceActivity extends AppCompatActivity {

    /**
     * Prefix used to tag log messages from this screen.
     */
    private final String CLASSNAME = DsmnElderPrivacyAcceptanceActivity.class.getSimpleName();

    /**
     * The mode and serial number read under these keys are copied unchanged into the result, so
     * the caller can tell which flow the answer belongs to.
     */
    public static final String BUNDLE_KEY_ELDER_DATA_MODE = "elder_data_mode";
    public static final String BUNDLE_KEY_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final int ELDER_DATA_MODE_ADD = 0;
    public static final int ELDER_DATA_MODE_SEARCH = 1;

    /**
     * Result keys use the same strings as the bundle keys for mode and serial number.
     */
    public static final String RESULT_KEY_ELDER_DATA_MODE = "elder_data_mode";
    public static final String RESULT_KEY_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String RESULT_KEY_VERSION = "version";
    public static final String RESULT_KEY_ACCEPTED = "accepted";

    private String robotSerialNo = "";
    private int elderDataMode = ELDER_DATA_MODE_ADD;
    /**
     * Stays empty until the version request succeeds. Both button handlers treat a non-empty value
     * as meaning the policy has loaded, and the value is also returned in every result.
     */
    private String privacyPolicyVersion = "";

    private DsmnServer server;
    private DsmnUser user;

    private Button rejectButton;
    private Button acceptButton;
    private WebView webView;
    private ProgressBar progressBar;

    //region Override Methods
    private boolean initialized = false;

    /**
     * Set to true while the version request is outstanding and cleared in both of its callbacks.
     */
    private boolean loadingData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findControls, because findViewById searches the
        // content view.
        setContentView(R.layout.activity_elder_privacy_acceptance);
        this.initialized = true;

        this.findControls();
        this.mapControlEvents();
        // Listeners read fields only when clicked, so the extras can be loaded after the listeners
        // are wired.
        this.getBundleValues(getIntent().getExtras());

        // get server and user
        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            // The server is needed later to build the policy URL. The user supplies the external
            // user id and token type for the service request.
            this.server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            this.user = DsmnDbDataAccess.getUser(this);

            // The request runs inside the try, so it is sent only if both database reads succeed.
            // If they fail, the version stays empty: reject then cancels directly and accept is
            // inert.
            this.getLatestOwnerPolicyVersionData();
        } catch (DsmnException e) {
            Logger.e(CLASSNAME + ".onCreate: failed to load server or user.", e);
            DsmnResourcesUtility.displayErrorMessageDialog(this,
                    DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity. Back always reports
        // RESULT_CANCELED with accepted false, plus whatever version was fetched, possibly empty.
        this.setActivityResult(RESULT_CANCELED, false);
        super.onBackPressed();
    }
    //endregion

    //region Private Methods
    private void setActivityResult(int resultCode, Boolean accepted) {
        Intent data = new Intent();

        data.putExtra(RESULT_KEY_ELDER_DATA_MODE, this.elderDataMode);
        data.putExtra(RESULT_KEY_ROBOT_SERIAL_NO, this.robotSerialNo);
        data.putExtra(RESULT_KEY_VERSION, this.privacyPolicyVersion);
        data.putExtra(RESULT_KEY_ACCEPTED, accepted);

        this.setResult(resultCode, data);
    }

    private void getLatestOwnerPolicyVersionData() {
        // Prefix prepended to each log line written by the callbacks below.
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getLatestOwnerPolicyVersionData");
        // The request is addressed to the configured servers base URL, while the policy page
        // itself is loaded from the stored server's service server.
        DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_PRIVACY_GET_LATEST_VERSION_DATA, "3.1.10", this.user.getCurrentExtUserId(),
                this.user.getUserDetail().getCurrentUserTokenType(), DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS);

        // request service
        this.loadingData = true;
        // The first lambda handles failure: it logs every error field, clears loadingData and
        // shows an error dialog. privacyPolicyVersion stays empty, so the buttons behave as if
        // nothing had loaded.
        DsmnPrivacyServiceApiV2.getLatestOwnerPolicyVersionData(request, (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serviceError) -> {
            Logger.e(functionName + "error-code=" + errorCode);
            Logger.e(functionName + "error-desc=" + errorDesc);
            Logger.e(functionName + "error-source=" + errorSource);
            Logger.e(functionName + "error-trace=" + errorTrace);
            Logger.e(functionName + "http-status-code=" + httpStatusCode);
            Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

            this.loadingData = false;
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), serviceError);
        }, (requestCode, res) -> {
            Logger.d(functionName + "latest owner policy version: " + res.getVersion() + ", version dt: " + res.getVersionDt());
            // The version is stored before the page loads, which unlocks the accept and reject
            // confirmation dialogs.
            this.privacyPolicyVersion = res.getVersion();
            this.loadingData = false;
            // For a device whose default language is Japanese, this gives "<service
            // server>/api/v2/privacy/latest/file/ja/owner".
            String url = this.server.getServiceServer() + "/api/v2/privacy/latest/file/" + Locale.getDefault().getLanguage().toLowerCase() + "/owner";
            Logger.d(CLASSNAME, "onCreate", "url: " + url);
            // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.loadUrl(url);
            this.webView.requestFocus();
        });
    }
    //endregion

    //region Control Methods
    private void findControls() {
        this.rejectButton = (Button) findViewById(R.id.elder_privacy_acceptance_reject_button);
        this.acceptButton = (Button) findViewById(R.id.elder_privacy_acceptance_accept_button);
        this.webView = (WebView) findViewById(R.id.elder_privacy_acceptance_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.elder_privacy_acceptance_progressbar);
    }

    private void mapControlEvents() {
        // If a policy version is present, reject asks for confirmation; otherwise it ends the
        // screen at once with a cancelled result.
        this.rejectButton.setOnClickListener(v -> {
            if (!this.privacyPolicyVersion.isEmpty()) {
                this.userRejectPrivacyPolicy();
            } else {
                setActivityResult(RESULT_CANCELED, false);
                this.finish();
            }
        });

        // Taps are ignored silently until a version has loaded.
        this.acceptButton.setOnClickListener(v -> {
            if (!this.privacyPolicyVersion.isEmpty()) {
                this.userAcceptPrivacyPolicy();
            }
        });
    }

    private void getBundleValues(Bundle bundle) {
        // A missing serial key makes getString return null, which replaces the empty default. A
        // missing mode key gives 0, which equals ELDER_DATA_MODE_ADD.
        this.robotSerialNo = bundle.getString(BUNDLE_KEY_ROBOT_SERIAL_NO);
        this.elderDataMode = bundle.getInt(BUNDLE_KEY_ELDER_DATA_MODE);
    }

    /**
     * Confirmation dialog for declining. Its positive button returns RESULT_OK with accepted
     * false, which the caller can tell apart from the RESULT_CANCELED sent by back or by rejecting
     * before load. The negative button only closes the dialog and stays on this screen.
     */
    private void userRejectPrivacyPolicy() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Viewをinflaterする
        View layout = inflater.inflate(R.layout.popup_ok_cancle, null);

        // AlertDialogのViewとして作成しておいたレイアウトを設定
        alertDialog.setView(layout);

        // AlertDialogを生成
        final AlertDialog dialog = alertDialog.create();
        // getWindow is used only after create, once the dialog owns a window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Zero spacing so the custom layout fills the dialog edge to edge.
        dialog.setView(layout, 0, 0, 0, 0);
        // Dismissing by an outside touch or back behaves like the negative button: no result is
        // set.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Requests a full-width, content-height, centered dialog by changing the window's
        // attribute object in place.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = (TextView) layout.findViewById(R.id.popup_ok_cancel_title_text);
        // The shared popup layout has a title, but only the message is used here.
        txt_title.setVisibility(View.GONE);

        // Set Message
        TextView txt_message = (TextView) layout.findViewById(R.id.popup_ok_cancel_messsage_text);
        txt_message.setText(getString(R.string.message_confirm_decline_privacy_policy));

        TextView btnNegative = (TextView) layout.findViewById(R.id.popup_ok_cancel_negative_button);
        btnNegative.setTextColor(Color.parseColor("#0000ff"));
        btnNegative.setText(getString(R.string.caption_cancel));
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btnPositive = (TextView) layout.findViewById(R.id.popup_ok_cancel_positive_button);
        btnPositive.setTextColor(Color.parseColor("#0000ff"));
        btnPositive.setText(getString(R.string.caption_decline));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // RESULT_OK with accepted false means the user explicitly declined this version.
                setActivityResult(RESULT_OK, false);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Mirrors the reject dialog. Only the message, the positive caption and the accepted flag
     * differ, and the flag here is true.
     */
    private void userAcceptPrivacyPolicy() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Viewをinflaterする
        View layout = inflater.inflate(R.layout.popup_ok_cancle, null);

        // AlertDialogのViewとして作成しておいたレイアウトを設定
        alertDialog.setView(layout);

        // AlertDialogを生成
        final AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = (TextView) layout.findViewById(R.id.popup_ok_cancel_title_text);
        txt_title.setVisibility(View.GONE);

        // Set Message
        TextView txt_message = (TextView) layout.findViewById(R.id.popup_ok_cancel_messsage_text);
        txt_message.setText(getString(R.string.message_confirm_accept_privacy_policy));

        TextView btnNegative = (TextView) layout.findViewById(R.id.popup_ok_cancel_negative_button);
        btnNegative.setTextColor(Color.parseColor("#0000ff"));
        btnNegative.setText(getString(R.string.caption_cancel));
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btnPositive = (TextView) layout.findViewById(R.id.popup_ok_cancel_positive_button);
        btnPositive.setTextColor(Color.parseColor("#0000ff"));
        btnPositive.setText(getString(R.string.caption_accept));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // RESULT_OK with accepted true; the version returned is the one whose page was
                // loaded.
                setActivityResult(RESULT_OK, true);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Posts to the main looper so it can be called from any thread, including service callbacks.
     */
    private void enabledButtons(boolean enabled) {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.rejectButton.setEnabled(enabled);
            this.acceptButton.setEnabled(enabled);
        });
    }

    /**
     * Posted to the main looper for the same reason as enabledButtons.
     */
    private void showProgressbar() {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.progressBar.setVisibility(View.VISIBLE);
        });
    }

    private void hideProgressbar() {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.progressBar.setVisibility(View.GONE);
        });
    }
    //endregion
}
