/*
 * Lets the user find another user by email and ask the server to add that user as a monitor of one
 * elder, then returns the outcome to the caller. onCreate reads the elder id from the intent, and
 * getDbData loads the server, the logged-in user and the elder from the local database. Both
 * service requests are built from those values. searchUser checks the email and calls the search
 * service; onSearchUserByEmail copies the user it finds into searchUser and shows it in the result
 * panel. The add button sends the monitor request with that user's id. Success returns the monitor
 * id and role and finishes; failure shows an error dialog and makes the add button clickable
 * again.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnRequestUserToMonitorElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnRequestUserToMonitorElderCallback;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.users.callback.DsmnUsersSearchUserByEmailCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DsmnSearchUserActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback, DsmnUsersSearchUserByEmailCallback,
        DsmnRequestUserToMonitorElderCallback {

    // ---------------------------------------------------------
    // Constants
    // ---------------------------------------------------------
    private static final String CLASSNAME = "DsmnSearchUserActivity";

    /**
     * Extra key through which the caller passes the elder's user id; it is read in onCreate and
     * sent with the monitor request.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Result extra keys for the added monitor's user id and role, set in
     * onRequestUserToMonitorElder.
     */
    public static final String RESULT_KEY_MONITOR_USER_ID = "monitor_user_id";
    public static final String RESULT_KEY_ROLE = "role";

    // ---------------------------------------------------------
    // Variables
    // ---------------------------------------------------------
    private Bundle bundle;

    /**
     * Drives both the local elder lookup in getDbData and the monitor request in addRequestUser.
     */
    private String elderUserId;

    /**
     * Set by getDbData; its external user id and token type go into every service request built
     * here.
     */
    private DsmnUser logonUser;

    /**
     * Set by getDbData for the current country code and timezone offset; its service server
     * address goes into every request.
     */
    private DsmnServer server;

    /**
     * Takes the first row of the local lookup for elderUserId.
     */
    private DsmnElder elder;

    /**
     * A single instance that onSearchUserByEmail overwrites field by field; addRequestUser reads
     * its user id.
     */
    private DsmnUser searchUser = new DsmnUser();

    /**
     * The same pixel size is used for both width and height, and half of it is the circle radius.
     * For example, 200 gives a 200x200 image with radius 100.
     */
    private int profileImageWidth;

    /**
     * Hidden at the start of every search and shown again only when a user is found.
     */
    private LinearLayout resultPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Any touch on the content root hides the keyboard. Returning false leaves the event
        // unconsumed, so child views still receive it.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                DsmnUtility.hideSoftKeyboard(getApplicationContext(), DsmnSearchUserActivity.this);

                return false;
            }
        });

        profileImageWidth = getResources().getDimensionPixelSize(R.dimen.profile_image_large_width);

        bundle = getIntent().getExtras();

        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);

        Logger.d(functionName + "elder-user-id=" + elderUserId);

        resultPanel = (LinearLayout) findViewById(R.id.search_user_result_panel);

        Button searchButton = (Button) findViewById(R.id.search_user_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchUser();
            }
        });

        // The button is made unclickable on tap to block repeated requests. Only onCallServiceFail
        // makes it clickable again, because success finishes the screen.
        final Button addButton = (Button) findViewById(R.id.search_user_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addButton.setClickable(false);

                addRequestUser();
            }
        });

        // Runs after the buttons are wired, so a database failure can disable them.
        getDbData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The toolbar up arrow behaves the same as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------
    // Functions
    // ---------------------------------------------------------
    private void getDbData() {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getDbData");

        try {
            DsmnCountryInfo country = DsmnCountryInfo.create(this);

            server = DsmnDbDataAccess.getServer(this, country.getCountryCode(), country.getTimezoneOffset());

            logonUser = DsmnDbDataAccess.getUser(this);

            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(this, elderUserId);

            elder = elderList.get(0);
        } catch (DsmnException in) {
            findViewById(R.id.search_user_search_button).setEnabled(false);
            findViewById(R.id.search_user_add_button).setEnabled(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this,
                    in.getErrorCode()), null);
        }
    }

    private void searchUser() {
        DsmnUtility.hideSoftKeyboard(getApplicationContext(), this);

        // The previous result is hidden before the new search is checked or sent.
        resultPanel.setVisibility(View.GONE);

        EditText emailEditText = (EditText) findViewById(R.id.search_user_email_edittext);

        boolean isValid = false;

        // Empty text is rejected before the pattern check. Both empty and malformed input lead to
        // the same invalid-email dialog, and no request is sent.
        if (emailEditText.getText().toString().length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                isValid = true;
            }
        }

        if (isValid) {
            // The request code tells the shared callbacks which call this is. This activity
            // receives both the error callback and the result callback.
            DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_SEARCH_USER_BY_EMAIL,
                    "3.1.10", logonUser.getCurrentExtUserId(), logonUser.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer());

            DsmnUsersServiceDataAccess.searchUserByEmail(request, this, this, emailEditText.getText().toString());
        }
        else {
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.message_invalid_email_value), null);
        }
    }

    private void addRequestUser() {
        DsmnUtility.hideSoftKeyboard(getApplicationContext(), this);

        DsmnServiceRequest request = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_REQUEST_USER_TO_MONITOR_ELDER,
                "3.1.10", logonUser.getCurrentExtUserId(), logonUser.getUserDetail().getCurrentUserTokenType(),
                server.getServiceServer());

        // The elder comes from the intent, the target user from the last search, and the role is
        // passed as the literal "user".
        DsmnEldersServiceDataAccess.requestUserToMonitorElder(request, this, this, elderUserId, searchUser.getUserId(), "user");
    }

    // ---------------------------------------------------------
    // Callbacks
    // ---------------------------------------------------------
    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
        // Prefixing each log line with the request code separates search failures from add
        // failures in the log.
        final String tag = "[request-code=" + requestCode + "] ";
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + tag;

        Logger.e(functionName + "error-code=" + errorCode);
        Logger.e(functionName + "error-desc=" + errorDesc);
        Logger.e(functionName + "error-source=" + errorSource);
        Logger.e(functionName + "error-trace=" + errorTrace);
        Logger.e(functionName + "http-status-code=" + httpStatusCode);
        Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        String displayMessage = null;

        // Only for error code DSMNI0001 is the server's return code checked. Each known return
        // code picks its own message, while a null serviceError or an unknown code falls back to
        // the generic message for errorCode.
        if (errorCode.equals("DSMNI0001")) {
            if (serviceError != null && serviceError.getRetCode().equals("DSMN9026")) {
                displayMessage = getString(R.string.error_elder_is_not_member_of_user);
            }
            else if (serviceError != null && serviceError.getRetCode().equals("DSMN1003")) {
                displayMessage = getString(R.string.error_no_data_found);
            }
            else if (serviceError != null && serviceError.getRetCode().equals("DSMN9037")) {
                displayMessage = getString(R.string.error_user_already_monitor_elder);
            }
            else if (serviceError != null && serviceError.getRetCode().equals("DSMN9042")) {
                displayMessage = getString(R.string.error_maximum_caregiver_reach);
            }
            else if (serviceError != null && serviceError.getRetCode().equals("DSMN9009")) {
                displayMessage = getString(R.string.error_package_expired);
            }
            else if (serviceError != null && serviceError.getRetCode().equals("DSMN9043")) {
                displayMessage = getString(R.string.error_package_not_found_or_inactive);
            }
            else {
                displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
            }
        }
        else {
            displayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        }

        // The serviceError is passed along with the message to the dialog.
        DsmnResourcesUtility.displayErrorMessageDialog(this, displayMessage, serviceError);

        // The button change is posted to the main looper so it runs on the UI thread, whatever
        // thread delivers the callback. It also runs after search failures.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Button addButton = (Button) findViewById(R.id.search_user_add_button);
                addButton.setClickable(true);
            }
        });
    }

    @Override
    public void onSearchUserByEmail(int requestCode, final DsmnUser user) {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onSearchUserByEmail");

        Logger.d(functionName + "user-id=" + user.getUserId() + ", name=" + user.getUserDetail().getName());

        // Fields are copied into the existing searchUser rather than keeping the callback's
        // object, so the add button always uses the last found user.
        searchUser.setUserId(user.getUserId());
        searchUser.getUserDetail().setName(user.getUserDetail().getName());
        searchUser.getUserDetail().setFacebookUserProfileImageUrl(user.getUserDetail().getFacebookUserProfileImageUrl());
        searchUser.getUserDetail().setGoogleUserProfileImageUrl(user.getUserDetail().getGoogleUserProfileImageUrl());
        searchUser.getUserDetail().setEmail(user.getUserDetail().getEmail());

        // All view updates are posted to the main looper so they run on the UI thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                TextView nameTextView = (TextView) resultPanel.findViewById(R.id.search_user_name_text);
                TextView emailTextView = (TextView) resultPanel.findViewById(R.id.search_user_email_text);

                ImageView profileImageView = (ImageView) resultPanel.findViewById(R.id.search_user_profile_image);

                nameTextView.setText(user.getUserDetail().getName());
                emailTextView.setText(user.getUserDetail().getEmail());

                resultPanel.setVisibility(View.VISIBLE);

                // A non-empty current profile URL is loaded; otherwise the grey placeholder is
                // used. Both paths resize to a square, circle-crop with radius profileImageWidth /
                // 2, and skip the memory cache.
                if (user.getCurrentProfileImageUrl().length() > 0) {
                    Picasso.get().load(user.getCurrentProfileImageUrl())
                            .resize(profileImageWidth, profileImageWidth)
                            .transform(new CircleTransformation(profileImageWidth / 2, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .centerCrop()
                            .into(profileImageView);
                }
                else {
                    Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                            .resize(profileImageWidth, profileImageWidth)
                            .transform(new CircleTransformation(profileImageWidth / 2, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .centerCrop()
                            .into(profileImageView);
                }
            }
        });
    }

    @Override
    public void onRequestUserToMonitorElder(int requestCode, DsmnRequestUserToMonitorElder data) {
        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onRequestUserToMonitorElder");

        Logger.d(functionName + "user-id=" + data.getMonitorUserId() + ", role=" + data.getRole());

        // The monitor id and role are returned exactly as the server reported them, not taken from
        // searchUser.
        Intent i = new Intent();
        i.putExtra(RESULT_KEY_MONITOR_USER_ID, data.getMonitorUserId());
        i.putExtra(RESULT_KEY_ROLE, data.getRole());

        // The result is set before finish so the caller receives it with RESULT_OK.
        setResult(Activity.RESULT_OK, i);

        finish();
    }
}
