/*
 * Shows an about screen with the installed app version, a link that opens the disclaimer screen,
 * and the latest version fetched from a configuration service. onCreate fills in the local parts
 * and then calls getDbData. getDbData looks up the server for the device's country and timezone,
 * and only then sends the service request. The result comes back through the two callback
 * interfaces this activity implements: onGetAppVersion on success and onCallServiceFail on
 * failure.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnAppVersion;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.configurations.DsmnConfigurationsServiceDataAccess;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsGetAppVersionCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

public class DsmnAboutActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback, DsmnConfigurationsGetAppVersionCallback {

    private final static String CLASSNAME = "DsmnAboutActivity";

    /**
     * Assigned in getDbData before getAppVersionFromService reads it, and null until then, so the
     * request must never be built before the lookup succeeds.
     */
    private DsmnServer server;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_program);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        ActionBar b = getSupportActionBar();
        if(b != null) {
            b.setDisplayHomeAsUpEnabled(true);
            b.setDisplayShowTitleEnabled(false);
        }

        String packageName = getPackageName();

        TextView currentVersionText = (TextView)findViewById(R.id.about_current_version_text);
        // The empty default is what gets displayed if the package lookup throws, because the catch
        // block below does nothing.
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
            Logger.d("version-name=" + versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }
        currentVersionText.setText(versionName);

        TextView termOfServiceText = (TextView)findViewById(R.id.about_term_of_service_text);
        termOfServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is forwarded unchanged as the "disclaimer_type" extra.
                displayDisclaimerType(0);
            }
        });

        getDbData();
    }


    private void getDbData() {
        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            // The server is chosen by the country code and timezone offset that DsmnCountryInfo
            // derives for this device.
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            // Reached only when both lookups succeed. If either throws DsmnException, no request
            // is sent and the error code is mapped to a message shown in a dialog.
            getAppVersionFromService();

        } catch (DsmnException e) {
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }


    private void getAppVersionFromService() {
        final int REQ_CODE = DsmnServiceHelper.SVR_REQ_CODE_CONFIG_GET_APP_VERSION;
        // The request carries this fixed version string, not the versionName read in onCreate,
        // along with empty token values.
        String appVersion = "3.1.10";
        String accessToken = "";
        String tokenType = "";

        DsmnServiceRequest aReq = new DsmnServiceRequest(this, REQ_CODE, appVersion, accessToken, tokenType, server.getServiceServer());
        // The activity is passed twice, once as the error callback and once as the app-version
        // callback.
        DsmnConfigurationsServiceDataAccess.getAppVersion(aReq, this, this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        switch(aMenuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aMenuItem);
        }
    }


    //
    // Service call result/failure overrides
    //

    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serviceError) {
        // The function name and request code prefix every log line, so failures from different
        // requests can be told apart.
        String msgPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + "[request-code=" + requestCode + "] ";
        Logger.e(msgPrefix + "error-code=" + errorCode);
        Logger.e(msgPrefix + "error-desc=" + errorDesc);
        Logger.e(msgPrefix + "error-source=" + errorSource);
        Logger.e(msgPrefix + "error-trace=" + errorTrace);
        Logger.e(msgPrefix + "http-status-code=" + httpStatusCode);
        Logger.e(msgPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        String errMsg = DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode);
        // The raw serviceError is handed to the dialog along with the message mapped from
        // errorCode.
        DsmnResourcesUtility.displayErrorMessageDialog(this, errMsg, serviceError);
    }


    @Override
    public void onGetAppVersion(int requestCode, DsmnAppVersion appVersion) {
        final TextView lastestVersionText = (TextView)findViewById(R.id.about_lastest_version_text);

        // Posting to the main looper ensures the TextView is updated on the UI thread, whichever
        // thread delivers this callback.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                lastestVersionText.setText(appVersion.getAppVersion());
            }
        });
    }


    //
    // Private methods
    //

    private void displayDisclaimerType(int disclaimerType) {
        Intent i = new Intent(this, DsmnDisclaimerActivity.class);
        i.putExtra("disclaimer_type", disclaimerType);
        startActivity(i);
    }

}
