/*
 * Shows an elder's stroke results as a paged, refreshable list and opens a detail screen for a
 * tapped item. onCreate wires up the list, the adapter and the refresh icon. getDbData then reads
 * the server, user and elder records from the local database and requests the first page. Three
 * loaders share strokeResultList and the loadingData flag: loadStrokeResult fills an empty list,
 * loadMoreStrokeResult appends further pages when the adapter asks, and loadLatestStrokeResult
 * prepends returned entries when the refresh icon is tapped on a non-empty list. While the last
 * two wait, a null entry sits at the top or bottom of the list, and each callback removes it
 * before adding results.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthStrokeListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthStrokeListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderStroke;
import com.gartenex.dinsowmini.core.data.DsmnElderStrokeResult;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderHealthGetStrokeCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderHealthStrokeActivity extends AppCompatActivity {

	private static final String CLASSNAME = DsmnElderHealthStrokeActivity.class.getSimpleName();

	/**
	 * Page size passed with every stroke-result request made by the three loaders.
	 */
	private static final int REQUEST_SIZE = 20;
	/**
	 * Language argument passed unchanged with each request.
	 */
	private static final String REQUEST_LANG = "th";

	/**
	 * Intent extra key the caller must set; onCreate reads the elder id from it, and every request
	 * and the factory-reset check are scoped to that id.
	 */
	public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

	private String elderUserId;
	private boolean loaded = false;
	/**
	 * Set when a request starts and cleared in every success and error callback; while it is true
	 * all three loaders return without doing anything, so at most one request and one placeholder
	 * row exist at a time.
	 */
	private boolean loadingData = false;
	/**
	 * Guards EventBus registration, because onStart can run many times between onCreate and
	 * onDestroy, and EventBus rejects registering the same subscriber twice.
	 */
	private boolean busRegistered = false;

	private DsmnServer server;
	private DsmnUser user;
	private DsmnElder elder;
	private DsmnElderStroke elderStroke = new DsmnElderStroke();

	private RelativeLayout loadingPanel;
	private RelativeLayout noDataPanel;
	private ImageView actionBarRefleshImage = null;

	private RecyclerView listView;
	private DsmnElderHealthStrokeListAdapter listAdapter;

	/**
	 * Passed to the adapter's constructor; the loaders change this list directly and then notify
	 * the adapter. While a load-more or refresh request is pending, it holds a null placeholder at
	 * index 0 or at the end.
	 */
	private List<DsmnElderStrokeResult> strokeResultList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_elder_health_stroke);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			// The refresh icon is looked up in the toolbar only when an action bar exists. Tapping
			// it either loads the first page or fetches entries relative to the first item.
			actionBarRefleshImage = toolbar.findViewById(R.id.toolbar_refresh_image);
			actionBarRefleshImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshButtonClicked();
				}
			});
		}

		Bundle bundle = getIntent().getExtras();
		elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);

		listView = (RecyclerView) findViewById(R.id.elder_health_stroke_listview);
		RecyclerViewLinearLayoutManager layout = new RecyclerViewLinearLayoutManager(this);
		listView.setLayoutManager(layout);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.addItemDecoration(new RecyclerViewItemDecoration(this, DividerItemDecoration.VERTICAL));

		listAdapter = new DsmnElderHealthStrokeListAdapter(this, elderUserId, strokeResultList, listView);
		// The adapter calls this listener when it wants another page. loadMoreStrokeResult calls
		// setLoaded on the adapter once that request ends, whether it succeeds or fails.
		listAdapter.setOnLoadMoreListener(new DsmnElderHealthStrokeListener() {
			@Override
			public void onLoadMoreElderHealthStrokeResult() {
				loadMoreStrokeResult();
			}
		});
		listView.setAdapter(listAdapter);
		// A tap resolves the row position against strokeResultList and opens the detail screen for
		// that entry.
		listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, listView, new RecyclerViewClickListener() {
			@Override
			public void onClick(View view, int position) {
				strokeResultSelected(position);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));

		loadingPanel = (RelativeLayout) findViewById(R.id.view_loading_panel);
		noDataPanel = (RelativeLayout) findViewById(R.id.view_no_data_panel);

		// Runs last, after the panels are looked up, because getDbData starts with displayLoading,
		// whose posted runnable uses loadingPanel, noDataPanel and listView.
		getDbData(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!busRegistered) {
			EventBus.getDefault().register(this);
			busRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (busRegistered) {
			EventBus.getDefault().unregister(this);
			busRegistered = false;
		}
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(Push push) {
		// Only factory-reset pushes are handled; the screen closes when the pushed elder id
		// matches the one shown here.
		if (push instanceof PushRobotFactoryReset) {
			String pushElderUserId = ((PushRobotFactoryReset) push).getData().getElderUserId();
			if (pushElderUserId.equals(this.elderUserId)) {
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void strokeResultSelected(int position) {
		DsmnElderStrokeResult strokeResult = strokeResultList.get(position);
		// The tapped result is serialized to JSON and handed to the detail screen as the
		// stroke_result extra.
		String objStrokeResult = DsmnElderStrokeResult.toJson(strokeResult);

		Intent mIntent = new Intent(this, DsmnElderHealthStrokeDetailActivity.class);
		mIntent.putExtra("stroke_result", objStrokeResult);
		startActivity(mIntent);

	}

	private void getDbData(Bundle savedInstanceState) {

		try {

			// Shows the spinner before the database reads. On a DsmnException the spinner is
			// hidden and an error dialog, built from the exception's error code, is shown instead.
			displayLoading(true, false);

			DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
			server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
			user = DsmnDbDataAccess.getUser(this);
			List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);
			// The first elder returned for elderUserId is used.
			elder = elders.get(0);

			// A fresh start requests data. On recreation the list is not kept, so the first page
			// is requested again.
			loadStrokeResult();
		} catch (DsmnException e) {
			displayLoading(false, false);
			String message = DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode());
			DsmnResourcesUtility.displayErrorMessageDialog(this, message, null);
		}
	}

	/**
	 * Posts to the main looper so it can be called from the service callbacks as well as the UI
	 * thread. With display true, only the loading panel shows and the refresh icon is hidden. With
	 * display false, the refresh icon returns along with either the no-data panel (zeroResult
	 * true) or the list. The loading image's drawable must be an AnimationDrawable, or the cast
	 * fails.
	 */
	private void displayLoading(final boolean display, final boolean zeroResult) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ImageView imageView = (ImageView) loadingPanel.findViewById(R.id.view_loading_image);
				AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
				if (display) {
					loadingPanel.setVisibility(View.VISIBLE);
					noDataPanel.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					actionBarRefleshImage.setVisibility(View.GONE);
					animation.start();
				}
				else {
					animation.stop();
					loadingPanel.setVisibility(View.GONE);
					actionBarRefleshImage.setVisibility(View.VISIBLE);
					if (zeroResult) {
						listView.setVisibility(View.GONE);
						noDataPanel.setVisibility(View.VISIBLE);
					}
					else {
						noDataPanel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Full redraw, also posted to the main looper; used after loads that add items without a range
	 * notification.
	 */
	private void refreshRecyclerView() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				listAdapter.notifyDataSetChanged();
			}
		});
	}

	private void loadStrokeResult() {
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadStrokeResult");

		// Returns silently while another request is pending.
		if (!loadingData) {
			loadingData = true;

			String serviceServer = server.getServiceServer();
			// Built with the same request code and arguments in all three loaders; the service
			// address comes from the server record read in getDbData, so getDbData must have
			// succeeded first.
			DsmnServiceRequest srvRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_HEALTH_STROKE_GET_RESULT, "3.1.10", user.getCurrentExtUserId(), user
					.getUserDetail().getCurrentUserTokenType(), serviceServer);

			DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
				@Override
				public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {

					// -----------------------------------------------------------------------------------------------------------------------
					// API Error
					// -----------------------------------------------------------------------------------------------------------------------
					Logger.e(funcName + "http status=" + httpStatus);
					if (serviceError != null) {
						Logger.e(funcName + "retcode=" + serviceError.getRetCode());
						Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
					}
					else {
						Logger.e(funcName + "retcode=" + errorCode);
						Logger.e(funcName + "retdesc=" + errorDesc);
					}

					// A failed first load ends on the no-data panel, the same view as an empty
					// result.
					loadingData = false;
					loaded = true;
					displayLoading(false, true);
				}
			};

			DsmnElderHealthGetStrokeCallback callback = new DsmnElderHealthGetStrokeCallback() {
				@Override
				public void onElderGetStrokeCallback(int requestCode, DsmnElderStroke responseData) {

					Logger.d(funcName + "total=" + responseData.getTotalRecord() + ", page record=" + responseData.getRequestRecordFound() + ", returned=" + responseData
							.getStrokeList().size());

					// Results are appended in the order the service returns them.
					for (DsmnElderStrokeResult strokeResult : responseData.getStrokeList()) {
						strokeResultList.add(strokeResult);
					}

					loadingData = false;
					loaded = true;
					// An empty first page shows the no-data panel, otherwise the list.
					displayLoading(false, strokeResultList.isEmpty());

					refreshRecyclerView();
				}
			};

			// First-page request: an empty date cursor and 0 as the last argument.
			DsmnEldersServiceDataAccess.getHealthStrokeResult(srvRequest, errorCallback, callback, elderUserId, REQUEST_LANG, REQUEST_SIZE, "", 0);
		}
	}

	private void loadLatestStrokeResult() {
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadLatestStrokeResult");

		if (!loadingData) {
			loadingData = true;

			// For an empty list, doRefresh stays true and the date cursor stays empty.
			boolean doRefresh = true;
			int currentSize = strokeResultList.size();
			String firstMeasuredDt = "";

			// If the list already starts with a null, no second placeholder is added and the
			// cursor stays empty.
			if (currentSize > 0) {
				if (strokeResultList.get(0) != null) {
					firstMeasuredDt = strokeResultList.get(0).getMeasuredDt();
				}
				else {
					doRefresh = false;
				}
			}

			// Placeholder item at the top while loading
			if (doRefresh) {
				strokeResultList.add(0, null);
				// Notified directly rather than posted; the only caller is the refresh icon's
				// click handler, which runs on the UI thread.
				listAdapter.notifyItemInserted(0);
			}

			Logger.d(funcName + "first measured dt=" + firstMeasuredDt);

			String serviceServer = server.getServiceServer();
			DsmnServiceRequest srvRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_HEALTH_STROKE_GET_RESULT, "3.1.10", user.getCurrentExtUserId(), user
					.getUserDetail().getCurrentUserTokenType(), serviceServer);

			DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
				@Override
				public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {

					// -----------------------------------------------------------------------------------------------------------------------
					// API Error
					// -----------------------------------------------------------------------------------------------------------------------
					Logger.e(funcName + "http status=" + httpStatus);
					if (serviceError != null) {
						Logger.e(funcName + "retcode=" + serviceError.getRetCode());
						Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
					}
					else {
						Logger.e(funcName + "retcode=" + errorCode);
						Logger.e(funcName + "retdesc=" + errorDesc);
					}

					// Drops the entry at index 0, the placeholder added above, and posts the
					// matching removal notice.
					strokeResultList.remove(0);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listAdapter.notifyItemRemoved(0);
						}
					});

					loadingData = false;
					// Unlike the success path, an error leaves the panels as they were, showing
					// the existing list.
					listAdapter.setLoaded();
				}
			};

			DsmnElderHealthGetStrokeCallback callback = new DsmnElderHealthGetStrokeCallback() {
				@Override
				public void onElderGetStrokeCallback(int requestCode, DsmnElderStroke responseData) {

					Logger.d(funcName + "total=" + responseData.getTotalRecord() + ", page record=" + responseData.getRequestRecordFound() + ", returned=" + responseData
							.getStrokeList().size());

					// The placeholder is removed first, so the insertions below start in front of
					// the real first item.
					strokeResultList.remove(0);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listAdapter.notifyItemRemoved(0);
						}
					});

					// Walks the response from its last item to its first, inserting each at index
					// 0, which keeps the response order. For example, with response A, B, C and
					// list X: C gives C, X; then B gives B, C, X; then A gives A, B, C, X.
					for (int i = responseData.getStrokeList().size(); i > 0; i--) {
						strokeResultList.add(0, responseData.getStrokeList().get(i - 1));
					}

					loadingData = false;
					loaded = true;
					// Always shows the list, since it still holds at least the items it had
					// before.
					displayLoading(false, false);
					refreshRecyclerView();
				}
			};

			// This call differs from loadStrokeResult in its last argument, 1 instead of 0.
			// The first loaded item's measured date is passed as the date cursor.
			DsmnEldersServiceDataAccess.getHealthStrokeResult(srvRequest, errorCallback, callback, elderUserId, REQUEST_LANG, REQUEST_SIZE, firstMeasuredDt, 1);
		}

	}

	private void loadMoreStrokeResult() {
		final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMoreDownloadedContent");

		if (!loadingData) {
			loadingData = true;

			String lastMeasuredDt = "";
			boolean doScroll = true;
			int currentSize = strokeResultList.size();
			if (currentSize > 0) {
				doScroll = true;
				// A trailing null means a placeholder is already present, so none is added and the
				// cursor stays empty.
				if (strokeResultList.get(strokeResultList.size() - 1) != null) {
					lastMeasuredDt = strokeResultList.get(strokeResultList.size() - 1).getMeasuredDt();
				}
				else {
					doScroll = false;
				}
			}

			// Placeholder item at the bottom while loading
			if (doScroll) {
				strokeResultList.add(null);
				// The placeholder's index is the new last position, for example 20 when the list
				// held 20 results.
				listAdapter.notifyItemInserted(strokeResultList.size() - 1);
			}

			Logger.d(funcName + "last measured dt=" + lastMeasuredDt);

			String serviceServer = server.getServiceServer();
			DsmnServiceRequest srvRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_HEALTH_STROKE_GET_RESULT, "3.1.10", user.getCurrentExtUserId(), user
					.getUserDetail().getCurrentUserTokenType(), serviceServer);

			DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
				@Override
				public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatus, DsmnServiceError serviceError) {

					// -----------------------------------------------------------------------------------------------------------------------
					// API Error
					// -----------------------------------------------------------------------------------------------------------------------
					Logger.e(funcName + "http status=" + httpStatus);
					if (serviceError != null) {
						Logger.e(funcName + "retcode=" + serviceError.getRetCode());
						Logger.e(funcName + "retdesc=" + serviceError.getRetDesc());
					}
					else {
						Logger.e(funcName + "retcode=" + errorCode);
						Logger.e(funcName + "retdesc=" + errorDesc);
					}

					strokeResultList.remove(strokeResultList.size() - 1);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The size is read when the runnable runs; with no other change it
							// equals the removed index. For example, 21 entries with the
							// placeholder at 20 leave 20.
							listAdapter.notifyItemRemoved(strokeResultList.size());
						}
					});
					loadingData = false;
					listAdapter.setLoaded();
				}
			};

			DsmnElderHealthGetStrokeCallback callback = new DsmnElderHealthGetStrokeCallback() {
				@Override
				public void onElderGetStrokeCallback(int requestCode, DsmnElderStroke responseData) {

					Logger.d(funcName + "total=" + responseData.getTotalRecord() + ", page record=" + responseData.getRequestRecordFound() + ", returned=" + responseData
							.getStrokeList().size());

					// Captured in a final local so the posted notice reports the position that was
					// actually removed.
					final int removedPosition = strokeResultList.size() - 1;
					strokeResultList.remove(removedPosition);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listAdapter.notifyItemRemoved(removedPosition);
						}
					});

					// Captured after the placeholder is removed. With 20 results plus the
					// placeholder, removal leaves 20, so a 20-item page is announced as inserted
					// at positions 20 through 39.
					final int positionStart = strokeResultList.size();
					final int itemCount = responseData.getStrokeList().size();

					for (DsmnElderStrokeResult strokeResult : responseData.getStrokeList()) {
						strokeResultList.add(strokeResult);
					}

					loadingData = false;
					// setLoaded is called on both the success and error paths once the request
					// ends.
					listAdapter.setLoaded();

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listAdapter.notifyItemRangeInserted(positionStart, itemCount);
						}
					});
				}
			};

			// Passes the last item's measured date as the cursor, with 0 as the last argument, the
			// same value the first-page load uses.
			DsmnEldersServiceDataAccess.getHealthStrokeResult(srvRequest, errorCallback, callback, elderUserId, REQUEST_LANG, REQUEST_SIZE, lastMeasuredDt, 0);
		}
	}

	private void refreshButtonClicked() {
		// An empty list has no first date to start from, so the first page is loaded instead;
		// otherwise entries are fetched relative to the first item's date and prepended.
		if (strokeResultList.size() == 0) {
			loadStrokeResult();
		}
		else {
			loadLatestStrokeResult();
		}
	}
}
