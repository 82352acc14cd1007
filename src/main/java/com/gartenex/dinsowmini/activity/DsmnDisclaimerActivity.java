/*
 * Shows one of three legal texts in a web view, chosen by an integer extra in the launching
 * intent. onCreate stores that choice in disclaimerType and sets the toolbar title. getDbData then
 * looks up the server record for the device's country code and timezone offset in the local
 * database. It hands off to getDisclaimerFromService, which maps the same choice to a text code
 * and asks the configurations service for it in the device language. The service answers through
 * one of the two callback interfaces this activity implements: onGetDisclaimer renders the result
 * as HTML, and onCallServiceFail logs the failure and shows an error dialog.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;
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
import com.gartenex.dinsowmini.core.data.DsmnDisclaimerList;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.configurations.DsmnConfigurationsServiceDataAccess;
import com.gartenex.dinsowmini.core.service.configurations.callback.DsmnConfigurationsGetDisclaimerCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

import java.util.Locale;

public class DsmnDisclaimerActivity extends AppCompatActivity
	implements DsmnServiceApiErrorCallback, DsmnConfigurationsGetDisclaimerCallback {

	/**
	 * Prefix passed to DsmnUtility.createFunctionName so log lines name this class.
	 */
	private static final String CLASSNAME = "DsmnDisclaimerActivity";

	public static final String BUNDLE_KEY_DISCLAIMER_TYPE = "disclaimer_type";
	// 0 = terms of service, 1 = privacy policy, anything else = legal notices
	private int disclaimerType = 0;

	/**
	 * Filled by getDbData and read by getDisclaimerFromService, so the database lookup must
	 * succeed before any request is built.
	 */
	private DsmnServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			// The extra is read only inside the action bar check; without an action bar,
			// disclaimerType keeps its default of 0 and the terms of service are requested.
			Bundle intentExtras = getIntent().getExtras();
			// Bundle.getInt returns 0 for a missing key, so an intent without this extra also
			// selects the terms of service.
			this.disclaimerType = intentExtras != null ? intentExtras.getInt(BUNDLE_KEY_DISCLAIMER_TYPE) : 0;

			TextView titleText = toolbar.findViewById(R.id.toolbar_title_textview);

			if (this.disclaimerType == 0) {
				titleText.setText(getString(R.string.caption_term_of_service));
			} else if (this.disclaimerType == 1) {
				titleText.setText(getString(R.string.caption_privacy_policy));
			} else {
				titleText.setText(getString(R.string.caption_legal_notices));
			}
		}

		getDbData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void getDbData() {
		try {
			DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
			// If this lookup throws, the service request is never sent and only the error dialog
			// appears.
			server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

			getDisclaimerFromService();

		} catch (DsmnException ex) {
			DsmnResourcesUtility.displayErrorMessageDialog(
				this,
				DsmnResourcesUtility.getErrorDisplayMessage(this, ex.getErrorCode()),
				null
			);
		}
	}

	private void getDisclaimerFromService() {
		DsmnServiceRequest serviceRequest = new DsmnServiceRequest(
			this,
			DsmnServiceHelper.SVR_REQ_CODE_CONFIG_GET_DISCLAIMER_TEXT,
			"3.1.10",
			"",
			"",
			server.getServiceServer()
		);

		// This mapping must stay in step with the title choice in onCreate; for example, type 2 or
		// -1 falls to the last branch and gives "legal_notices" under the legal notices title.
		String disclaimerCode = "";

		if (this.disclaimerType == 0) {
			disclaimerCode = "term_of_service";
		} else if (this.disclaimerType == 1) {
			disclaimerCode = "privacy_policy";
		} else {
			disclaimerCode = "legal_notices";
		}

		// The activity is passed twice, once for each callback interface it implements; the
		// language is the two- or three-letter ISO code of the default locale, such as "en".
		DsmnConfigurationsServiceDataAccess.getDisclaimer(
			serviceRequest,
			this,
			this,
			disclaimerCode,
			Locale.getDefault().getLanguage()
		);
	}

	@Override
	public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorLogic,
								  String errorLog, int httpStatusCode, DsmnServiceError serviceError) {
		// Each field of the failure is logged on its own line under a prefix carrying the request
		// code, and the server error object is also passed on to the dialog.
		String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail");

		String logPrefix = functionName + "[request-code=" + requestCode + "] ";
		Logger.e(logPrefix + "error-code=" + errorCode);
		Logger.e(logPrefix + "error-desc=" + errorMessage);
		Logger.e(logPrefix + "error-source=" + errorLogic);
		Logger.e(logPrefix + "error-trace=" + errorLog);
		Logger.e(logPrefix + "http-status-code=" + httpStatusCode);
		Logger.e(logPrefix + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

		DsmnResourcesUtility.displayErrorMessageDialog(
			this,
			DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode),
			serviceError
		);
	}

	@Override
	public void onGetDisclaimer(int requestCode, final DsmnDisclaimerList disclaimerList) {
		// The view is looked up on the calling thread, but loading is posted to the main looper
		// because WebView methods must run on the UI thread. Only the text of the first entry in
		// the returned list is shown.
		final WebView disclaimerWebView = findViewById(R.id.disclaimer_text);

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				disclaimerWebView.loadDataWithBaseURL(null, disclaimerList.getDisclaimerList().get(0).getText(), "text/html", "utf-8", null);
			}
		});
	}

}
