package com.gartenex.dinsowmini.activity;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.gartenex.dinsowmini.DocumentsContractImpl;
import com.gartenex.dinsowmini.activity.data.ConvertedVideoTaskResult;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DsmnElderGeneralReminderDetailActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener,
        DsmnCalendarDialogListener {
    private static final String CLASSNAME = DsmnElderGeneralReminderDetailActivity.class.getSimpleName();

    private TextView startDtText;


    private String elderUserId;

    private Uri recordVideoFileUri;
    private String dateFormat;
    private boolean isOwnerOfElder = false;


    /**
     * Turns a count of seconds into "h:mm:ss", e.g. 3725 gives "1:02:05"; hours are not padded or
     * wrapped at 24.
     */
    private String durationSecondsToString(int duration) {
        int remainder = duration % 3600;
        int hours = duration / 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        String ret = String.format("%d:%02d:%02d", hours, minutes, seconds);

        return ret;
    }


    /**
     * Only the owner can open the picker. The shown start date must parse with dateFormat, and it
     * is handed over as yyyy-MM-dd in Locale.US so the digits do not depend on the device locale.
     */
    private void displayCalendarPopup() {
        if(isOwnerOfElder) {
            DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String val = startDtText.getText().toString();
            try {
                Date valDate = df.parse(val);

                SimpleDateFormat fmtToCustomDateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                String dateNew = fmtToCustomDateFormat.format(valDate);

                DsmnCalendarDialog dialog = new DsmnCalendarDialog();
                Bundle args = new Bundle();
                // The request code comes back as requestCode in onCalendarDialogDateSet.
                args.putInt("req_code", 2105);
                args.putString("date_value", dateNew);
                dialog.setArguments(args);
                dialog.addListener(this);
                dialog.show(this.getSupportFragmentManager(), "DsmnCalendarDialog");
            } catch (ParseException e) {
                // an unparsable start date shows no calendar
            }
        }
    }

    @Override
    public void onCalendarDialogDateSet(int requestCode, int year, int month, int day) {
        String methodName = DsmnUtility.createFunctionName(CLASSNAME, "onCalendarDialogDateSet");
        Logger.d(methodName + "year=" + year);
        Logger.d(methodName + "month=" + month);
        Logger.d(methodName + "day=" + day);

        // With month 3 and day 7 this gives a string ending "-03-07"; it is only logged.
        String dt = Integer.toString(year) + "-";
        dt += (month < 10 ? "0" + Integer.toString(month) : Integer.toString(month)) + "-";
        dt +=  (day < 10 ? "0" + Integer.toString(day) : Integer.toString(day));

        Logger.d(methodName + "date=" + dt);

        Calendar cal = Calendar.getInstance(); // creates calendar
        // The dialog's month is 1-based while Calendar months start at 0; the time of day keeps
        // the current clock value.
        cal.set(year, month - 1, day);
        Date selectedDate = cal.getTime();

        DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());

        final String selectedDt = df.format(selectedDate);

        // Posting to the main looper keeps the TextView update on the UI thread whichever thread
        // delivers the callback.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                startDtText.setText(selectedDt);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Joins with an underscore, e.g. "e1" and "clip.mp4" give "e1_clip.mp4".
     */
    private String createReminderUniqueFilename(String eventId, String fileName) {
        return eventId + "_" + fileName;
    }

    private void convertVideoFileForUpload(Uri sourceFileUri) {
        ConvertVideoTask asyncTask = new ConvertVideoTask(this, sourceFileUri);
        asyncTask.execute();
    }

    /**
     * doInBackground runs the copy or conversion off the main thread; onPostExecute runs on the
     * main thread, where the field is set and the upload starts.
     */
    private class ConvertVideoTask extends AsyncTask<Void, Void, ConvertedVideoTaskResult> {
        private Context context;
        private Uri fileUri;

        public ConvertVideoTask(Context ctx, Uri fileUri) {
            this.context = ctx;
            this.fileUri = fileUri;
        }

        @Override
        protected ConvertedVideoTaskResult doInBackground(Void... voids) {
            return createVideoFileForUpload(fileUri);
        }

        @Override
        protected void onPostExecute(ConvertedVideoTaskResult fileCreated) {
            super.onPostExecute(fileCreated);

            // A failed conversion ends here with no upload.
            if(fileCreated.getFileCreated()) {
                Logger.d(CLASSNAME, "ConvertVideoTask", "convert video success, path: " + fileCreated.getFilePath());
                File file = new File(fileCreated.getFilePath());

                recordVideoFileUri = createSavedVideoUri(file);
                fileCreated.setFileUri(recordVideoFileUri);

                Logger.d(CLASSNAME, "ConvertVideoTask", "uri file path: " + recordVideoFileUri.getPath());

                uploadReminderVideoFile(fileCreated);
            }
        }

        private ConvertedVideoTaskResult createVideoFileForUpload(Uri fileUri) {
            String methodName = DsmnUtility.createFunctionName(CLASSNAME, "createVideoFileForUpload");
            ConvertedVideoTaskResult result = new ConvertedVideoTaskResult();
            // Every upload uses the same temp name whatever the source is called; the display name
            // and size read below are only logged.
            String videoFileName = "uploaded_video.mp4";
            Logger.d(methodName + "video mime file type=" + context.getContentResolver().getType(fileUri));

            Cursor returnCursor =
                    context.getContentResolver().query(fileUri, null, null, null, null);

            if(returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                String fileNameSrc = returnCursor.getString(nameIndex);
                long s = returnCursor.getLong(sizeIndex);

                Logger.d(methodName + "file name=" + fileNameSrc);
                Logger.d(methodName + "file size=" + s);

                returnCursor.close();
            }

            Logger.d(methodName + "file name (temp)=" + videoFileName);

            result.setFileName(videoFileName);

            File dstFile = DsmnUtility.createTempFileForUpload(DsmnElderGeneralReminderDetailActivity.this, elderUserId, videoFileName, true);

            boolean ret = false;
            // Grabbing the scheme information
            String scheme = fileUri.getScheme().toLowerCase();
            // Only content URIs go through the size and format checks and ffmpeg; any other scheme
            // is copied byte for byte into dstFile.
            if (!scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                InputStream in = null;
                OutputStream out = null;

                try {
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(fileUri, "r");
                    FileDescriptor fd = pfd.getFileDescriptor();

                    in = new FileInputStream(fd);
                    out = new FileOutputStream(dstFile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // Stops when read returns -1; a zero-length read writes nothing and loops
                    // again.
                    while (len != -1) {
                        len = in.read(buf);
                        if (len > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    // Closing here and again in finally is harmless, since a second close on these
                    // streams has no effect.
                    in.close();
                    out.close();
                    ret = true;
                } catch (IOException ex) {
                    Logger.e(methodName + "create temp video file for upload fail.", ex);
                } catch (Exception ex) {
                    Logger.e(methodName + "create temp video file for upload fail.", ex);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            // ignore close failure
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            // ignore close failure
                        }
                    }
                }
            } else {
                Logger.d(methodName + "file uri =" + fileUri);

                ret = convertVideo(fileUri, dstFile);
            }

            // When ret is false none of these setters run, so the result reports no created file.
            if(ret) {
                result.setFileCreated(true);
                result.setFilePath(dstFile.getAbsolutePath());
                result.setFile(dstFile);
            }

            return result;
        }

        private boolean convertVideo(Uri streamURi, File outputFile) {
            // Deleting any old output first matters because ffmpeg success is judged only by
            // whether this file exists afterwards, so a leftover file would look like a successful
            // run.
            if(outputFile.exists())
                outputFile.delete();

            DocumentsContractImpl documentsContractImpl = new DocumentsContractImpl();
            String sourcePath = documentsContractImpl.getRealPathFromURI(context, streamURi);

            Logger.d(CLASSNAME, "convertVideo", "thread: " + Thread.currentThread().getName());
            Logger.d(CLASSNAME, "convertVideo", "source path: " + sourcePath);
            Logger.d(CLASSNAME, "convertVideo", "get media information using MediaExtractor.");

            MediaExtractor extractor = new MediaExtractor();

            String rotation = "";
            long width = 0;
            long height = 0;
            int fps = 0;
            int bitrate = 0;

            try {
                // The extractor reads through the URI, while ffmpeg and the plain copy use the
                // path resolved from it.
                extractor.setDataSource(context, streamURi, null);
                int numTracks = extractor.getTrackCount();
                Logger.d(CLASSNAME,"convertVideo", "total track: " + numTracks);
                // If several video tracks exist, the last one's values win; keys that are missing
                // leave width, height, fps and bitrate at 0 and rotation empty.
                for (int i = 0; i < numTracks; ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.toLowerCase().startsWith("video/")) {
                        width = Long.parseLong(Integer.toString(format.getInteger(MediaFormat.KEY_WIDTH)));
                        height = Long.parseLong(Integer.toString(format.getInteger(MediaFormat.KEY_HEIGHT)));

                        if(format.containsKey(MediaFormat.KEY_ROTATION)) {
                            rotation = Integer.toString(format.getInteger(MediaFormat.KEY_ROTATION));
                        }

                        if(format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                            Logger.d(CLASSNAME,"convertVideo", "bitrate: " + bitrate);
                        }
                        else {
                            // Falls back to the container bitrate when the track format has none;
                            // if that is also absent bitrate stays 0 and never triggers a
                            // re-encode on its own.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(context, streamURi);
                            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if(value != null ) {
                                bitrate = Integer.parseInt(value);
                                Logger.d(CLASSNAME,"convertVideo", "bitrate: " + bitrate);
                            }
                        }

                        if(format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            Logger.d(CLASSNAME,"convertVideo", "framerate: " + fps);
                        }
                    }
                }
            } catch (IOException e) {
                // keep the values read so far
            }

            // Released after the try block, so it also runs when setDataSource or a track read
            // throws IOException.
            extractor.release();

            Long sourceRatio = width / height;
            String sourcefileExt = "";
            // The extension is the text after the last '/' and then the last '.'; "/v/clip.MP4"
            // gives "MP4", which counts as mp4. A name without a dot yields the whole name and so
            // counts as not mp4.
            String sourcefile = sourcePath.substring(sourcePath.lastIndexOf("/")+1);
            sourcefileExt = sourcefile.substring(sourcefile.lastIndexOf(".")+1);
            Logger.d(CLASSNAME,"convertVideo", "source file ext: " + sourcefileExt);
            boolean isFileMp4 = sourcefileExt.toLowerCase().equals("mp4");

            Logger.d(CLASSNAME,"convertVideo", "source width: " + width + ", height: " + height + ", rotate: " + rotation);

            boolean convertVideo = false;
            String resizeWidth = "";
            // Landscape frames with rotation 0 or 180 are capped at 1280 wide, and 90 or 270 at
            // 720 wide. Smaller sources are re-encoded only when not mp4, above 30 fps, or above
            // 300000 bit/s; otherwise convertVideo stays false and the file is copied as is.
            if(width > height) {
                // landscape
                if(rotation.isEmpty() || rotation.equals("0") || rotation.equals("180")) {
                    if(width >= 1280) {
                        convertVideo = true;
                        // In an ffmpeg scale of "W:-2" the height is derived from the aspect ratio
                        // and kept divisible by 2, which libx264 needs.
                        resizeWidth = Long.toString(1280) + ":-2";
                    }
                    else {
                        if(!isFileMp4) {
                            convertVideo = true;
                            // Rounds an odd width up to even, e.g. 853 becomes "854:-2", while 640
                            // stays "640:-2".
                            resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                        }
                        else {
                            if(fps > 30 || bitrate > 300000) {
                                convertVideo = true;
                                resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                            }
                        }
                    }
                }
                else {
                    // 90, 270: portrait
                    if(rotation.equals("90") || rotation.equals("270")) {
                        // The width compared here is the stored width before rotation is applied.
                        if(width >= 720) {
                            convertVideo = true;
                            resizeWidth = Long.toString(720) + ":-2";
                        }
                        else {
                            if(!isFileMp4){
                                convertVideo = true;
                                resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                            }
                            else {
                                if(fps > 30 || bitrate > 300000) {
                                    convertVideo = true;
                                    resizeWidth = String.format("%.0f", Math.ceil(width / 2d) * 2d) + ":-2";
                                }
                            }
                        }
                    }
                    else {
                        // other rotations are converted with an empty scale
                        convertVideo = true;
                    }
                }
            }
            else {
                // portrait
                if(height >= 720) {
                    // Sources 720 or more high get a fixed output height of 720.
                    convertVideo = true;
                    // calculate new width
                    String newWidth = String.format("%.0f", Math.ceil(height * sourceRatio) / 2d * 2d);
                    resizeWidth = newWidth + ":720";
                }
                else {
                    if(!isFileMp4) {
                        convertVideo = true;
                        // calculate new width
                        String newWidth = String.format("%.0f", Math.ceil(height * sourceRatio) / 2d * 2d);
                        resizeWidth = newWidth + ":" + Long.toString(height);
                    }
                    else {
                        if(fps > 30 || bitrate > 300000) {
                            convertVideo = true;
                            // calculate new width
                            String newWidth = String.format("%.0f", Math.ceil(height * sourceRatio) / 2d * 2d);
                            resizeWidth = newWidth + ":" + Long.toString(height);
                        }
                    }
                }
            }

            // Arguments go in as an array, so a source path containing spaces needs no quoting.
            // CRF 24 sets quality, and maxrate 3M with bufsize 4M caps peak bitrate.
            if(convertVideo) {
                List<String> commandargs = new LinkedList<String>();
                commandargs.add("-i");
                commandargs.add(sourcePath);
                commandargs.add("-vf");
                commandargs.add("scale=" + resizeWidth);
                commandargs.add("-c:v");
                commandargs.add("libx264");
                commandargs.add("-preset");
                commandargs.add("medium");
                commandargs.add("-crf");
                commandargs.add("24");
                commandargs.add("-maxrate");
                commandargs.add("3M");
                commandargs.add("-bufsize");
                commandargs.add("4M");
                commandargs.add(outputFile.getAbsolutePath());

                String[] args = commandargs.toArray(new String[commandargs.size()]);

                Logger.d(CLASSNAME,"convertVideo", "ffmpeg scale: " + resizeWidth);
                try{
                    // The exit value of execute is not checked; only the existence of the output
                    // file below decides success.
                    FFmpeg.execute(args);

                    File fileC = new File(outputFile.getAbsolutePath());
                    if(fileC.exists()) {
                        return true;
                    }
                    else {
                        Logger.e(CLASSNAME,"convertVideo", "ffmpeg re-decode video fail.");
                    }
                }
                catch(Exception ex) {
                    Logger.e(CLASSNAME,"convertVideo", "ffmpeg re-decode video fail.", ex);
                }
            }
            else {
                // The source is copied unchanged to the output path.
                Logger.d(CLASSNAME,"convertVideo", "no need to convert.");
                InputStream in = null;
                OutputStream out = null;
                long totalread = 0;

                try {
                    in = new FileInputStream(sourcePath);
                    out = new FileOutputStream(outputFile);

                    int read;
                    byte[] buffer = new byte[1000];
                    // Loops until read returns -1; a read of 0 adds nothing and continues.
                    while ((read = in.read(buffer, 0, 1000)) >= 0) {
                        totalread += read;
                        out.write(buffer, 0, read);
                    }
                    Logger.d(CLASSNAME,"convertVideo", "total file length: " + totalread);
                    out.flush();
                    out.close();

                    in.close();
                    return true;
                } catch (Exception ex) {
                    Logger.e(CLASSNAME, "convertVideo", "copy source file to target resized file fail.", ex);
                    if(in != null) {
                        try {
                            in.close();
                        } catch (Exception ex1) {
                            // ignore close failure
                        }
                    }

                    if(out != null) {
                        try {
                            out.close();
                        } catch (Exception ex1) {
                            // ignore close failure
                        }
                    }
                }
            }

            // Reached when ffmpeg leaves no file or throws, or when the plain copy fails.
            return false;
        }
    }
}
