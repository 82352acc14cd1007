/*
 * Lists the uploaded files of one elder category a page at a time and keeps that list in step with
 * uploads and deletions through Push events on the default EventBus. loadContent fetches pages
 * keyed by the last listed item's uploaded date, onEvent adds or removes rows, and loadThumbnail
 * downloads each row's thumbnail into the elder's local content directory and then refreshes that
 * row. Uploads start from a popup menu: images, a video or an audio file go on to a picker and a
 * preview screen, while a YouTube link is sent from here and announced with a push. contentList is
 * shared by the adapter and every handler, so positions are looked up with indexOf at the moment
 * they are used, because inserts at the top shift them.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.DsmnResourceOkCancelDialogListener;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.elder.content.EditContentSearchKeywordActivity;
import com.gartenex.dinsowmini.adapter.DsmnElderDownloadedContentFileAdapter;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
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
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderGetDownloadedFileCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushElderContentDeleted;
import com.gartenex.dinsowmini.lib.push.PushElderContentUploaded;
import com.gartenex.dinsowmini.lib.push.data.PushElderContentUploadedData;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one category of an elder: the uploaded files (paged, with thumbnails), uploads of
 * images, a video, an audio file or a YouTube link, deleting an item by a long press, and the
 * category's YouTube search keyword. Started by the content tab with the elder user id, category
 * id and category title.
 */
public class DsmnElderDownloadedContentActivity extends AppCompatActivity implements DsmnServiceApiErrorCallback {
    /**
     * Extras the launching screen must set; withCategory passes the same three on to the keyword
     * and preview screens.
     */
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    public static final String BUNDLE_KEY_CATEGORY_ID = "category_id";
    public static final String BUNDLE_KEY_CATEGORY_TITLE = "category_title";

    private static final String CLASSNAME = "DsmnElderDownloadedContentActivity";
    /**
     * Number of files asked for in each getUploadedContent page.
     */
    private static final int REQUEST_SIZE = 20;
    /**
     * Request codes for startActivityForResult; the upload menu answers under REQ_UPLOAD_MENU with
     * a menu item id as its result code rather than RESULT_OK.
     */
    private static final int REQ_UPLOAD_MENU = 2201;
    private static final int REQ_SELECT_IMAGES = 2202;
    private static final int REQ_PICK_VIDEO = 2203;
    private static final int REQ_PICK_AUDIO = 2204;

    private RelativeLayout loadingPanel;
    private RelativeLayout noDataPanel;
    private RecyclerView listView;
    private DsmnElderDownloadedContentFileAdapter listAdapter;
    /**
     * Owned by this activity and handed to the adapter, so every change here must be followed by
     * the matching notify call; null entries may appear and are skipped by indexOf, showContent
     * and confirmDeleteContent.
     */
    private final List<DsmnElderUploadFile> contentList = new ArrayList<>();

    private DsmnServer server;
    private DsmnUser user;
    private String elderUserId;
    private String categoryId;
    private String categoryTitle;
    /**
     * Keeps the adapter's load-more from starting a second page request while one is in flight;
     * both the success and the error callback clear it.
     */
    private boolean loadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elder_downloaded_content);

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");
        Bundle bundle = getIntent().getExtras();
        elderUserId = bundle.getString(BUNDLE_KEY_ELDER_USER_ID);
        categoryId = bundle.getString(BUNDLE_KEY_CATEGORY_ID);
        categoryTitle = bundle.getString(BUNDLE_KEY_CATEGORY_TITLE);
        Logger.d(funcName + "elder-user-id=" + elderUserId + ", category-id=" + categoryId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((TextView) toolbar.findViewById(R.id.toolbar_title_textview)).setText(categoryTitle);
            // The item picked in the upload menu comes back in onActivityResult under
            // REQ_UPLOAD_MENU.
            toolbar.findViewById(R.id.toolbar_add_image).setOnClickListener(v ->
                    startActivityForResult(new Intent(this, DsmnUploadPopupMenuActivity.class), REQ_UPLOAD_MENU));
            // The keyword screen receives the same elder, category id and title extras this screen
            // was started with.
            toolbar.findViewById(R.id.toolbar_setting_image).setOnClickListener(v ->
                    startActivity(withCategory(new Intent(this, EditContentSearchKeywordActivity.class))));
        }

        loadingPanel = findViewById(R.id.view_loading_panel);
        noDataPanel = findViewById(R.id.view_no_data_panel);
        listView = findViewById(R.id.elder_downloaded_content_listview);
        listView.setLayoutManager(new RecyclerViewLinearLayoutManager(this));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new RecyclerViewItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(this, listView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                showContent(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                confirmDeleteContent(position);
            }
        }));
        listAdapter = new DsmnElderDownloadedContentFileAdapter(this, elderUserId, contentList, listView);
        listView.setAdapter(listAdapter);
        // The adapter calls loadContent when it wants more rows; loadingData and setLoaded keep
        // that to one request at a time.
        listAdapter.setOnLoadMoreListener(this::loadContent);
        // Thumbnails are saved into this directory, so it is created before the first page loads.
        DsmnUtility.createLocalDirectory(DsmnUtility.getLocalElderContentDirPath(this, elderUserId));

        // createRequest needs both server and user, so loadContent only runs once both are read;
        // on a database error nothing is requested and an error dialog is shown instead.
        try {
            DsmnCountryInfo countryInfo = DsmnCountryInfo.create(this);
            server = DsmnDbDataAccess.getServer(this, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            user = DsmnDbDataAccess.getUser(this);
            loadContent();
        } catch (DsmnException e) {
            displayLoading(false);
            DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, e.getErrorCode()), null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, so a repeated onStart checks
        // first; registration lasts until onDestroy, so events also arrive while the screen is
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onStart so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent withCategory(Intent intent) {
        return intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, elderUserId)
                .putExtra(BUNDLE_KEY_CATEGORY_ID, categoryId)
                .putExtra(BUNDLE_KEY_CATEGORY_TITLE, categoryTitle);
    }

    /**
     * Every service call carries the user's current external id and token type and the service
     * server read in onCreate; requestCode tells the callbacks and onCallServiceFail which call
     * answered.
     */
    private DsmnServiceRequest createRequest(int requestCode) {
        return new DsmnServiceRequest(this, requestCode, "3.1.10",
                user.getCurrentExtUserId(), user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload menu reports the chosen item's id as resultCode, so it is matched before the
        // RESULT_OK test below; any other code, such as a cancel, does nothing.
        if (requestCode == REQ_UPLOAD_MENU) {
            if (resultCode == R.id.upload_popup_menu_select_images) {
                startActivityForResult(new Intent(this, DsmnSelectImagesActivity.class)
                        .putExtra(DsmnSelectImagesActivity.BUNDLE_KEY_ELDER_USER_ID, elderUserId)
                        .putExtra(DsmnSelectImagesActivity.BUNDLE_KEY_NAME_TITLE, categoryTitle)
                        .putExtra(DsmnSelectImagesActivity.BUNDLE_KEY_NAME_CATEGORY_ID, categoryId), REQ_SELECT_IMAGES);
            } else if (resultCode == R.id.upload_popup_menu_select_video) {
                pickFile("video/*", R.string.caption_select_an_video_file, REQ_PICK_VIDEO);
            } else if (resultCode == R.id.upload_popup_menu_select_audio) {
                pickFile("audio/*", R.string.caption_select_an_audio_file, REQ_PICK_AUDIO);
            } else if (resultCode == R.id.upload_popup_menu_select_youtube_link) {
                showYouTubeLinkPopup();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            // Only a RESULT_OK with data continues; a cancelled picker or selection is ignored.
            if (requestCode == REQ_SELECT_IMAGES) {
                // The selection screen's result intent opens the image preview.
                startActivity(data);
            } else if (requestCode == REQ_PICK_VIDEO) {
                // The picked video uri and the category extras go to the preview screen, which
                // takes the upload from there; audio goes the same way below.
                startActivity(withCategory(new Intent(this, DsmnPreviewVideoActivity.class))
                        .putExtra(DsmnPreviewVideoActivity.BUNDLE_KEY_VIDEO_URI, data.getData()));
            } else if (requestCode == REQ_PICK_AUDIO) {
                startActivity(withCategory(new Intent(this, DsmnPreviewAudioActivity.class))
                        .putExtra(DsmnPreviewAudioActivity.BUNDLE_KEY_AUDIO_URI, data.getData()));
            }
        }
    }

    private void pickFile(String type, int titleId, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type);
        startActivityForResult(Intent.createChooser(intent, getString(titleId)), requestCode);
    }

    private void showYouTubeLinkPopup() {
        View view = getLayoutInflater().inflate(R.layout.popup_upload_youtube_link, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // The OK handler sits on the inflated view so the dialog stays open while the link is
        // empty; the description may be left empty.
        view.findViewById(R.id.popup_youtube_link_ok_button).setOnClickListener(v -> {
            String link = ((EditText) view.findViewById(R.id.popup_youtube_link_url_text)).getText().toString().trim();
            String desc = ((EditText) view.findViewById(R.id.popup_youtube_link_desc_text)).getText().toString().trim();
            if (link.length() > 0) {
                dialog.dismiss();
                // This activity is the error callback, so a failed upload ends in
                // onCallServiceFail; on success the posted uploaded push comes back to onEvent,
                // which fetches and inserts the new row.
                DsmnEldersServiceDataAccess.uploadYouTubeLink(createRequest(32208), elderUserId, categoryId, desc, link, this,
                        (requestCode, file) -> postContentPush(new PushElderContentUploaded(), file.getFileId(), file.getFileType()));
            }
        });
        dialog.show();
    }

    /** Tells this and the other content screens of an uploaded or deleted file, as the upload dialog does. */
    private void postContentPush(Push push, String fileId, String fileType) {
        // Both push types carry a PushElderContentUploadedData, so one set of setters fills
        // either; callers pass only these two types.
        PushElderContentUploadedData data = push instanceof PushElderContentDeleted
                ? ((PushElderContentDeleted) push).getData() : ((PushElderContentUploaded) push).getData();
        data.setElderUserId(elderUserId);
        data.setCategoryId(categoryId);
        data.setFileId(fileId);
        data.setFileType(fileType);
        // Posting to the default bus also reaches this activity's own onEvent, so a local upload
        // or delete updates the list through the same path as an event posted elsewhere.
        EventBus.getDefault().post(push);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Push push) {
        // An upload is accepted only for this elder and this category; a deletion is matched on
        // the elder alone and then on the file id through indexOf.
        if (push instanceof PushElderContentUploaded) {
            PushElderContentUploadedData data = ((PushElderContentUploaded) push).getData();
            if (elderUserId.equals(data.getElderUserId()) && categoryId.equals(data.getCategoryId())) {
                addUploadedContent(data.getFileId());
            }
        } else if (push instanceof PushElderContentDeleted) {
            PushElderContentUploadedData data = ((PushElderContentDeleted) push).getData();
            if (elderUserId.equals(data.getElderUserId())) {
                int pos = indexOf(data.getFileId());
                if (pos >= 0) {
                    contentList.remove(pos);
                    listAdapter.notifyItemRemoved(pos);
                    // Refreshes the panels so the no-data panel appears once the last row is
                    // removed.
                    displayLoading(false);
                }
            }
        }
    }

    private int indexOf(String fileId) {
        for (int i = 0; i < contentList.size(); i++) {
            // Null rows are skipped; -1 means the id is not listed, which every caller checks
            // before using the position except loadThumbnail's early branch, which runs for rows
            // just added.
            if (contentList.get(i) != null && contentList.get(i).getFileId().equals(fileId)) return i;
        }
        return -1;
    }

    private void displayLoading(boolean show) {
        ImageView loadingImage = loadingPanel.findViewById(R.id.view_loading_image);
        // The loading image's drawable must be an AnimationDrawable for this cast and the start
        // and stop calls.
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
        if (show) animation.start(); else animation.stop();
        loadingPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        // With the loader hidden, exactly one of the no-data panel and the list is visible, chosen
        // by whether contentList is empty.
        noDataPanel.setVisibility(!show && contentList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(!show && !contentList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The first page, or the next one after the last listed item (the adapter's load-more). */
    private void loadContent() {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "loadContent");
        // A call while a request is in flight is dropped, not queued; the adapter asks again on
        // its next load-more.
        if (loadingData) return;
        loadingData = true;
        final boolean firstPage = contentList.isEmpty();
        // An empty list asks with an empty date for the first page; otherwise the last row's
        // uploaded date marks where the next page starts, and only the first page shows the
        // full-screen loader.
        String lastUploadedDt = firstPage ? "" : contentList.get(contentList.size() - 1).getUploadedDt();
        if (firstPage) displayLoading(true);
        // A failed page is only logged: the flags are cleared and the panels refreshed, so a later
        // load-more can retry.
        DsmnEldersUploadServiceV1d1.getUploadedContent(createRequest(32204), (requestCode, errorCode, errorDesc, source, trace, httpStatus, error) -> {
            Logger.e(funcName + "http status=" + httpStatus + ", " + DsmnUtility.createServiceErrorLog(error));
            loadingData = false;
            listAdapter.setLoaded();
            displayLoading(false);
        }, new DsmnElderGetDownloadedFileCallback() {
            @Override
            public void onElderGetDownloadedFile(int requestCode, DsmnElderUploadFileDownloaded data) {
                Logger.d(funcName + "total=" + data.getTotal() + ", returned=" + data.getFileList().size());
                int start = contentList.size();
                // Rows are appended and the adapter told the exact inserted range, starting at the
                // old size.
                contentList.addAll(data.getFileList());
                listAdapter.notifyItemRangeInserted(start, data.getFileList().size());
                loadingData = false;
                listAdapter.setLoaded();
                displayLoading(false);
                // Thumbnails are requested after the rows are in the list, since loadThumbnail
                // finds each row's position with indexOf.
                for (DsmnElderUploadFile file : data.getFileList()) {
                    loadThumbnail(file);
                }
            }
        }, elderUserId, categoryId, REQUEST_SIZE, lastUploadedDt, 0);
    }

    private void addUploadedContent(String fileId) {
        // A file already listed, for example when the same push arrives twice, is not fetched
        // again.
        if (indexOf(fileId) >= 0) return;
        DsmnEldersServiceDataAccess.getUploadFileDetail(createRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_GET_CONTENT_DETAIL), this, (requestCode, data) -> {
            DsmnElderUploadFile file = data.getFileList().get(0);
            // Checked again after the detail arrives, because another request for the same id may
            // have inserted it meanwhile.
            if (indexOf(file.getFileId()) >= 0) return;
            // New uploads go to the top and the list scrolls there so the new row is seen.
            contentList.add(0, file);
            listAdapter.notifyItemInserted(0);
            listView.scrollToPosition(0);
            displayLoading(false);
            loadThumbnail(file);
        }, elderUserId, categoryId, fileId);
    }

    /** YouTube items keep the plain content image; the others download their thumbnail once. */
    private void loadThumbnail(final DsmnElderUploadFile file) {
        File thumbnail = new File(DsmnUtility.getLocalElderContentDirPath(this, elderUserId),
                DsmnUtility.createUniqueThumbnailFilename(file.getFileId(), file.getThumbnailFileName()));
        // Type "4" is the YouTube item type, which showContent opens as a link; a thumbnail
        // already on disk is reused and no download is made.
        if (file.getFileType().equals("4") || thumbnail.exists()) {
            file.setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
            listAdapter.notifyItemChanged(indexOf(file.getFileId()));
            return;
        }
        // Marked as in progress before the download; success and failure both end in
        // ALREADY_GOT_DATA, so a failed download leaves the row as it is.
        file.setThumbnailStatus(DsmnConstant.DataStatus.GETTING_DATA);
        DsmnEldersServiceDataAccess.downloadContentThumbnailImage(createRequest(DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_DOWNLOAD_CONTENT_THUMBNAIL), (requestCode, errorCode, errorDesc, source, trace, httpStatus, error) -> {
            // The row keeps the plain content image.
            Logger.e(DsmnUtility.createFunctionName(CLASSNAME, "loadThumbnail") + errorCode + ", " + errorDesc);
            // The position is looked up again because rows may have shifted while the download
            // ran.
            file.setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
            int failedPos = indexOf(file.getFileId());
            if (failedPos >= 0) listAdapter.notifyItemChanged(failedPos);
        }, (requestCode, elder, fileId, path) -> {
            file.setThumbnailStatus(DsmnConstant.DataStatus.ALREADY_GOT_DATA);
            // The file id returned by the download callback is used to find the row, which may
            // have moved since the request.
            int pos = indexOf(fileId);
            if (pos >= 0) listAdapter.notifyItemChanged(pos);
        }, elderUserId, file.getFileId(), thumbnail.getAbsolutePath());
    }

    /** A YouTube item opens its link; a picture, video or audio item shows its thumbnail. */
    private void showContent(int position) {
        DsmnElderUploadFile file = contentList.get(position);
        // A null row has no file behind it, so a click does nothing.
        if (file == null) return;
        if (file.getFileType().equals("4")) {
            // For a YouTube item getFullsizeFileName holds the link itself, opened by whatever app
            // handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getFullsizeFileName())));
        } else if (file.getThumbnailStatus() == DsmnConstant.DataStatus.ALREADY_GOT_DATA) {
            File thumbnail = new File(DsmnUtility.getLocalElderContentDirPath(this, elderUserId),
                    DsmnUtility.createUniqueThumbnailFilename(file.getFileId(), file.getThumbnailFileName()));
            // Only a thumbnail already on disk is shown; otherwise the click does nothing.
            if (!thumbnail.exists()) return;
            // FileProvider only serves files under a provider declared with this authority, and
            // the read-permission flag lets the viewer app open the uri.
            Uri uri = androidx.core.content.FileProvider.getUriForFile(this, "com.gartenex.dinsowmini.provider", thumbnail);
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    private void confirmDeleteContent(int position) {
        // The file is captured before the dialog, so OK deletes this item even if rows shift while
        // the dialog is open.
        final DsmnElderUploadFile file = contentList.get(position);
        if (file == null) return;
        DsmnResourcesUtility.displayOkCancelDialog(this, getString(R.string.message_confirm_delete_content), new DsmnResourceOkCancelDialogListener() {
            @Override
            public void onOkCancelDialogOkClicked(AlertDialog dialog) {
                dialog.dismiss();
                // On success a deleted push with the returned file id and the captured file type
                // is posted, and onEvent removes the row.
                DsmnEldersServiceDataAccess.deleteUploadFile(createRequest(32209), DsmnElderDownloadedContentActivity.this,
                        (requestCode, deleted) -> postContentPush(new PushElderContentDeleted(), deleted.getFileId(), file.getFileType()),
                        elderUserId, file.getFileId());
            }

            @Override
            public void onOkCancelDialogCancelClicked(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCallServiceFail(int requestCode, String errorCode, String errorDesc, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError error) {
        // Failures of calls that pass this activity as error callback: the YouTube link upload,
        // the upload detail fetch and the delete; each shows an error dialog with the service
        // error attached.
        Logger.e(DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail") + "[" + requestCode + "] " + errorCode + ", http status=" + httpStatusCode);
        DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), error);
    }
}
