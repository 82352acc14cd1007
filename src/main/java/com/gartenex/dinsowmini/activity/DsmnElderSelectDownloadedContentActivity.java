/*
 * Shows one elder's downloaded content for one category as a paged list, and returns the item the
 * user taps, with a thumbnail URI when one is ready, to the caller as the activity result.
 * onCreate reads the elder and category from the intent extras and wires a RecyclerView whose
 * adapter asks for more pages; getDbData then loads the server, user and elder records and
 * requests the first page. Server pages, EventBus pushes about uploaded, downloaded or deleted
 * content, and thumbnail fetches all change the shared contentList. The loadingData flag keeps
 * page loads and pushes from running at once: pushes that arrive during a load wait in pushQueue,
 * and processPushQueue replays them one at a time. Thumbnails load as a chain in which
 * loadAllContentThumbnailImages starts new fetches, each finished fetch calls it again, and once
 * nothing is left it resumes the push queue.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnElderDownloadedContentFileAdapter;
import com.gartenex.dinsowmini.adapter.DsmnElderDownloadedContentFileListener;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersUploadServiceV1d1;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnDownloadContentThumbnailImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetDownloadedFileCallback;
import com.gartenex.dinsowmini.core.service.youtube.DsmnYouTubeDataAccess;
import com.gartenex.dinsowmini.core.service.youtube.callback.DsmnYouTubeGetDetailCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderContentDeleted;
import com.gartenex.dinsowmini.lib.push.PushElderContentDownloaded;
import com.gartenex.dinsowmini.lib.push.PushElderContentUploaded;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsmnElderSelectDownloadedContentActivity extends AppCompatActivity {
    /**
     * Keys the caller must put in the launching intent's extras; onCreate reads all three with
     * getExtras(), so the intent has to carry an extras bundle.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_CATEGORY_ID = "category_id";
    public static final String BUNDLE_KEY_CATEGORY_TITLE = "category_title";
    /**
     * Keys of the result bundle built in selectDownloadedContent. Category id and title echo the
     * input, RESULT_KEY_THUMBNAIL_URL holds a Uri parcelable that is present only when a thumbnail
     * is ready, and the file size is stored as a long.
     */
    public static final String RESULT_KEY_CATEGORY_ID = "category_id";
    public static final String RESULT_KEY_CATEGORY_TITLE = "category_title";
    public static final String RESULT_KEY_FILE_ID = "file_id";
    public static final String RESULT_KEY_FILE_TYPE = "file_type";
    public static final String RESULT_KEY_FILE_DESC = "file_desc";
    public static final String RESULT_KEY_FULLSIZE_FILENAME = "fullsize_filename";
    public static final String RESULT_KEY_THUMBNAIL_FILENAME = "thumbnail_filename";
    public static final String RESULT_KEY_THUMBNAIL_URL = "thumbnail_url";
    public static final String RESULT_KEY_UPLOADED_DT = "uploaded_dt";
    public static final String RESULT_KEY_FULLSIZE_FILESIZE = "fullsize_filesize";

    private static final String CLASSNAME = "DsmnElderSelectDownloadedContentActivity";
    /**
     * Number of items asked for in each getDownloadedContent request, for both the first page and
     * each later page.
     */
    private static final int REQUEST_SIZE = 20;
    /**
     * File-type value passed unchanged as the last argument of every page request.
     */
    private static final int CONTENT_FILE_TYPE = 234;

    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;
    private RecyclerView listView;
    private DsmnElderDownloadedContentFileAdapter listAdapter;

    /**
     * Same list instance the adapter reads, so every change here must be followed by an adapter
     * notify call. A null entry is the loading row that loadMoreDownloadedContent appends, and the
     * downloaded-push insert assumes the items run newest first by uploaded date.
     */
    private List<DsmnElderUploadFile> contentList = new ArrayList<>();

    private DsmnServer server;
    private DsmnUser user;
    private DsmnElder elder;

    private String elderUserId;
    private String categoryId;
    private String categoryTitle;

    /**
     * Keeps registration to once per instance even though onStart runs each time the activity
     * comes back to the foreground; unregistering happens only in onDestroy, so pushes keep
     * arriving while the activity is stopped.
     */
    private boolean isBusRegistered = false;

    /**
     * Holds pushes that arrive while loadingData is true; processPushQueue takes them oldest
     * first.
     */
    private List<Push> pushQueue = new ArrayList<>();

    private boolean loaded = false;
    /**
     * True while a page request or a push is being handled. Page loads that start while it is set
     * are skipped, and pushes that arrive while it is set are queued; each callback clears it.
     */
    private boolean loadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elder_select_downloaded_content);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // Extras must be present here, since getString is called on the bundle without a null
        // check.
        Bundle bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(funcName + "elder-user-id=" + elderUserId);

        categoryId = bundle.getString(BUNDLE_KEY_CATEGORY_ID);
        Logger.d(funcName + "category-id=" + categoryId);

        categoryTitle = bundle.getString(BUNDLE_KEY_CATEGORY_TITLE);
        Logger.d(funcName + "category-title=" + categoryTitle);

        Toolbar appToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The built-in title is turned off one line above, so the category title goes into the
            // toolbar's own TextView instead.
            TextView textView = appToolbar.findViewById(R.id.toolbar_title_textview);
            textView.setText(categoryTitle);
        }

        loadingPanel = findViewById(R.id.view_loading_panel);
        noDataPanel = findViewById(R.id.view_no_data_panel);

        listView = findViewById(R.id.elder_select_downloaded_content_listview);
        RecyclerViewLinearLayoutManager listLayoutManager = new RecyclerViewLinearLayoutManager(this);
        listView.setLayoutManager(listLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewItemDecoration(this, DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(itemDecoration);

        // A tap passes the adapter position to selectDownloadedContent, which ignores the null
        // loading row; long presses do nothing.
        RecyclerViewItemTouchListner itemTouchListener = new RecyclerViewItemTouchListner(this, listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                selectDownloadedContent(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        listView.addOnItemTouchListener(itemTouchListener);

        // The adapter gets the same contentList, so it sees every insert and removal made
        // elsewhere in this class.
        listAdapter = new DsmnElderDownloadedContentFileAdapter(this, elderUserId, contentList, listView);
        listView.setAdapter(listAdapter);
        // The adapter calls this when more rows are wanted; loadMoreDownloadedContent ignores the
        // call while loadingData is set, and the adapter is re-armed through setLoaded once a page
        // arrives or fails.
        listAdapter.setOnLoadMoreListener(new DsmnElderDownloadedContentFileListener() {
            @Override
            public void onLoadMoreElderDownloadedContentFile() {
                loadMoreDownloadedContent();
            }
        });

        // Runs before any thumbnail work starts; downloadContentThumbnailImage later tries
        // copyElderDownloadedContentImageFromBackup for this same elder before it downloads
        // anything.
        DsmnUtility.backupElderDownloadedContentImage(this, elderUserId);

        // Must come after the adapter is set, because the first-page callback notifies listAdapter
        // and starts the thumbnail chain.
        getDbData(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar Up arrow behaves like Back; no result is set on that path, so the caller
            // receives Android's default RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag stops a second register call on a later onStart, which EventBus would reject
        // for a subscriber that is already registered.
        if(!isBusRegistered) {
            EventBus.getDefault().register(this);
            isBusRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when registered avoids an EventBus error if onStart never ran.
        if(isBusRegistered) {
            EventBus.getDefault().unregister(this);
            isBusRegistered = false;
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        if(push instanceof PushElderContentUploaded) {
            PushElderContentUploaded data = (PushElderContentUploaded) push;
            if(!data.getData().getElderUserId().equals(elderUserId)) return;
            if(!data.getData().getCategoryId().equals(categoryId)) return;
            if(!data.getData().getFileType().equals("4")) return;
            if(!loadingData) {
                processElderContentUploadedPush(data);
            }
            else {
                pushQueue.add(push);
            }
        }
        else if(push instanceof PushElderContentDownloaded) {
            PushElderContentDownloaded data = (PushElderContentDownloaded) push;
            if(!data.getData().getElderUserId().equals(elderUserId)) return;
            if(!data.getData().getCategoryId().equals(categoryId)) return;
            if(!loadingData) {
                processElderContentDownloadedPush(data);
            }
            else {
                pushQueue.add(push);
            }
        }
        else if(push instanceof PushElderContentDeleted) {
            PushElderContentDeleted data = (PushElderContentDeleted) push;
            if(!data.getData().getElderUserId().equals(elderUserId)) return;
            if(!data.getData().getCategoryId().equals(categoryId)) return;
            if(!loadingData) {
                processElderContentDeletedPush(data);
            }
            else {
                pushQueue.add(push);
            }
        }
    }

    /**
     * Fetches the detail of the single uploaded file and puts it at the top of the list, then
     * starts its YouTube lookup.
     */
    private void processElderContentUploadedPush(PushElderContentUploaded push) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processElderContentUploadedPush");

        Logger.d(funcName + "file id=" + push.getData().getFileId() + ", file type=" + push.getData().getFileType());

        // Set before the request so that pushes arriving meanwhile are queued instead of running
        // alongside this one.
        loadingData = true;

        DsmnServiceRequest request = new DsmnServiceRequest(
                this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_GET_CONTENT_DETAIL, "3.1.10",
                user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

        // On success the queue is not drained here; draining resumes when the YouTube lookup
        // started below ends and calls loadAllContentThumbnailImages.
        DsmnEldersServiceDataAccess.getUploadFileDetail(request, new DsmnServiceApiErrorCallback() {
            @Override
            public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                Logger.e(funcName + "http status=" + httpStatus);
                if(error != null) {
                    Logger.e(funcName + "retcode=" + error.getRetCode());
                    Logger.e(funcName + "retdesc=" + error.getRetDesc());
                }

                loadingData = false;

                // A failed detail request leaves the list as it is and moves on to the next queued
                // push.
                processPushQueue();
            }
        }, new DsmnElderGetDownloadedFileCallback() {
            @Override
            public void onElderGetDownloadedFile(int requestCode, final DsmnElderUploadFileDownloaded data) {
                // Only the first element of the returned file list is used, so the response must
                // contain at least one file.
                Logger.d(funcName + "file id=" + data.getFileList().get(0).getFileId() + ", file type=" + data.getFileList().get(0).getFileType());

                loadingData = false;

                // A detail whose type is not "4" is dropped even though the push said "4".
                if(!data.getFileList().get(0).getFileType().equals("4")) return;

                int listSize = contentList.size();
                Logger.d(funcName + "old list size=" + listSize);
                // An empty list means the loading or no-data panel is showing, so the list view is
                // switched on before the row is added.
                if(listSize == 0) {
                    displayLoading(false, false);
                }

                // Inserted at index 0 because a fresh upload is the newest item in a newest-first
                // list.
                contentList.add(0, data.getFileList().get(0));

                listSize = contentList.size();
                Logger.d(funcName + "new list size=" + listSize);

                // Posted to the main looper, so the adapter is notified after the add above has
                // already happened.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyItemInserted(0);
                        listView.scrollToPosition(0);
                        // Marked GETTING_DATA before the lookup so that
                        // loadAllContentThumbnailImages does not start a second fetch for the same
                        // row.
                        contentList.get(0).setThumbnailStatus(DsmnConstant.DataStatus.GETTING_DATA);
                        if(contentList.get(0).getFileType().equals("4")) {
                            getYouTubeDetail(contentList.get(0).getFileId(), 0, contentList.get(0).getFullsizeFileName());
                        }
                    }
                });
            }
        }, push.getData().getElderUserId(), push.getData().getCategoryId(), push.getData().getFileId());
    }

    /**
     * Adds a file that was reported as downloaded at the spot its uploaded date gives it, unless a
     * row with that file id is already listed.
     */
    private void processElderContentDownloadedPush(PushElderContentDownloaded push) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processElderContentDownloadedPush");

        Logger.d(funcName + "file id=" + push.getData().getFileId() + ", file type=" + push.getData().getFileType());

        loadingData = true;

        // Captured before the request; the callback uses it both to decide whether to search for a
        // slot and whether the list view must be switched on.
        final int oldSize = contentList.size();

        // Duplicate check by file id; when the file is already shown, no request is made and the
        // next queued push is handled at once.
        boolean alreadyListed = false;
        if(oldSize > 0) {
            for(DsmnElderUploadFile content : contentList) {
                if(content.getFileId().equals(push.getData().getFileId())) {
                    alreadyListed = true;
                    break;
                }
            }
        }

        if(!alreadyListed) {
            DsmnServiceRequest request = new DsmnServiceRequest(
                    this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_GET_CONTENT_DETAIL, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

            DsmnEldersServiceDataAccess.getUploadFileDetail(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                    Logger.e(funcName + "http status=" + httpStatus);
                    if(error != null) {
                        Logger.e(funcName + "retcode=" + error.getRetCode());
                        Logger.e(funcName + "retdesc=" + error.getRetDesc());
                    }

                    loadingData = false;

                    processPushQueue();
                }
            }, new DsmnElderGetDownloadedFileCallback() {
                @Override
                public void onElderGetDownloadedFile(int requestCode, DsmnElderUploadFileDownloaded data) {
                    // Insert before the first item that is older than the new one
                    int insertPos = contentList.size();
                    if(oldSize > 0) {
                        int size = contentList.size();
                        // Example: existing dates 10:00, 09:00 and 08:00 with a new 08:30 item;
                        // the first date the new one is later than is 08:00 at index 2, so it is
                        // inserted at 2. An item older than all of them keeps insertPos at the end
                        // of the list.
                        Date dateToCompare = DsmnUtility.createDateFromUTCDateTimeString(data.getFileList().get(0).getUploadedDt());
                        for(int i = 0; i < size; ++i) {
                            Date date = DsmnUtility.createDateFromUTCDateTimeString(contentList.get(i).getUploadedDt());
                            if(dateToCompare.compareTo(date) > 0) {
                                insertPos = i;
                                break;
                            }
                        }
                    }

                    // The list was empty before, so the no-data or loading panel is replaced by
                    // the list.
                    if(oldSize == 0) {
                        displayLoading(false, false);
                    }

                    contentList.add(insertPos, data.getFileList().get(0));

                    final int pos = insertPos;
                    // The notify runs after the insert, and the list scrolls only when the new row
                    // lands at the top, where it would otherwise sit off screen.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemInserted(pos);
                            if(pos == 0) {
                                listView.scrollToPosition(pos);
                            }
                            // Type "4" rows get their thumbnail from the YouTube lookup and other
                            // rows from the thumbnail download, which checks the backup first.
                            contentList.get(pos).setThumbnailStatus(DsmnConstant.DataStatus.GETTING_DATA);
                            if(contentList.get(pos).getFileType().equals("4")) {
                                getYouTubeDetail(contentList.get(pos).getFileId(), pos, contentList.get(pos).getFullsizeFileName());
                            }
                            else {
                                downloadContentThumbnailImage(contentList.get(pos).getFileId(), pos, contentList.get(pos).getThumbnailFileName(), true);
                            }
                        }
                    });

                    // The queue is not drained here; that happens later, when the thumbnail chain
                    // started in the posted runnable runs out of work.
                    loadingData = false;
                }
            }, push.getData().getElderUserId(), push.getData().getCategoryId(), push.getData().getFileId());
        }
        else {
            loadingData = false;

            processPushQueue();
        }
    }

    /**
     * Removes the first row whose file id matches the push; this is done locally, without a server
     * request.
     */
    private void processElderContentDeletedPush(PushElderContentDeleted push) {
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "processElderContentDeletedPush");

        Logger.d(funcName + "file id=" + push.getData().getFileId() + ", file type=" + push.getData().getFileType());

        // Set and cleared around the removal so the method follows the same busy pattern as the
        // other push handlers.
        loadingData = true;

        if(contentList.size() > 0) {
            int size = contentList.size();
            for(int i = 0; i < size; ++i) {
                // Only the first entry with this file id is removed, and the adapter is told at
                // once; when the last row goes, the no-data panel is shown.
                if(contentList.get(i).getFileId().equals(push.getData().getFileId())) {
                    contentList.remove(i);
                    listAdapter.notifyItemRemoved(i);
                    if(contentList.size() == 0) {
                        displayLoading(false, true);
                    }
                    break;
                }
            }
        }

        // Draining at the end means a run of queued deletes is applied one after another within a
        // single call stack.
        loadingData = false;

        processPushQueue();
    }

    /**
     * Takes the oldest queued push and handles just that one; each handler calls back into this
     * method when it finishes, either directly or through the thumbnail chain, so the queue
     * empties one push at a time. An empty queue does nothing.
     */
    private void processPushQueue() {
        if(pushQueue.size() > 0) {
            Push push = pushQueue.get(0);
            pushQueue.remove(0);
            if(push instanceof PushElderContentUploaded) {
                processElderContentUploadedPush((PushElderContentUploaded) push);
            }
            else if(push instanceof PushElderContentDeleted) {
                processElderContentDeletedPush((PushElderContentDeleted) push);
            }
            else if(push instanceof PushElderContentDownloaded) {
                processElderContentDownloadedPush((PushElderContentDownloaded) push);
            }
        }
    }

    /**
     * Switches between three views: loading panel with a running animation when show is true, the
     * no-data panel when noData is true, and the list otherwise. It is posted to the main looper
     * so it can be called from service callbacks.
     */
    private void displayLoading(final boolean show, final boolean noData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageView loadingImage = loadingPanel.findViewById(R.id.view_loading_image);
                if(show) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    noDataPanel.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    // The loading image's drawable must be an AnimationDrawable, or this cast
                    // throws.
                    AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                    loadingAnimation.start();
                }
                else {
                    AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                    loadingAnimation.stop();
                    loadingPanel.setVisibility(View.GONE);
                    if (noData) {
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
     * Shows the loading panel, reads the server, user and elder records the service requests need,
     * and then decides whether to load the first page.
     */
    private void getDbData(Bundle savedInstanceState) {
        try {
            displayLoading(true, false);

            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);

            // The server record is chosen by the device's country code and time zone offset taken
            // from DsmnCountryInfo.
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());

            user = DsmnDbDataAccess.getUser(this);

            List<DsmnElder> elderSelectedList = DsmnDbDataAccess.getElder(this, elderUserId);
            // Takes the first elder record that getElder returns for this elder id.
            elder = elderSelectedList.get(0);

            // The first page is requested whenever the list is empty, including on recreation.
            if(savedInstanceState == null || contentList.isEmpty()) {
                loadDownloadedContent();
            }
            else {
                // Restored state with rows already present just shows the list without a new
                // request.
                displayLoading(false, false);
            }
        } catch (DsmnException e) {
            // A database failure hides the loading panel, shows the list view rather than the
            // no-data panel, and opens an error dialog; no page request is made on this path.
            displayLoading(false, false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    /**
     * Used after the first page, where the whole list was filled in one pass and a full rebind is
     * simplest.
     */
    private void refreshRecyclerView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    private void recyclerViewItemInserted(final int pos) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyItemInserted(pos);
            }
        });
    }

    private void recyclerViewItemRemoved(final int pos) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyItemRemoved(pos);
            }
        });
    }

    /**
     * Requests the first page of downloaded content, appends it, and then starts the thumbnail
     * chain.
     */
    private void loadDownloadedContent() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadDownloadedContent");

        // A call made while a load or push is running is simply skipped, with no retry.
        if(!loadingData) {
            loadingData = true;

            DsmnServiceRequest request = new DsmnServiceRequest(
                    this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_GET_DOWNLOADED_FILE, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

            DsmnEldersUploadServiceV1d1.getDownloadedContent(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                    Logger.e(funcName + "http status=" + httpStatus);
                    if(error != null) {
                        Logger.e(funcName + "retcode=" + error.getRetCode());
                        Logger.e(funcName + "retdesc=" + error.getRetDesc());
                    }

                    // A failed first page shows the no-data panel and then handles any pushes that
                    // were queued while the request was running.
                    loadingData = false;
                    loaded = true;

                    displayLoading(false, true);

                    processPushQueue();
                }
            }, new DsmnElderGetDownloadedFileCallback() {
                @Override
                public void onElderGetDownloadedFile(int requestCode, DsmnElderUploadFileDownloaded data) {
                    int returnedSize = data.getFileList().size();
                    Logger.d(funcName + "total=" + data.getTotal() + ", returned=" + returnedSize);

                    // The first page is appended to whatever the list already holds, so pushes
                    // applied earlier stay in place.
                    for(DsmnElderUploadFile content : data.getFileList()) {
                        contentList.add(content);
                    }

                    loadingData = false;
                    loaded = true;

                    // The list is shown and rebound first, and then the thumbnail chain starts;
                    // when the chain runs out of work it resumes the push queue.
                    displayLoading(false, false);
                    refreshRecyclerView();
                    loadAllContentThumbnailImages();
                }
            }, elderUserId, categoryId, REQUEST_SIZE, "", 0, CONTENT_FILE_TYPE);
        }
    }

    /**
     * Requests the next page, using the uploaded date of the last row as the cursor, while a null
     * loading row sits at the end of the list.
     */
    private void loadMoreDownloadedContent() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadMoreDownloadedContent");

        if(!loadingData) {
            loadingData = true;

            boolean addLoadingProgressBars = false;
            String lastUploadedDt = "";

            // When the last entry is already the null loading row, no second row is added and the
            // cursor stays empty; an empty list also sends an empty cursor.
            if(contentList.size() > 0) {
                if(contentList.get(contentList.size() - 1) != null) {
                    addLoadingProgressBars = true;
                    lastUploadedDt = contentList.get(contentList.size() - 1).getUploadedDt();
                }
            }
            else {
                addLoadingProgressBars = true;
            }

            // A null item shows the loading row at the end of the list
            if(addLoadingProgressBars) {
                // Notified right away rather than posted, since load-more is triggered by the
                // adapter.
                contentList.add(null);
                listAdapter.notifyItemInserted(contentList.size() - 1);
            }

            Logger.d(funcName + "last uploaded dt=" + lastUploadedDt);

            DsmnServiceRequest request = new DsmnServiceRequest(
                    this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_GET_DOWNLOADED_FILE, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

            // When this request is made, the last entry is a null loading row in all three cases
            // above, and both callbacks remove it first.
            DsmnEldersUploadServiceV1d1.getDownloadedContent(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                    Logger.e(funcName + "http status=" + httpStatus);
                    if(error != null) {
                        Logger.e(funcName + "retcode=" + error.getRetCode());
                        Logger.e(funcName + "retdesc=" + error.getRetDesc());
                    }

                    // Removes the loading row; after the removal, the list size equals the index
                    // the row had, which is why the posted notify uses contentList.size().
                    contentList.remove(contentList.size() - 1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemRemoved(contentList.size());
                        }
                    });

                    loadingData = false;

                    // Lets the adapter ask for more pages again after a failure.
                    listAdapter.setLoaded();
                }
            }, new DsmnElderGetDownloadedFileCallback() {
                @Override
                public void onElderGetDownloadedFile(int requestCode, DsmnElderUploadFileDownloaded data) {
                    int returnedSize = data.getFileList().size();
                    Logger.d(funcName + "total=" + data.getTotal() + ", returned=" + returnedSize);

                    // Example: 20 rows plus the loading row at index 20; the row is removed at 20,
                    // the next 20 items fill indexes 20 to 39, and notifyItemRangeInserted(20, 20)
                    // follows.
                    final int removedPos = contentList.size() - 1;
                    contentList.remove(removedPos);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemRemoved(removedPos);
                        }
                    });

                    final int startInsertedPos = contentList.size();
                    final int itemCount = data.getFileList().size();
                    for(DsmnElderUploadFile content : data.getFileList()) {
                        contentList.add(content);
                    }

                    loadingData = false;

                    // Called before the posted range insert, so the adapter can ask for the next
                    // page as soon as it is ready.
                    listAdapter.setLoaded();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyItemRangeInserted(startInsertedPos, itemCount);
                        }
                    });

                    // Only rows still at NO_DATA are fetched, so rows from earlier pages are not
                    // requested again.
                    loadAllContentThumbnailImages();
                }
            }, elderUserId, categoryId, REQUEST_SIZE, lastUploadedDt, 0, CONTENT_FILE_TYPE);
        }
    }

    // Starts up to two thumbnail requests; each finished request calls this again for the next ones
    private void loadAllContentThumbnailImages() {
        // Each call can start up to two new fetches, and each fetch calls back here when it
        // finishes, so the number of fetches running at once is not fixed at two.
        int callCount = 0;

        int firstPos = -1;
        String firstFileId = "";
        String firstFileType = "";
        int secondPos = -1;
        String secondFileId = "";
        String secondFileType = "";
        String firstFileUrl = "";
        String secondFileUrl = "";

        int size = contentList.size();
        for(int i = 0; i < size; ++i) {
            // Null loading rows and rows already GETTING_DATA or ALREADY_GOT_DATA are skipped;
            // marking a row GETTING_DATA right here stops a re-entrant call from picking the same
            // row.
            if(contentList.get(i) != null && contentList.get(i).getThumbnailStatus() == DsmnConstant.DataStatus.NO_DATA) {
                contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.GETTING_DATA);
                if(callCount == 0) {
                    ++callCount;
                    firstPos = i;
                    firstFileId = contentList.get(i).getFileId();
                    firstFileType = contentList.get(i).getFileType();
                    // For type "4" the full-size file name is what getYouTubeDetail reads the
                    // video id from; for other types the thumbnail file name is what gets
                    // downloaded.
                    if(firstFileType.equals("4")) {
                        firstFileUrl = contentList.get(i).getFullsizeFileName();
                    }
                    else {
                        firstFileUrl = contentList.get(i).getThumbnailFileName();
                    }
                }
                else if(callCount == 1) {
                    secondPos = i;
                    secondFileId = contentList.get(i).getFileId();
                    secondFileType = contentList.get(i).getFileType();
                    if(secondFileType.equals("4")) {
                        secondFileUrl = contentList.get(i).getFullsizeFileName();
                    }
                    else {
                        secondFileUrl = contentList.get(i).getThumbnailFileName();
                    }
                    break;
                }
            }
        }

        // An empty first id means the scan found no NO_DATA row, so the chain ends here.
        if(firstFileId.length() > 0) {
            if(firstFileType.equals("4")) {
                getYouTubeDetail(firstFileId, firstPos, firstFileUrl);
            }
            else {
                downloadContentThumbnailImage(firstFileId, firstPos, firstFileUrl, true);
            }

            if(secondFileId.length() > 0) {
                if(secondFileType.equals("4")) {
                    getYouTubeDetail(secondFileId, secondPos, secondFileUrl);
                }
                else {
                    downloadContentThumbnailImage(secondFileId, secondPos, secondFileUrl, true);
                }
            }
        }
        else {
            // This is where the push queue resumes after a page load or a push insert, once every
            // thumbnail has been dealt with.
            processPushQueue();
        }
    }

    /**
     * Gets one row's thumbnail onto disk, either by copying it from the elder's backup or by
     * downloading it, then marks the row done and continues the chain.
     */
    private void downloadContentThumbnailImage(String fileId, final int position, String thumbnailUrl, boolean doCallService) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "downloadContentThumbnailImage");

        // The local file name is built from both the file id and the thumbnail URL, and
        // selectDownloadedContent rebuilds the same name to find the file.
        String downloadedFile = DsmnUtility.createUniqueThumbnailFilename(fileId, thumbnailUrl);

        boolean downloadImage = true;

        // A copy from the backup skips the network; every caller in this class passes true for
        // doCallService.
        if(doCallService && DsmnUtility.copyElderDownloadedContentImageFromBackup(this, elderUserId, downloadedFile)) {
            downloadImage = false;
            // Uses the position passed in; the download callbacks below instead search for the row
            // by file id.
            contentList.get(position).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyItemChanged(position);
                }
            });
        }

        if(downloadImage) {
            String elderContentDir = DsmnUtility.getLocalElderContentDirPath(this, elderUserId);
            // Files go into the elder's own content directory, the same directory
            // selectDownloadedContent looks in.
            final File downloadedImageFile = new File(elderContentDir, downloadedFile);

            DsmnServiceRequest request = new DsmnServiceRequest(
                    this, DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_DOWNLOAD_CONTENT_THUMBNAIL, "3.1.10",
                    user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

            DsmnEldersServiceDataAccess.downloadContentThumbnailImage(request, new DsmnServiceApiErrorCallback() {
                @Override
                public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                    if (error != null) {
                        Logger.e(funcName + DsmnUtility.createServiceErrorLog(error));
                    } else {
                        Logger.e(funcName + errorMessage);
                    }

                    // A failed download still marks the row ALREADY_GOT_DATA, so the chain neither
                    // retries it nor stops on it; the row is found by file id because inserts and
                    // deletes may have shifted positions.
                    for (int i = 0; i < contentList.size(); ++i) {
                        if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                            contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                            break;
                        }
                    }

                    loadAllContentThumbnailImages();
                }
            }, new DsmnDownloadContentThumbnailImageCallback() {
                @Override
                public void onContentThumbnailImageDownloaded(int requestCode, String elderUserId, String fileId, String downloadedImageFilePath) {
                    Logger.d(funcName + "file id=" + fileId + ", thumbnail image downloaded");

                    int itemPos = -1;

                    boolean found = false;
                    // The row is looked up by file id rather than by the captured position, since
                    // rows may have moved while the download ran.
                    for (int i = 0; i < contentList.size(); ++i) {
                        if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                            contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                            itemPos = i;
                            found = true;
                            break;
                        }
                    }

                    if(found) {
                        final int pos = itemPos;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyItemChanged(pos);
                            }
                        });
                    }

                    loadAllContentThumbnailImages();
                }
            }, elderUserId, fileId, downloadedImageFile.getAbsolutePath());
        }
        else {
            // After a backup copy the chain continues at once, without any service call.
            loadAllContentThumbnailImages();
        }
    }

    /**
     * Looks up a YouTube item's thumbnail URL and stores it on the row; every outcome marks the
     * row ALREADY_GOT_DATA and continues the thumbnail chain.
     */
    private void getYouTubeDetail(final String fileId, final int position, String fullsizeFileName) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getYouTubeDetail");

        // An empty video id means the link could not be read, and the else branch at the end marks
        // the row done without a request.
        String youTubeId = DsmnYouTubeDataAccess.getYouTubeVideoId(fullsizeFileName);

        if(youTubeId.length() > 0) {
            DsmnYouTubeDataAccess.getYouTubeDetail(
                    DsmnElderSelectDownloadedContentActivity.this, DsmnServiceHelper.SVR_REQ_CODE_YOUTUBE_GET_LINK_DETAIL,
                    "YOUR_YOUTUBE_API_KEY", fullsizeFileName, new DsmnServiceApiErrorCallback() {
                        @Override
                        public void onCallServiceFail(int requestCode, String errorCode, String errorMessage, String errorSource, String errorTrace, int httpStatus, DsmnServiceError error) {
                            if (error != null) {
                                Logger.e(funcName + DsmnUtility.createServiceErrorLog(error));
                            } else {
                                Logger.e(funcName + errorMessage);
                            }

                            // A failed lookup marks the row done with no thumbnail URL, so
                            // selection returns no thumbnail for it.
                            for (int i = 0; i < contentList.size(); ++i) {
                                if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                                    contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                    break;
                                }
                            }

                            loadAllContentThumbnailImages();
                        }
                    }, new DsmnYouTubeGetDetailCallback() {
                        @Override
                        public void onGetYouTubeDetail(int requestCode, JSONObject data) {
                            JSONObject item;
                            JSONObject snippet;
                            String title = "";
                            String thumbnailUrl = "";
                            JSONObject thumbnails;
                            JSONObject thumbnail;
                            try {
                                // Reads items[0].snippet.thumbnails; a missing items, snippet or
                                // thumbnails key throws JSONException and ends in the outer catch.
                                JSONArray items = data.getJSONArray("items");
                                int itemCount = items.length();
                                if (itemCount > 0) {
                                    item = items.getJSONObject(0);
                                    snippet = item.getJSONObject("snippet");
                                    title = snippet.getString("title");
                                    thumbnails = snippet.getJSONObject("thumbnails");
                                    // Take the first available thumbnail size
                                    try {
                                        // Sizes are tried in the order standard, high, medium,
                                        // default; a size that is missing throws an exception that
                                        // is swallowed, and the next size is tried.
                                        thumbnail = thumbnails.getJSONObject("standard");
                                        thumbnailUrl = thumbnail.getString("url");
                                    } catch (JSONException e) {
                                    }
                                    if (thumbnailUrl.length() == 0) {
                                        try {
                                            thumbnail = thumbnails.getJSONObject("high");
                                            thumbnailUrl = thumbnail.getString("url");
                                        } catch (JSONException e) {
                                        }
                                    }
                                    if (thumbnailUrl.length() == 0) {
                                        try {
                                            thumbnail = thumbnails.getJSONObject("medium");
                                            thumbnailUrl = thumbnail.getString("url");
                                        } catch (JSONException e) {
                                        }
                                    }
                                    if (thumbnailUrl.length() == 0) {
                                        try {
                                            thumbnail = thumbnails.getJSONObject("default");
                                            thumbnailUrl = thumbnail.getString("url");
                                        } catch (JSONException e) {
                                        }
                                    }
                                    // Only when a URL was found is it stored on the row and the
                                    // row redrawn.
                                    if (thumbnailUrl.length() > 0) {
                                        int itemPos = -1;

                                        boolean found = false;
                                        for (int i = 0; i < contentList.size(); ++i) {
                                            if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                                                contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                                contentList.get(i).setThumbnailUrl(thumbnailUrl);
                                                itemPos = i;
                                                found = true;
                                                break;
                                            }
                                        }

                                        Logger.d(funcName + "found item in list at " + itemPos);

                                        if (found) {
                                            final int pos = itemPos;
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listAdapter.notifyItemChanged(pos);
                                                }
                                            });
                                        }
                                    } else {
                                        // No size had a URL, so the row is marked done without a
                                        // URL.
                                        for (int i = 0; i < contentList.size(); ++i) {
                                            if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                                                contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                                break;
                                            }
                                        }
                                    }
                                }
                                else {
                                    // An empty items array also marks the row done with no URL.
                                    for (int i = 0; i < contentList.size(); ++i) {
                                        if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                                            contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                            break;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.e("get json object fail", e);
                                for (int i = 0; i < contentList.size(); ++i) {
                                    if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                                        contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                                        break;
                                    }
                                }
                            }

                            // Every branch above reaches this call, so one failed lookup does not
                            // stop the thumbnails after it.
                            loadAllContentThumbnailImages();
                        }
                    });
        }
        else {
            for (int i = 0; i < contentList.size(); ++i) {
                if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) {
                    contentList.get(i).setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
                    break;
                }
            }

            loadAllContentThumbnailImages();
        }
    }

    /**
     * Builds the result bundle from the tapped row and closes the activity with RESULT_OK.
     */
    private void selectDownloadedContent(int pos) {
        final DsmnElderUploadFile file = contentList.get(pos);
        // The null loading row cannot be selected.
        if(file == null) return;

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_CATEGORY_ID, categoryId);
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_CATEGORY_TITLE, categoryTitle);
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_FILE_ID, file.getFileId());
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_FILE_TYPE, file.getFileType());
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_FILE_DESC, file.getFileDesc());
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_FULLSIZE_FILENAME, file.getFullsizeFileName());
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_THUMBNAIL_FILENAME, file.getThumbnailFileName());
        bundle.putString(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_UPLOADED_DT, file.getUploadedDt());
        bundle.putLong(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_FULLSIZE_FILESIZE, file.getFullsizeFileSize());

        Logger.d("file id=" + file.getFileId() + ", file desc=" + file.getFileDesc());
        Logger.d("file type=" + file.getFileType() + ", status=" + file.getThumbnailStatus() + ", selected file url=" + file.getThumbnailUrl());

        // The thumbnail URI is added only once the row's thumbnail work has finished. Type "4"
        // sends the stored YouTube URL, and other types send a content URI for the local file, but
        // only if that file exists.
        if(file.getThumbnailStatus() == DsmnConstant.DataStatus.ALREADY_GOT_DATA) {
            if(file.getFileType().equals("4")) {
                Uri thumbnailFileUri = Uri.parse(file.getThumbnailUrl());
                Logger.d("youtube uri=" + thumbnailFileUri.getPath());
                bundle.putParcelable(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_THUMBNAIL_URL, thumbnailFileUri);
            }
            else {
                // Rebuilds the same file name downloadContentThumbnailImage used, so the lookup
                // finds the file it wrote.
                String filename = DsmnUtility.createUniqueThumbnailFilename(file.getFileId(), file.getThumbnailFileName());
                String elderContentDir = DsmnUtility.getLocalElderContentDirPath(this, elderUserId);
                File downloadedFile = new File(elderContentDir, filename);
                if (downloadedFile.exists()) {
                    Uri thumbnailFileUri = createThumbnailFileUri(downloadedFile);
                    Logger.d("file uri=" + thumbnailFileUri.getPath());
                    bundle.putParcelable(DsmnElderSelectDownloadedContentActivity.RESULT_KEY_THUMBNAIL_URL, thumbnailFileUri);
                } else {
                    Logger.d("thumbnail file does not exist.");
                }
            }
        }
        else {
            Logger.d("thumbnail not downloaded.");
        }

        resultIntent.putExtras(bundle);

        // The caller reads the bundle from the result intent using the RESULT_KEY_ constants.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private Uri createThumbnailFileUri(File file) {
        // Turns the local file into a content URI; the authority string must match a FileProvider
        // declared by the app.
        return FileProvider.getUriForFile(
                this, "com.gartenex.dinsowmini.provider", file);
    }
}
