/*
 * Shows a non-cancelable progress dialog that uploads a list of picked files for one elder, one
 * file at a time, and then reports success or failure. onCreate starts the chain by calling
 * uploadFile. uploadFile claims the first entry with status 0, sets it to 1 and routes it by file
 * type: type 1 is resized by an async task and sent from onAsyncTaskResult; type 2 is copied, and
 * possibly re-encoded with FFmpeg, by UploadVideoTask before uploadConvertedVideo sends it; any
 * other type is copied to a temp file and sent as audio. Each confirmed upload arrives in
 * onElderUploadedFile, which sets the entry to status 2, notifies the listener, posts a push event
 * once per entry and calls uploadFile again. Failure paths end in displayUploadStatus(false, ...)
 * and do not call uploadFile, so the chain stops there; when every entry has status 2,
 * displayUploadStatus(true, "") shows completion.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskResult;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnElderUploadFileCallback;
import com.gartenex.dinsowmini.core.task.DsmnResizeImageAsyncTask;
import com.gartenex.dinsowmini.core.task.DsmnResizeImageRequest;
import com.gartenex.dinsowmini.core.task.DsmnResizeImageResult;
import com.gartenex.dinsowmini.core.upload.DsmnUploadFileInfo;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushElderContentUploaded;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own service error callback, upload callback and async-task listener, so every
 * request it starts reports back to this instance; the status fields of the upload list carry
 * progress from one callback to the next.
 */
public class DsmnUploadProgressActivity extends AppCompatDialog implements DsmnServiceApiErrorCallback,
        DsmnElderUploadFileCallback, DsmnAsyncTaskListener
{
    /**
     * Prefix for the log function names built with DsmnUtility.createFunctionName and for the
     * Logger calls in convertVideo and uploadConvertedVideo.
     */
    private static final String CLASSNAME = DsmnUploadProgressActivity.class.getSimpleName();

    /**
     * Context passed in by the caller; used for string resources, the temp-file helpers and
     * MediaExtractor, alongside the dialog's own getContext().
     */
    private Context context = null;
    /**
     * Base URL handed to each DsmnServiceRequest, together with the access token and token type
     * below.
     */
    private String serviceUrl = "";
    private String userId = "";
    private int userType = 0;
    private String userName = "";
    private String userProfileImageUrl = "";
    private String userAccessToken = "";
    private String userAccessTokenType = "";
    private String elderUserId = "";
    private String categoryId = "";
    /**
     * Held by reference, not copied, so the caller sees the changes made here. Each entry's status
     * is changed in place: status 0 entries are picked up, 1 is set when one is claimed, and 2 is
     * set once the server confirms it. The pushed flag is also set in place.
     */
    private ArrayList<DsmnUploadFileInfo> uploadFileList = null;
    /**
     * Size limits passed to every image resize request; the resizing itself happens in
     * DsmnResizeImageAsyncTask.
     */
    private int maxLandscapeImageWidth = 0;
    private int maxLandscapeImageHeight = 0;
    private String userEjbJid = "";
    private String ejbServerNode = "";
    /**
     * Counts push events posted from onElderUploadedFile; it is only written to the log.
     */
    private int totalPush = 0;
    /**
     * Receives onFileUploaded after each confirmed entry and onAllFilesUploaded once every entry
     * is done.
     */
    private DsmnUploadProgressListener listener = null;
    /**
     * Compared with the converted video's File.length(), so it is a byte count; a larger file is
     * rejected before any upload request is made.
     */
    private long maxVideoFileSize = 0;
    private DsmnElder elder = null;
    private int totalResizedImage = 0;

    /**
     * Only stores its arguments; no file work starts until the dialog is shown and onCreate runs.
     */
    public DsmnUploadProgressActivity(
            Context context,
            DsmnUploadProgressListener listener,
            String serviceUrl,
            String userId,
            int userType,
            String userName,
            String userProfileImageUrl,
            String userAccessToken,
            String userAccessTokenType,
            String elderUserId,
            String categoryId,
            ArrayList<DsmnUploadFileInfo> uploadFileList,
            int maxLandscapeImageWidth,
            int maxLandscapeImageHeight,
            String userEjbJid,
            String ejbServerNode,
            long maxVideoFileSize
        )
    {
        super(context);

        this.listener = listener;
        this.context = context;
        this.serviceUrl = serviceUrl;
        this.userId = userId;
        this.userType = userType;
        this.userName = userName;
        this.userProfileImageUrl = userProfileImageUrl;
        this.userAccessToken = userAccessToken;
        this.userAccessTokenType = userAccessTokenType;
        this.elderUserId = elderUserId;
        this.categoryId = categoryId;
        this.uploadFileList = uploadFileList;
        this.maxLandscapeImageWidth = maxLandscapeImageWidth;
        this.maxLandscapeImageHeight = maxLandscapeImageHeight;
        this.userEjbJid = userEjbJid;
        this.ejbServerNode = ejbServerNode;
        this.maxVideoFileSize = maxVideoFileSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload_progress);
        // Back presses and outside taps cannot close the dialog, so the close text below is the
        // user's way to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //--- display loading image
        ImageView loadingImage = (ImageView)findViewById(R.id.upload_progress_loading_image);
        // The layout's image drawable must be an AnimationDrawable or this cast throws;
        // displayUploadStatus later stops this same drawable.
        AnimationDrawable animationLoading = (AnimationDrawable)loadingImage.getDrawable();
        animationLoading.start();

        TextView closeTextView = (TextView)findViewById(R.id.upload_progress_close_text);
        // Dismiss only closes the dialog; this handler cancels no task or request started here.
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A DsmnException from the database lookup is ignored, and elder keeps its null default.
        try {
            this.elder = DsmnDbDataAccess.getElder(context, this.elderUserId).get(0);
        }catch (DsmnException e){}

        //--- start upload files
        uploadFile();
    }

    /**
     * Starts at most one upload per call. It scans the whole list, claims the first status-0 entry
     * and counts entries at status 2. If nothing is claimed, it reports success only when every
     * entry is at status 2; otherwise it just logs. Example with three entries at statuses 2, 1,
     * 0: index 2 is claimed and set to 1, and the uploaded count is 1.
     */
    private void uploadFile()
    {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "uploadFile");
        int totalFile = uploadFileList.size();
        Uri filePath = null;
        String fileDesc = "";
        String fileType = "";
        int selectedPosition = -1;
        int imageWidth = 0;
        int imageHeight = 0;
        int imageOrientation = 1;
        int totalUploadedFile = 0;

        //--- find file to upload
        boolean pendingUpload = false;
        // The pendingUpload flag keeps later status-0 entries from being claimed in the same pass.
        // The loop still runs to the end, so status-2 entries after the claimed one are counted.
        for(int i=0;i<totalFile;i++) {
            //--- pick the first file not yet uploaded
            if (uploadFileList.get(i).getStatus() == 0 && !pendingUpload) {
                filePath = uploadFileList.get(i).getFileUri();
                fileDesc = uploadFileList.get(i).getFileDesc();
                fileType = Integer.toString(uploadFileList.get(i).getFileType());
                imageWidth = uploadFileList.get(i).getImageWidth();
                imageHeight = uploadFileList.get(i).getImageHeight();
                imageOrientation = uploadFileList.get(i).getImageOrientation();
                // Because the entry is set to 1 before any async work starts, a later uploadFile
                // call skips it instead of starting it a second time.
                uploadFileList.get(i).setStatus(1);
                selectedPosition = i;
                pendingUpload = true;
            }else if(uploadFileList.get(i).getStatus() == 2){
                //--- count total uploaded file
                totalUploadedFile++;
            }
        }

        //--- upload file
        if(selectedPosition != -1)
        {
            Logger.d(functionName + "upload index="+selectedPosition+", file uri="+filePath.getPath()+", file desc="+fileDesc);

            // The file type is compared as a string after Integer.toString. Type 1 goes to the
            // image resize path, 2 to the video task, and anything else to the audio
            // copy-and-upload path.
            if(fileType.equals("1"))
            {
                String rootDir = DsmnUtility.getLocalElderDirPath(this.context, this.elderUserId);
                // The resize request gets only this directory; onAsyncTaskResult later uploads
                // whatever output path the result reports.
                String resizedImgDir = rootDir + File.separator + "resized_image_jpg";

                //--- resize image
                DsmnResizeImageRequest request = new DsmnResizeImageRequest(this.getContext(),
                                                                            this,
                                                                            selectedPosition,
                                                                            filePath,
                                                                            imageWidth,
                                                                            imageHeight,
                                                                            imageOrientation,
                                                                            resizedImgDir,
                                                                            maxLandscapeImageWidth,
                                                                            maxLandscapeImageHeight);

                //--- resize with async task
                new DsmnResizeImageAsyncTask().execute(request);

            }else if(fileType.equals("2")) {

                // Copying and FFmpeg conversion block, so they run in an AsyncTask; its
                // onPostExecute continues on the UI thread with uploadConvertedVideo.
                new UploadVideoTask(filePath, selectedPosition, fileDesc).execute();
            }
            else
            {
                // May be null for an unknown type; the fallback below turns null into an empty
                // string before any comparison.
                String mimeType = this.getContext().getContentResolver().getType(filePath);
                Logger.d(functionName + "audio mime type=" + mimeType);

                Cursor cursor = null;

                String fileName = "";

                //--- get filename and get file size
                if ("file".equals(filePath.getScheme())) {
                    // For file URIs the name is the last path segment, e.g. recording.m4a for a
                    // path ending in that segment; no size is logged here.
                    fileName = filePath.getLastPathSegment();

                } else if ("content".equals(filePath.getScheme())) {
                    // For content URIs the provider's OpenableColumns row supplies the display
                    // name; the size is read only for the log.
                    cursor = this.getContext().getContentResolver().query(filePath, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                        fileName = cursor.getString(nameIndex);

                        Logger.d(functionName + "file size=" + cursor.getLong(sizeIndex));

                        cursor.close();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Used when the query returns no cursor or no rows, so the extension logic
                        // below still has an mp3 name to work with.
                        fileName = "upload_audio.mp3";
                    }
                }

                // A URI whose scheme is neither file nor content leaves fileName empty at this
                // point.
                Logger.d(functionName + "filename: " + fileName);

                //--- get extension
                String fileExt = DsmnUtility.getFileExtension(fileName);
                String fileNameNoExt = DsmnUtility.getFileNameNoExt(fileName);

                Logger.d(functionName + "filename: " + fileName + ", name: " + fileNameNoExt + ", ext: " + fileExt);

                // With no extension, one is chosen from the MIME type: video/mp4 gives .mp4,
                // audio/ogg gives .ogg, audio/flac gives .flac, and anything else, including an
                // unknown type, gives .mp3. The base name is URL-encoded first; if encoding
                // throws, the raw name gets the extension instead.
                if(fileExt.length() == 0)
                {
                    if(mimeType == null) {
                        mimeType = "";
                    }
                    if(mimeType.toLowerCase().equals("video/mp4")) {

                        try{
                            fileName = URLEncoder.encode(fileName, "utf8") + ".mp4";
                        }catch (Exception filenameError){
                            fileName += ".mp4";
                        }

                    }else if(mimeType.toLowerCase().equals("audio/ogg")) {

                        try {
                            fileName = URLEncoder.encode(fileName, "utf8") + ".ogg";
                        } catch (Exception filenameError) {
                            fileName += ".ogg";
                        }
                    }
                    else if(mimeType.toLowerCase().equals("audio/flac")) {

                        try {
                            fileName = URLEncoder.encode(fileName, "utf8") + ".flac";
                        } catch (Exception filenameError) {
                            fileName += ".flac";
                        }
                    }
                    else
                    {
                        try{
                            fileName = URLEncoder.encode(fileName, "utf8") + ".mp3";

                        }catch (Exception filenameError){
                            fileName += ".mp3";
                        }
                    }

                }else{
                    //--- encode filename
                    try {
                        // Only the base name is URL-encoded, so the dot and extension stay
                        // literal. A base name "my song" with extension mp3 becomes my+song.mp3.
                        // If encoding throws, fileName keeps its original, unencoded value.
                        fileName = URLEncoder.encode(fileNameNoExt, "utf8") + "." + fileExt;
                    } catch (Exception filenameError) {
                    }
                }

                Logger.d(functionName + "file name=" + fileName);
                // DsmnUtility creates the temp file for this elder and the encoded name. Its
                // absolute path is later sent to uploadAudioFile, and the encoded name is sent as
                // the upload file name.
                File tempAudioFile = DsmnUtility.createTempFileForUpload(this.context, this.elderUserId, fileName, true);

                //--- copy source file
                InputStream in = null;
                OutputStream out = null;
                // Set only after both streams close without error; any exception leaves it false,
                // and the error message is shown instead of uploading.
                boolean success = false;

                // Content URIs are read with openInputStream. Every other scheme goes through
                // openFileDescriptor, wrapped in an AutoCloseInputStream that also closes the
                // descriptor when the stream is closed.
                if(filePath.getScheme().toLowerCase().equals("content")){

                    try {
                        in = this.getContext().getContentResolver().openInputStream(filePath);
                        out = new FileOutputStream(tempAudioFile);

                        byte[] buffer = new byte[1024];
                        int read = 0;

                        // read starts at 0, so the loop body runs at least once. It ends when read
                        // returns -1 at end of stream, and only positive counts are written.
                        while (read != -1) {
                            read = in.read(buffer);
                            if (read > 0) {
                                out.write(buffer, 0, read);
                            }
                        }

                        // The streams are closed and nulled inside the try, so on the normal path
                        // the finally block skips them; it closes only what an exception left
                        // open.
                        in.close();
                        in = null;
                        out.close();
                        out = null;
                        success = true;

                    }catch (IOException ioError){
                        Logger.e(functionName + "create temp video file for upload fail.", ioError);

                    }catch (Exception error){
                        Logger.e(functionName + "create temp video file for upload fail.", error);

                    }finally {
                        // Close failures are ignored here; success has already been decided above.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException closeError) {
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException closeError) {
                            }
                        }
                    }
                }
                else{
                    try{
                        // An exception from openFileDescriptor, such as FileNotFoundException, is
                        // caught by the IOException handler and leaves success false.
                        ParcelFileDescriptor parcelFileDescriptor = this.getContext().getContentResolver().openFileDescriptor(filePath, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        in = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                        out = new FileOutputStream(tempAudioFile);

                        byte[] buffer = new byte[1024];
                        int read = 0;

                        while (read != -1) {
                            read = in.read(buffer);
                            if (read > 0) {
                                out.write(buffer, 0, read);
                            }
                        }

                        in.close();
                        in = null;
                        out.close();
                        out = null;
                        success = true;

                    }catch (IOException ioError){
                        Logger.e(functionName + "create temp video file for upload fail.", ioError);

                    }catch (Exception error){
                        Logger.e(functionName + "create temp video file for upload fail.", error);

                    }finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException closeError) {
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException closeError) {
                            }
                        }
                    }
                }

                // The selected position is passed with the request, and onElderUploadedFile marks
                // the entry at the position it receives. Service errors go to onCallServiceFail
                // instead.
                if(success){
                    DsmnEldersServiceDataAccess.uploadAudioFile(new DsmnServiceRequest(this.getContext(),
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_AUDIO_FILE,
                            "3.1.10",
                            this.userAccessToken,
                            this.userAccessTokenType,
                            this.serviceUrl),
                            this,
                            this,
                            this.elderUserId,
                            selectedPosition,
                            this.categoryId,
                            fileDesc,
                            fileName,
                            tempAudioFile.getAbsolutePath());

                }else{
                    // A failed copy stops the chain: the entry stays at status 1, and the dialog
                    // shows the display message for this error code.
                    String errorMessage = DsmnResourcesUtility.getErrorDisplayMessage(this.getContext(), "DSMNI0008");
                    displayUploadStatus(false, errorMessage);
                }
            }

        }
        //--- all files has been uploaded
        else if(totalUploadedFile == totalFile)
        {
            Logger.d(functionName + "all files uploaded.");
            // Reached when nothing was claimed and the uploaded count equals the list size. This
            // also holds for an empty list (0 == 0), so an empty list reports success at once.
            displayUploadStatus(true, "");
        }
        else{
            // Some entry is still at status 1, so nothing new starts; when that entry succeeds,
            // its callback calls uploadFile again.
            Logger.d(functionName + "wait for pending upload complete.");
        }
    }

    /**
     * Error callback for the upload requests made in this class, whichever service call failed;
     * requestCode appears only in the log. It maps the error code to a display message and stops,
     * leaving the claimed entry at status 1.
     */
    @Override
    public void onCallServiceFail(int requestCode,
                                  String errorCode,
                                  String errorDesc,
                                  String errorSource,
                                  String errorTrace,
                                  int httpStatusCode,
                                  DsmnServiceError serviceError){

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCallServiceFail")+"[request-code="+requestCode+"] ";

        Logger.e(functionName + "error-code=" + errorCode);
        Logger.e(functionName + "error-desc=" + errorDesc);
        Logger.e(functionName + "error-source=" + errorSource);
        Logger.e(functionName + "error-trace=" + errorTrace);
        Logger.e(functionName + "http-status-code=" + httpStatusCode);
        Logger.e(functionName + "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

        String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this.getContext(), errorCode);
        displayUploadStatus(false, errorDisplayMessage);
    }

    /**
     * Runs after the server accepts one entry. It sets the entry at position to status 2 before
     * calling uploadFile, so the next scan counts that entry and moves on.
     */
    @Override
    public void onElderUploadedFile(int requestCode, int position, String fileType, DsmnElderUploadFile response) {

        String functionName = DsmnUtility.createFunctionName(CLASSNAME,"onElderUploadedFile");
        Logger.d(functionName + "upload file success.");
        Logger.d(functionName + "index=" + position);
        Logger.d(functionName + "file-type=" + fileType);
        Logger.d(functionName + "file-id=" + response.getFileId());
        Logger.d(functionName + "category-id=" + response.getCategoryId());
        Logger.d(functionName + "file-desc=" + response.getFileDesc());
        Logger.d(functionName + "fullsize-filename=" + response.getFullsizeFileName());
        Logger.d(functionName + "thumbnail-filename=" + response.getThumbnailFileName());
        Logger.d(functionName + "fullsize-filesize=" + response.getFullsizeFileSize());
        Logger.d(functionName + "expired-dt=" + response.getExpiredDt());

        //--- update status
        uploadFileList.get(position).setStatus(2);

        if(this.listener != null){
            this.listener.onFileUploaded(position, response.getFileId());
        }

        //--- call push content uploaded
        if(uploadFileList.get(position).getPushed() == 0) {

            // The flag is set before posting, so a second confirmation for the same position posts
            // no second event.
            uploadFileList.get(position).setPushed(1);

            //--- call push content uploaded event
            PushElderContentUploaded push = new PushElderContentUploaded();
            Date now = new Date();

            push.getSender().setDeviceType("android");
            push.getSender().setUserId(this.userId);
            push.getSender().setUserName(this.userName);
            push.getSender().setUserType(this.userType);
            push.getSender().setProfileImageUrl(this.userProfileImageUrl);
            // The sender fields describe the uploading user; the send time is the current time,
            // formatted as ISO 8601 by DsmnUtility.
            push.getSender().setSendDt(DsmnUtility.formatDateAsISO8601(now));

            //--- elder data
            push.getData().setElderUserId(this.elderUserId);
            // The file id, type and category come from the server response, not from the local
            // entry.
            push.getData().setFileId(response.getFileId());
            push.getData().setFileType(response.getFileType());
            push.getData().setCategoryId(response.getCategoryId());

            //--- send push
            this.totalPush++;
            Logger.d(functionName + "total push=" + this.totalPush);
            // Posted to EventBus's default instance; subscribers registered elsewhere receive it
            // on the thread mode they declare.
            EventBus.getDefault().post(push);
        }

        //--- upload next file
        uploadFile();
    }

    //--- resize image async task completed
    @Override
    public void onAsyncTaskResult(DsmnAsyncTaskResult taskResult) {

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onAsyncTaskResult");

        // Only results with request code 41002 are handled, and each one is treated as a
        // DsmnResizeImageResult.
        if(taskResult.getRequestCode() == 41002)
        {
            totalResizedImage++;
            DsmnResizeImageResult result = (DsmnResizeImageResult)taskResult;

            // A cancelled result is dropped with no error display and no upload, and its entry
            // stays at status 1.
            if(!result.isCancelled())
            {
                //--- resize error
                if(result.getException() != null){

                    Logger.e(functionName + "resize image for upload fail, index=" + result.getIndex());
                    Logger.e(functionName + DsmnUtility.createExceptionLog(result.getException()));

                    // The resize exception's own error code picks the display message, so the
                    // dialog shows the specific resize failure.
                    String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this.getContext(), result.getException().getErrorCode());
                    displayUploadStatus(false, errorDisplayMessage);
                }
                //--- resize success and upload file
                else
                {
                    // The result's index picks the entry whose description is sent, and it is
                    // passed on as the upload position.
                    Logger.d(functionName + "position=" + result.getIndex() + ", resized image success.");

                    //--- upload image file
                    DsmnEldersServiceDataAccess.uploadImageFile(new DsmnServiceRequest(this.getContext(),
                            DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_IMAGE_FILE,
                            "3.1.10",
                            this.userAccessToken,
                            this.userAccessTokenType,
                            this.serviceUrl),
                            this,
                            this,
                            this.elderUserId,
                            result.getIndex(),
                            this.categoryId,
                            uploadFileList.get(result.getIndex()).getFileDesc(),
                            result.getOutputFilePath());
                }
            }
        }
    }

    /**
     * Posting to the main looper lets any callback call this, because views may only be changed on
     * the main thread. On success it notifies the listener and shows the complete icon. On failure
     * it shows the fail caption followed by the message in parentheses, as "%s (%s)" formats it.
     */
    private void displayUploadStatus(boolean success, String errorMessage)
    {
        final TextView uploadText = (TextView)findViewById(R.id.upload_progress_loading_text);
        final TextView closeTextView = (TextView)findViewById(R.id.upload_progress_close_text);
        final ImageView loadingImage = (ImageView)findViewById(R.id.upload_progress_loading_image);
        final AnimationDrawable animationLoading = (AnimationDrawable)loadingImage.getDrawable();

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {

                // The animation is stopped before the drawable is replaced, and the close text is
                // shown, so the dialog ends in a final state the user can dismiss.
                animationLoading.stop();
                closeTextView.setVisibility(View.VISIBLE);

                if(success)
                {
                    // Runs on the main thread because of the post above, and before the caption
                    // changes.
                    listener.onAllFilesUploaded();
                    uploadText.setText(context.getResources().getString(R.string.caption_upload_complete));
                    loadingImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_complete));
                }else{
                    uploadText.setText(String.format("%s (%s)", context.getResources().getString(R.string.error_upload_file_fail), errorMessage));
                    loadingImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_noncomplete));
                }
            }
        });
    }

    //--- upload ffmpeg video file
    private class UploadVideoTask extends AsyncTask<Void, Void, String[]>
    {
        /**
         * Runs copyAndConvertVideo off the UI thread and hands its result to uploadConvertedVideo on the UI
         * thread. The caption shows "converting" and then "uploading".
         */
        private Uri fileUri;
        private int index;
        private String fileDesc;

        public UploadVideoTask(Uri fileUri, int index, String fileDesc){
            this.fileUri = fileUri;
            this.index = index;
            this.fileDesc = fileDesc;
        }

        @Override
        protected void onPreExecute() {
            //update GUI Stuff only
            TextView uploadText = (TextView)findViewById(R.id.upload_progress_loading_text);
            // onPreExecute runs on the UI thread, so the caption can be set directly before the
            // background copy starts.
            uploadText.setText(context.getString(R.string.caption_converting));
        }

        @Override
        protected String[] doInBackground(Void... variables) {
            // Blocks the worker thread for the whole copy and FFmpeg run; no progress is published
            // along the way.
            return copyAndConvertVideo(fileUri, index, fileDesc);
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            //get Results from doInBackground
            TextView uploadText = (TextView)findViewById(R.id.upload_progress_loading_text);
            // The caption switches to uploading even when conversion failed; in that case
            // uploadConvertedVideo replaces it with the error text through displayUploadStatus.
            uploadText.setText(context.getString(R.string.caption_uploading));

            uploadConvertedVideo(result);
        }
    }

    /**
     * Copies the picked video into a source temp file, then converts it into the upload temp file.
     * Returns the outcome as five strings for uploadConvertedVideo.
     */
    private String[] copyAndConvertVideo(Uri filePath, int selectedPosition, String fileDesc)
    {
        // Logs under the uploadFile name, so these lines group with the main upload flow.
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "uploadFile");
        // Only an exact video/mp4 type, in any case, keeps the temp name temp_upload.mp4.
        String mimeType = this.getContext().getContentResolver().getType(filePath);
        Logger.d(functionName + "video mime file type=" + mimeType);

        Cursor cursor = this.getContext().getContentResolver().query(filePath, null, null, null, null);

        // This default is kept when the query yields no row; a row replaces it with the provider's
        // display name.
        String sourceFileName = "source_upload.mp4";

        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

            sourceFileName = cursor.getString(nameIndex);

            Logger.d(functionName + "source file name=" + sourceFileName);
            Logger.d(functionName + "file size=" + cursor.getLong(sizeIndex));

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        //--- no need to re-encode if mpeg-4 compress video
        boolean mp4Video = false;
        if(mimeType.toLowerCase().equals("video/mp4")) {
            mp4Video = true;
        }

        // For non-video/mp4 sources, the base name gets .mp4 appended: clip.mov becomes clip.mp4,
        // and a name without a dot, such as clip, also becomes clip.mp4. video/mp4 sources, and an
        // empty display name, use temp_upload.mp4.
        String tempFileName = "temp_upload.mp4";

        //--- set to mp4 extension
        if(!mp4Video && !sourceFileName.isEmpty()) {
            //--- reconstruct file name with mp4 extension
            tempFileName = (sourceFileName.lastIndexOf(".") >= 0 ? sourceFileName.substring(0, sourceFileName.lastIndexOf(".")) : sourceFileName) + ".mp4";
        }

        Logger.d(functionName + "file name (temp)=" + tempFileName);
        File tempVideoFile = DsmnUtility.createTempFileForUpload(this.context, this.elderUserId, tempFileName, true);
        // The source copy is created from the display name, and convertVideo reads the extension
        // of this file's path to decide whether the source counts as mp4. The .mp4-named file
        // above is the one that gets uploaded.
        File sourceFile = DsmnUtility.createTempFileForUpload(this.context, this.elderUserId, sourceFileName, false);

        //--- copy source file
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;

        try
        {
            in = this.getContext().getContentResolver().openInputStream(filePath);
            out = new FileOutputStream(sourceFile);
            byte[] buffer = new byte[1024];
            int read;

            try {
                // Copying stops at end of stream, when read returns -1.
                while( (read = in.read(buffer)) > 0){
                    out.write(buffer,0, read);
                }

                // out is nulled after closing, so the finally block skips it.
                out.flush();
                out.close();
                out = null;
                in.close();
                success = true;
            }catch (Exception copySourceError){
                Logger.e(functionName + "copy source file fail.", copySourceError);
            }finally {
                try
                {
                    if(in != null) {
                        in.close();
                    }

                    if(out != null) {
                        out.close();
                    }
                }catch(Exception closeError){
                    Logger.e(functionName + "close streams fail.", closeError);
                }
            }
        }catch (FileNotFoundException notFoundError){
            Logger.e(functionName + "copy source file fail.", notFoundError);
        }catch (IOException copyError){
            Logger.e(functionName + "copy source file fail.", copyError);
        }catch (Exception ex2){
            Logger.e(functionName + "copy source file fail.", ex2);
        }

        boolean convertVideoSuccess = false;

        if(success){
            try
            {
                // convertVideo gets the original URI for MediaExtractor and the local source copy
                // as the FFmpeg input.
                convertVideoSuccess = convertVideo(filePath, sourceFile, tempVideoFile);

            }catch (Exception convert){
                Logger.e(functionName + "convert video file fail.", convert);
            }
            // Runs only when the copy succeeded, and deletes the source copy whether conversion
            // succeeded or threw; the output file is kept for the upload.
            sourceFile.delete();
        }

        // Strings carry the outcome across the AsyncTask boundary: [0] is "true" or "false", [1]
        // the position, [2] the description, [3] the temp name used as the upload file name, and
        // [4] its absolute path. [3] and [4] are filled even when conversion failed.
        String[] resultArray = {"", "", "", "", ""};
        resultArray[0] = Boolean.toString(convertVideoSuccess);
        resultArray[1] = Integer.toString(selectedPosition);
        resultArray[2] = fileDesc;
        resultArray[3] = tempFileName;
        resultArray[4] = tempVideoFile.getAbsolutePath();

        return resultArray;
    }

    /**
     * Runs on the UI thread from onPostExecute and unpacks the strings built by
     * copyAndConvertVideo.
     */
    private void uploadConvertedVideo(String[] resultArray)
    {
        //--- execute on UI thread
        DsmnUtility.createFunctionName(CLASSNAME,"uploadFile");

        String convertSuccess = resultArray[0];
        int selectedPosition = Integer.parseInt(resultArray[1]);
        String fileDesc = resultArray[2];
        String tempFileName = resultArray[3];
        String tempVideoFileFullPath = resultArray[4];

        if(convertSuccess.equals("true"))
        {
            //--- check max upload video size
            File compressVideoFile = new File(tempVideoFileFullPath);

            // An equal size passes: with a limit of 10000000 bytes, a 10000000-byte file is
            // uploaded and a 10000001-byte file is refused.
            if(compressVideoFile.length() <= this.maxVideoFileSize){
                //--- upload video file
                DsmnEldersServiceDataAccess.uploadVideoFile(new DsmnServiceRequest(this.getContext(),
                                DsmnServiceHelper.SVR_REQ_CODE_ELDER_UPLOAD_VIDEO_FILE,
                                "3.1.10",
                                this.userAccessToken,
                                this.userAccessTokenType,
                                this.serviceUrl),
                        this,
                        this,
                        this.elderUserId,
                        selectedPosition,
                        this.categoryId,
                        fileDesc,
                        tempFileName,
                        tempVideoFileFullPath);
            }
            else{
                // An oversized output is reported with its own error code's message; the temp file
                // is left in place.
                String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this.getContext(), "DSMNI0012");
                Logger.e(CLASSNAME, "UploadFile2", errorDisplayMessage);
                displayUploadStatus(false, errorDisplayMessage);
            }

        }else
        {
            // Covers both a failed copy and a failed conversion, since either one leaves
            // resultArray[0] as "false".
            String errorDisplayMessage = DsmnResourcesUtility.getErrorDisplayMessage(this.getContext(), "DSMNI0008");
            Logger.e(CLASSNAME, "UploadFile2", errorDisplayMessage);
            displayUploadStatus(false, errorDisplayMessage);
        }
    }

    //--- convert video file
    private boolean convertVideo(Uri filePath, File sourceFile, File videoFile)
    {
        // Reads width, height, rotation, bitrate and frame rate from the original URI, then
        // chooses between re-encoding with FFmpeg and a plain byte copy. Returns true only when
        // the output file was produced.
        boolean convertSuccess = false;

        // Any earlier output is removed, so the existence check after FFmpeg cannot see a stale
        // file.
        if(videoFile.exists()) {
            videoFile.delete();
        }

        String sourceFileFullPath = sourceFile.getAbsolutePath();

        Logger.d(CLASSNAME, "convertVideo", "thread: " + Thread.currentThread().getName());
        Logger.d(CLASSNAME, "convertVideo", "source path: " + sourceFileFullPath);
        Logger.d(CLASSNAME, "convertVideo", "get media information using MediaExtractor.");

        String rotationDegrees = "";
        int bitrate = 0;
        int framerate = 0;
        long width = 0;
        long height = 0;
        // -1 means undecided; every branch below sets it to 0 (copy) or 1 (re-encode).
        int requiredToConvert = -1;
        int totalTrack = 0;

        //--- check for video information and re-encode
        MediaExtractor extractor = new MediaExtractor();

        try {
            // Reads the original URI, not the local copy; an IOException here is ignored and
            // leaves the zero defaults.
            extractor.setDataSource(context, filePath, null);
            totalTrack = extractor.getTrackCount();
            Logger.d(CLASSNAME, "convertVideo", "total track: " + totalTrack);

            // If several video tracks exist, the values of the last one win.
            for(int i=0;i<totalTrack;i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                //--- find video track
                if(mime.toLowerCase().startsWith("video/"))
                {
                    String tempWidth = Integer.toString(format.getInteger(MediaFormat.KEY_WIDTH));
                    String tempHeight = Integer.toString(format.getInteger(MediaFormat.KEY_HEIGHT));

                    width = Long.parseLong(tempWidth);
                    height = Long.parseLong(tempHeight);

                    // Stays an empty string when the track lacks the key, and the branching below
                    // treats empty like 0.
                    if(format.containsKey("rotation-degrees")){
                        rotationDegrees = Integer.toString(format.getInteger("rotation-degrees"));
                    }

                    //--- get video bitrate
                    if(format.containsKey(MediaFormat.KEY_BIT_RATE)){
                        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        Logger.d(CLASSNAME, "convertVideo", "bitrate: " + bitrate);
                    }
                    else{
                        //--- fall back to the metadata retriever when the format has no bitrate
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // The retriever reports bitrate as a decimal string, or null when unknown;
                        // in that case bitrate stays 0, which counts as within the limit. release
                        // in finally frees the retriever even if setDataSource throws.
                        try {
                            retriever.setDataSource(context, filePath);
                            String retrieverBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if(retrieverBitrate != null){
                                bitrate = Integer.parseInt(retrieverBitrate);
                                Logger.d(CLASSNAME, "convertVideo", "bitrate: " + bitrate);
                            }
                        } finally {
                            retriever.release();
                        }
                    }

                    //--- get video framerate
                    if(format.containsKey(MediaFormat.KEY_FRAME_RATE)){
                        framerate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        Logger.d(CLASSNAME, "convertVideo", "framerate: " + framerate);

                    }
                }
            }
        }catch (IOException extractorError){
        }

        extractor.release();

        // Long division, so a 1920x1080 source gives a ratio of 1.
        Long ratio = width / height;
        String ffmpegScale = "";

        //--- get source file extension
        String sourceExt = sourceFileFullPath.substring(sourceFileFullPath.lastIndexOf("/") + 1);
        // Takes the text after the last slash and then after the last dot, e.g. /dir/clip.MOV
        // gives MOV; the comparison below ignores case.
        sourceExt = sourceExt.substring(sourceExt.lastIndexOf(".") + 1);

        Logger.d(CLASSNAME, "convertVideo", "source file ext: " + sourceExt);

        //--- mp4 source within the framerate and bitrate limits is copied, otherwise re-encode and resize
        boolean isMpeg4Video = false;
        if(sourceExt.toLowerCase().equals("mp4")){
            isMpeg4Video = true;
        }

        Logger.d(CLASSNAME, "convertVideo", "source width: " + width + ", height: " + height + ", rotate: " + rotationDegrees);

        // Landscape by stored size. With rotation empty, 0 or 180, a width of 1280 or more is
        // scaled to 1280 wide, and FFmpeg's -2 height keeps the aspect ratio with an even value.
        // Smaller non-mp4 sources keep their width, rounded up to even. Smaller mp4 sources are
        // re-encoded only above 30 fps or 300000 bit/s; otherwise they are copied.
        if(width > height)
        {
            //--- scale to 1280 x xxx
            if(rotationDegrees.isEmpty() || rotationDegrees.equals("0") || rotationDegrees.equals("180"))
            {

                if(width >= 1280) {
                    ffmpegScale = Long.toString(1280) + ":-2";
                    requiredToConvert = 1;

                }else if(!isMpeg4Video) {
                    // Example: a width of 853 gives ceil(426.5) * 2 = 854, so the filter is
                    // scale=854:-2; libx264 needs even dimensions for common pixel formats.
                    ffmpegScale = String.format("%.0f", Math.ceil(width / 2d) * 2) + ":-2";
                    requiredToConvert = 1;
                }
                //--- check mpeg-4 framerate and bitrate
                else if(framerate > 30 || bitrate > 300000)
                {
                    ffmpegScale = String.format("%.0f", Math.ceil(width / 2.0) * 2) + ":-2";
                    requiredToConvert = 1;

                }else{
                    requiredToConvert = 0;
                }
            }
            //--- rotated source, scale to 720 x xxx
            else if(rotationDegrees.equals("90") || rotationDegrees.equals("270"))
            {
                // A landscape-coded stream with 90 or 270 rotation plays as portrait, so the width
                // limit here is 720 instead of 1280; 1920x1080 with rotation 90 becomes
                // scale=720:-2.
                if(width >= 720) {
                    ffmpegScale = Long.toString(720) + ":-2";
                    requiredToConvert = 1;

                }else if(!isMpeg4Video) {
                    ffmpegScale = String.format("%.0f", Math.ceil(width / 2d) * 2) + ":-2";
                    requiredToConvert = 1;

                }else if(framerate > 30 || bitrate > 300000)
                {
                    ffmpegScale = String.format("%.0f", Math.ceil(width / 2.0) * 2) + ":-2";
                    requiredToConvert = 1;

                }else{
                    requiredToConvert = 0;
                }
            }
            else
            {
                // Any other rotation value is marked for re-encoding with ffmpegScale left empty.
                requiredToConvert = 1;
            }
        }
        //--- mobile source has height > width
        else
        {
            // Portrait or square by stored size. A height of 720 or more is scaled to 720 high,
            // with FFmpeg choosing an even width, so 1080x1920 becomes scale=-2:720. Smaller
            // sources go through the same mp4, frame-rate and bitrate checks as the landscape
            // branch.
            if(height >= 720) {
                ffmpegScale = "-2:720";
                requiredToConvert = 1;
            }
            else if(!isMpeg4Video) {
                // The width is taken from height times the long ratio computed above.
                ffmpegScale = String.format("%.0f", Math.ceil(height * ratio) / 2.0 * 2) + ":" + Long.toString(height);
                requiredToConvert = 1;
            }
            else if(framerate > 30 || bitrate > 300000) {
                ffmpegScale = String.format("%.0f", Math.ceil(height * ratio) / 2.0 * 2) + ":" + Long.toString(height);
                requiredToConvert = 1;
            }
            else{
                requiredToConvert = 0;
            }
        }

        //--- re-encode video
        if(requiredToConvert == 1)
        {
            // libx264 at the medium preset with CRF 24, capped at 3 Mbit/s with a 4 Mbit buffer,
            // scaled by the chosen filter. No audio options are given, so FFmpeg applies its
            // defaults for the output container.
            List<String> cmds = new LinkedList<String>();
            cmds.add("-i");
            cmds.add(sourceFileFullPath);
            cmds.add("-vf");
            cmds.add("scale=" + ffmpegScale);
            cmds.add("-c:v");
            cmds.add("libx264");
            cmds.add("-preset");
            cmds.add("medium");
            cmds.add("-crf");
            cmds.add("24");
            cmds.add("-maxrate");
            cmds.add("3M");
            cmds.add("-bufsize");
            cmds.add("4M");
            cmds.add(videoFile.getAbsolutePath());

            // Each argument is a separate array entry, so paths with spaces need no quoting.
            String[] ffmpegCommand = cmds.toArray(new String[cmds.size()]);

            Logger.d(CLASSNAME, "convertVideo", "ffmpeg scale: " + ffmpegScale);

            try
            {
                // A successful return code from FFmpeg.execute and the existence of the output
                // file decide success.
                int ffmpegResult = FFmpeg.execute(ffmpegCommand);

                //--- check if file exists
                File convertedFile = new File(videoFile.getAbsolutePath());

                // Needs both a success return code and an existing output file; the delete at the
                // start of the method makes the existence check meaningful.
                if(ffmpegResult == Config.RETURN_CODE_SUCCESS && convertedFile.exists()) {
                    convertSuccess = true;
                }else{
                    Logger.e(CLASSNAME, "convertVideo", "ffmpeg re-decode video fail.");
                }

            }catch (Exception convert){
                Logger.e(CLASSNAME, "convertVideo", "ffmpeg re-decode video fail.", convert);
            }
        }
        else
        {
            Logger.d(CLASSNAME, "convertVideo", "no need to convert.");
            //--- copy source file to destination file
            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = new FileInputStream(sourceFileFullPath);
                // Plain byte copy for sources that need no re-encoding; the output keeps the
                // source encoding under the .mp4 temp name.
                out = new FileOutputStream(videoFile);

                byte[] buffer = new byte[1000];
                int length;
                long totalLength = 0;

                // Stops when read returns -1; totalLength is only logged.
                while ((length = in.read(buffer, 0, buffer.length)) >= 0)
                {
                    totalLength += length;
                    out.write(buffer, 0, length);
                }

                Logger.d(CLASSNAME, "convertVideo", "total file length: " + totalLength);
                out.flush();
                out.close();

                //--- remove input stream
                in.close();

                convertSuccess = true;
            }
            catch (Exception copyError)
            {
                Logger.e(CLASSNAME, "convertVideo", "copy source file to target resized file fail.", copyError);

                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // False when FFmpeg or the copy failed, or when an exception was caught along the way.
        return convertSuccess;
    }
}
