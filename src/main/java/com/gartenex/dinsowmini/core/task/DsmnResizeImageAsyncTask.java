/*
 * Scales an image given by content URI down toward a target size, applies its EXIF orientation,
 * and writes it to a JPEG or PNG file on a background thread. The target width comes from the
 * request's landscape width or height depending on the source's shape, and the target height keeps
 * the source aspect ratio. The work runs in stages (bounds decode, sampled decode, optional matrix
 * scale, optional rotation, compress to file), each gated by one error flag so the first failure
 * stops the rest. The outcome goes back in a result object, and the listener taken from the
 * request receives it on completion or cancellation.
 */
package com.gartenex.dinsowmini.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a resize request and produces a result carrying either the written file path or an
 * exception; the Integer progress type is never published by the shown code.
 */
public class DsmnResizeImageAsyncTask extends AsyncTask<DsmnResizeImageRequest, Integer, DsmnResizeImageResult> {
    // STATIC DATA MEMBER
    private static final String CLASSNAME = "DsmnResizeImageAsyncTask";

    // INSTANCE MEMBER
    private DsmnAsyncTaskListener listener = null;

    // OVERRIDDEN METHODS
    @Override
    protected DsmnResizeImageResult doInBackground(DsmnResizeImageRequest... params) {
        // trace holds the trace text of the most recent failure; workMethod and subMethod name the
        // current stage so the catch blocks can build trace text for it.
        String trace = "";
        String workMethod = "";
        String subMethod = "";

        // Prefix added to every log line and used as the function name in any DsmnException this
        // method creates.
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "doInBackground");
        DsmnResizeImageResult result = null;

        // Only the first request is processed; an empty array or a null request throws here,
        // outside the try, so no result is returned.
        DsmnResizeImageRequest request = params[0];
        this.listener = request.getListener();
        // The result carries the request's index from the start, so both success and failure
        // results can be matched back to their request.
        result = new DsmnResizeImageResult(request.getIndex());

        String errorMessage = "";
        // Once set, every later stage is skipped, so errorMessage and trace describe the first
        // failure that happened.
        boolean isError = false;

        try {
            Logger.d(functionName + "source uri scheme=" + request.getImageUri().getScheme() +
                    ", uri=" + request.getImageUri().getPath());
            Logger.d(functionName + "source file orientation=" + request.getImageOrientation());

            // Computed from the request's stated dimensions, not the decoded file. A height of
            // zero gives an infinite or NaN ratio instead of an exception, and targetHeight then
            // casts to 0.
            float sourceAspectRatio = (float)request.getImageWidth() / (float)request.getImageHeight();
            int targetWidth, targetHeight;

            // Landscape sources take the landscape width as target width; portrait and square
            // sources take the landscape height, so the long side of a landscape target lands on
            // the short side of a portrait image.
            if (request.getImageWidth() > request.getImageHeight()) {
                targetWidth = request.getTargetLandscapeWidth();
            }
            else {
                targetWidth = request.getTargetLandscapeHeight();
            }
            // Truncates toward zero. Example: a 4000x3000 source with landscape width 1600 gives
            // ratio 1.333 and target 1600x1200; a 3000x4000 source with landscape height 1200
            // gives ratio 0.75 and target 1200x1600.
            targetHeight = (int)((float)targetWidth / sourceAspectRatio);

            Logger.d(functionName + "target image width=" + Integer.toString(targetWidth));
            Logger.d(functionName + "target image height=" + Integer.toString(targetHeight));

            // Get the boundary information of source image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this flag set, decodeStream reads only the header into outWidth and outHeight
            // and allocates no pixels.
            options.inJustDecodeBounds = true;
            Bitmap sourceImage = null;
            InputStream imageInputStream = null;
            // Tracks whether the catch blocks still have to close the stream.
            boolean isStreamOpen = false;

            try {
                imageInputStream = request.getContext().getContentResolver().
                        openInputStream(request.getImageUri());
                isStreamOpen = true;
                // If the header can't be read and nothing is thrown, BitmapFactory sets outWidth
                // and outHeight to -1, which sends the flow to the full-size branch, whose null
                // check then reports the failure.
                BitmapFactory.decodeStream(imageInputStream,null,options);
                imageInputStream.close();
                isStreamOpen = false;
            }
            catch (OutOfMemoryError om) {
                isError = true;
                errorMessage = "decode original source fail (Out of memory).";
                trace = DsmnUtility.createTraceMessage("", "");

                if (isStreamOpen) {
                    // An IOException from this close escapes the handler and is caught by the
                    // outermost catch, which builds its exception from that IOException instead.
                    imageInputStream.close();
                    isStreamOpen = false;
                }

                Logger.e(functionName + errorMessage);
            }
            catch (Exception ex) {
                isError = true;
                errorMessage = "decode original source file fail (" + ex.getMessage() + ").";
                trace = DsmnUtility.createTraceMessage("", "");

                if (isStreamOpen) {
                    imageInputStream.close();
                    isStreamOpen = false;
                }

                Logger.e(functionName + errorMessage);
            }

            // Decoding continues only if the bounds pass succeeded; otherwise control drops to
            // packaging the error.
            if (!isError) {
                // Print out original image size
                Logger.d(functionName + "original source file width=" + options.outWidth);
                Logger.d(functionName + "original source file height=" + options.outHeight);


                // Calculate image in-sample size
                if (options.outWidth > targetWidth && options.outHeight > targetHeight) {
                    // BitmapFactory uses this value rounded down to a power of two, so the sampled
                    // bitmap is usually still larger than the target.
                    options.inSampleSize = DsmnUtility.calculateInSampleSize(options, targetWidth, targetHeight);
                    Logger.d(functionName + "in sample size=" + Integer.toString(options.inSampleSize));
                    // Must be cleared before the real decode; with it still true, decodeStream
                    // returns no bitmap.
                    options.inJustDecodeBounds = false;
                    workMethod = "re-decode file with sample size";

                    try {
                        // A new stream is opened because the bounds pass has already consumed the
                        // first one.
                        imageInputStream = request.getContext().
                                getContentResolver().openInputStream(request.getImageUri());
                        isStreamOpen = true;
                        sourceImage = BitmapFactory.decodeStream(imageInputStream, null, options);
                        imageInputStream.close();
                        isStreamOpen = false;

                        // A null bitmap without an exception means the decoder could not read the
                        // data, and is treated like a thrown failure.
                        if (sourceImage == null) {
                            trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                            Logger.e(functionName + "decode source fail (Bitmap is null).");
                            errorMessage = "decode source fail (Bitmap is null).";
                            isError = true;
                        }
                    }
                    catch (OutOfMemoryError om) {
                        isError = true;
                        errorMessage = "decode source fail (Out of memory).";
                        trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");

                        if (isStreamOpen) {
                            imageInputStream.close();
                            isStreamOpen = false;
                        }

                        Logger.e(functionName + errorMessage);
                    }
                    catch (Exception ex) {
                        isError = true;
                        errorMessage = "decode source file fail (" + ex.getMessage() + ").";
                        trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");

                        if (isStreamOpen) {
                            imageInputStream.close();
                            isStreamOpen = false;
                        }

                        Logger.e(functionName + errorMessage);
                    }

                    // Scale the image size by using Matrix
                    if (!isError) {
                        float scaleWidth = 1.0F;
                        float scaleHeight = 1.0F;

                        Logger.d(functionName + "resized image width=" + Integer.toString(sourceImage.getWidth()));
                        Logger.d(functionName + "resized image height=" + Integer.toString(sourceImage.getHeight()));

                        // Exact scaling is applied only when the sampled bitmap still exceeds the
                        // target in both dimensions. Example: a 2000x1500 sampled bitmap against
                        // 1600x1200 gives factors 0.8 and 0.8.
                        if (sourceImage.getWidth() > targetWidth && sourceImage.getHeight() > targetHeight) {
                            scaleWidth = (float)targetWidth / (float)sourceImage.getWidth();
                            scaleHeight = (float)targetHeight / (float)sourceImage.getHeight();
                        }

                        // Both factors change together, so this is true only when the branch above
                        // computed them.
                        if (scaleWidth != 1.0F || scaleHeight != 1.0F) {
                            Matrix resizeMatrix = new Matrix();
                            resizeMatrix.setScale(scaleWidth, scaleHeight);
                            Bitmap newBitmap = null;

                            workMethod = "scale bitmap using matrix";
                            subMethod = "create bitmap";

                            try {
                                // Filtering is off for this scale, unlike the rotation copy
                                // further down.
                                newBitmap = Bitmap.createBitmap(sourceImage, 0, 0,
                                        sourceImage.getWidth(), sourceImage.getHeight(), resizeMatrix, false);
                                // The sampled bitmap is freed as soon as the scaled copy exists;
                                // on success sourceImage is replaced by the copy below.
                                sourceImage.recycle();

                                if (newBitmap == null) {
                                    errorMessage = "scale image using matrix fail (Bitmap is null).";
                                    trace = DsmnUtility.createTraceMessage(workMethod, subMethod);
                                    Logger.e(functionName + "scale image using matrix fail (Bitmap is null).");
                                    isError = true;
                                }
                                else {
                                    Logger.d(functionName + "matrix image width=" +
                                            Integer.toString(newBitmap.getWidth()));
                                    Logger.d(functionName + "matrix image height=" +
                                            Integer.toString(newBitmap.getHeight()));
                                }
                            }
                            catch (OutOfMemoryError om) {
                                // Frees the sampled bitmap on failure; the stage flag stops any
                                // later use of it.
                                sourceImage.recycle();
                                isError = true;
                                errorMessage = "scale image using matrix fail (Out of memory).";
                                trace = DsmnUtility.createTraceMessage(workMethod, subMethod);

                                Logger.e(functionName + errorMessage, om);
                            }
                            catch (Exception ex) {
                                sourceImage.recycle();
                                isError = true;
                                errorMessage = "scale image using matrix fail (" + ex.getMessage() + ").";
                                trace = DsmnUtility.createTraceMessage(workMethod, subMethod);

                                Logger.e(functionName + errorMessage, ex);
                            }

                            if (!isError) {
                                // From here on sourceImage refers to the scaled bitmap, which the
                                // orientation stage consumes.
                                sourceImage = newBitmap;
                            }
                        }
                        else {
                            // No scaling needed, decode the source again with the same sample size
                            sourceImage.recycle();

                            try {
                                imageInputStream = request.getContext().
                                        getContentResolver().openInputStream(request.getImageUri());
                                isStreamOpen = true;
                                sourceImage = BitmapFactory.decodeStream(imageInputStream, null, options);
                                imageInputStream.close();
                                isStreamOpen = false;

                                if (sourceImage == null) {
                                    trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                                    Logger.e(functionName + "decode source fail (Bitmap is null).");
                                    errorMessage = "decode source fail (Bitmap is null).";
                                    isError = true;
                                }
                            }
                            catch (OutOfMemoryError om) {
                                isError = true;
                                errorMessage = "decode source fail (Out of memory).";
                                trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                                Logger.e(functionName + errorMessage);

                                if (isStreamOpen) {
                                    imageInputStream.close();
                                    isStreamOpen = false;
                                }
                            }
                            catch (Exception ex) {
                                isError = true;
                                errorMessage = "decode source file fail (" + ex.getMessage() + ").";
                                trace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                                Logger.e(functionName + errorMessage);

                                if (isStreamOpen) {
                                    imageInputStream.close();
                                    isStreamOpen = false;
                                }
                            }
                        }
                    }
                }
                else {
                    // The source is not larger than the target in both dimensions, so it is
                    // decoded at full resolution and never scaled.
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    workMethod = "re-decode file with sample size=1";

                    try {
                        imageInputStream = request.getContext().
                                getContentResolver().openInputStream(request.getImageUri());
                        isStreamOpen = true;

                        sourceImage = BitmapFactory.decodeStream(imageInputStream, null, options);
                        imageInputStream.close();
                        isStreamOpen = false;

                        if (sourceImage == null) {
                            trace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");
                            Logger.e(functionName + "decode source fail (Bitmap is null).");
                            errorMessage = "decode source fail (Bitmap is null).";
                            isError = true;
                        }
                    }
                    catch (OutOfMemoryError om) {
                        isError = true;
                        errorMessage = "decode source fail (Out of memory).";
                        trace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");

                        if (isStreamOpen) {
                            imageInputStream.close();
                            isStreamOpen = false;
                        }

                        Logger.e(functionName + errorMessage);
                    }
                    catch (Exception ex) {
                        isError = true;
                        errorMessage = "decode source file fail (" + ex.getMessage() + ").";
                        trace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");

                        if (isStreamOpen) {
                            imageInputStream.close();
                            isStreamOpen = false;
                        }

                        Logger.e(functionName + errorMessage);
                    }
                }
            }


            // Rotate image if needed
            if (!isError) {
                // Runs for every path that produced a bitmap; the labels set here are used in
                // trace text if the rotation or save steps fail.
                workMethod = "fix image orientation";
                subMethod = "get exif interface data";

                try {
                    Matrix rotateMatrix = new Matrix();
                    boolean hasMatrix = true;
                    // Each EXIF orientation maps to the matrix that undoes it; orientations
                    // without a case, such as normal or undefined, leave hasMatrix false and the
                    // bitmap is saved unchanged.
                    switch (request.getImageOrientation()) {
                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            // Mirrors left to right.
                            rotateMatrix.setScale(-1F, 1F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateMatrix.setRotate(180);
                            break;

                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            // A 180 degree turn followed by a horizontal mirror gives a
                            // top-to-bottom flip.
                            rotateMatrix.preRotate(180);
                            rotateMatrix.postScale(-1F, 1F);
                            break;

                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            // A 90 degree turn followed by a horizontal mirror reflects the image
                            // across its main diagonal.
                            rotateMatrix.preRotate(90);
                            rotateMatrix.postScale(-1F, 1F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateMatrix.setRotate(90);
                            break;

                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            // A -90 degree turn followed by a horizontal mirror reflects the image
                            // across its other diagonal.
                            rotateMatrix.preRotate(-90);
                            rotateMatrix.postScale(-1F, 1F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            // Rotating by -90 degrees is the same as a 270 degree clockwise turn.
                            rotateMatrix.setRotate(-90);
                            break;

                        default:
                            hasMatrix = false;
                            break;
                    }


                    // No rotation, just save the resized image to file.
                    if (!hasMatrix) {
                        Logger.d(functionName + "save resized image to file.");
                        workMethod = "save resized image to file";

                        FileOutputStream outputStream = null;

                        try {
                            // Save resized image to new file.
                            subMethod = "delete old file";
                            // Any existing file at the output path is removed before a new one is
                            // written.
                            File of = new File(request.getOutputFilePath());
                            if (of.exists()) {
                                of.delete();
                            }

                            subMethod = "create output stream";
                            // A failure to open the file arrives as an IOException and is reported
                            // by the IOException handler below with subMethod still set to this
                            // step.
                            outputStream = new FileOutputStream(request.getOutputFilePath());

                            // A negative start index is treated as 0, so the whole path is
                            // searched. A path such as /files/a_png.tmp is written as PNG; a path
                            // without "_png", or one that starts with it, is written as JPEG.
                            if (request.getOutputFilePath().indexOf("_png", -1) <= 0) {
                                subMethod = "compress bitmap to jpg image";

                                // Quality 100 is the highest JPEG quality; compress reports
                                // failure by returning false, not by throwing.
                                if (!sourceImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                                    errorMessage = "save resized image to jpg file fail.";
                                    trace = DsmnUtility.createTraceMessage("save resized image to file", subMethod);
                                    Logger.e(functionName + "save resized image to jpg file fail.");
                                    isError = true;
                                }
                            }
                            else {
                                subMethod = "compress bitmap to png image";

                                if (!sourceImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                    errorMessage = "save resized image to png file fail.";
                                    trace = DsmnUtility.createTraceMessage("save resized image to file", subMethod);
                                    Logger.e(functionName + "save resized image to png file fail.");
                                    isError = true;
                                }
                            }

                            // The bitmap is freed before the stream is closed and set to null, so
                            // the catch blocks below do not free it a second time.
                            sourceImage.recycle();
                            sourceImage = null;

                            try {
                                outputStream.close();
                            }
                            catch (Exception ex) {
                                // A close failure is recorded only when nothing failed earlier, so
                                // the first error's message and trace are kept.
                                if (!isError) {
                                    subMethod = "close output file stream";
                                    errorMessage = "close file output stream fail(" + ex.getMessage() + ")";
                                    trace = DsmnUtility.createTraceMessage("save resized image to file", subMethod);
                                    Logger.e(functionName + errorMessage, ex);
                                    isError = true;
                                }
                            }
                        }
                        catch (IOException io) {
                            isError = true;
                            errorMessage = "save resized image to file fail(" + io.getMessage() + ")";
                            trace = DsmnUtility.createTraceMessage("save resized image to file", subMethod);
                            Logger.e(functionName + errorMessage, io);

                            // Frees the bitmap only if the failure came before it had already been
                            // freed and cleared above.
                            if (sourceImage != null) {
                                sourceImage.recycle();
                                sourceImage = null;
                            }
                        }
                        catch (Exception ex) {
                            isError = true;
                            errorMessage = "save resized image to file fail(" + ex.getMessage() + ")";
                            trace = DsmnUtility.createTraceMessage("save resized image to file", subMethod);
                            Logger.e(functionName + errorMessage, ex);

                            if (sourceImage != null) {
                                sourceImage.recycle();
                                sourceImage = null;
                            }
                        }
                    }
                    else {
                        try {
                            Logger.d(functionName + "rotate image.");
                            // Read before the copy, because the copy covers the whole source
                            // bitmap.
                            int scaledHeight = sourceImage.getHeight();
                            int scaledWidth = sourceImage.getWidth();

                            // Filtering is on for the rotation copy; a 90 or -90 degree matrix
                            // swaps the output's width and height, for example 1600x1200 becomes
                            // 1200x1600.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(sourceImage, 0, 0,
                                    scaledWidth, scaledHeight, rotateMatrix, true);
                            // Cleared right after freeing, so the outer OutOfMemoryError and
                            // Exception handlers see null and skip a second recycle.
                            sourceImage.recycle();
                            sourceImage = null;

                            // The trace for a null copy uses the orientation stage's labels, since
                            // workMethod has not yet moved on to saving.
                            if (rotatedBitmap == null) {
                                errorMessage = "rotate image fail (Bitmap is null).";
                                trace = DsmnUtility.createTraceMessage("fix image orientation",
                                        "get exif interface data");
                                Logger.e(functionName + "rotate image fail (Bitmap is null).");
                                isError = true;
                            }
                            else {
                                Logger.d(functionName + "save rotated image to file.");
                                workMethod = "save rotated image to file";

                                FileOutputStream outputStream = null;

                                try {
                                    // Save rotated image to new file.
                                    subMethod = "delete old file";
                                    File of = new File(request.getOutputFilePath());
                                    if (of.exists()) {
                                        of.delete();
                                    }

                                    subMethod = "create output stream";
                                    outputStream = new FileOutputStream(request.getOutputFilePath());

                                    // Same format rule as the unrotated save: PNG only when "_png"
                                    // occurs after the first character of the path.
                                    if (request.getOutputFilePath().indexOf("_png", -1) > 0) {
                                        subMethod = "compress bitmap to png image";

                                        if (!rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                            errorMessage = "save rotated image to png file fail.";
                                            trace = DsmnUtility.createTraceMessage("save rotated image to file", subMethod);
                                            Logger.e(functionName + "save rotated image to png file fail.");
                                            isError = true;
                                        }
                                        else {
                                            Logger.d(functionName + "save rotated image to png file success.");
                                        }
                                    }
                                    else {
                                        subMethod = "compress bitmap to jpg image";

                                        if (!rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                                            errorMessage = "save rotated image to jpg file fail.";
                                            trace = DsmnUtility.createTraceMessage("save rotated image to file", subMethod);
                                            Logger.e(functionName + "save rotated image to jpg file fail.");
                                            isError = true;
                                        }
                                        else {
                                            Logger.d(functionName + "save rotated image to jpg file success.");
                                        }
                                    }

                                    // Freed before closing the stream and cleared, so the save
                                    // catch blocks below skip it.
                                    rotatedBitmap.recycle();
                                    rotatedBitmap = null;

                                    try {
                                        Logger.d(functionName + "close output stream.");
                                        outputStream.close();
                                    }
                                    catch (Exception ex) {
                                        // As in the unrotated save, a close failure is recorded
                                        // only when no earlier error was set.
                                        if (!isError) {
                                            subMethod = "close output file stream";
                                            errorMessage = "close file output stream fail(" + ex.getMessage() + ")";
                                            trace = DsmnUtility.createTraceMessage("save rotated image to file", subMethod);
                                            Logger.e(functionName + errorMessage, ex);
                                            isError = true;
                                        }
                                    }
                                }
                                catch (IOException io) {
                                    isError = true;
                                    errorMessage = "save rotated image to file fail(" + io.getMessage() + ")";
                                    trace = DsmnUtility.createTraceMessage("save rotated image to file", subMethod);
                                    Logger.e(functionName + errorMessage, io);

                                    if (rotatedBitmap != null) {
                                        rotatedBitmap.recycle();
                                        rotatedBitmap = null;
                                    }
                                }
                                catch (Exception ex) {
                                    isError = true;
                                    errorMessage = "save rotated image to file fail(" + ex.getMessage() + ")";
                                    trace = DsmnUtility.createTraceMessage("save rotated image to file", subMethod);
                                    Logger.e(functionName + errorMessage, ex);

                                    if (rotatedBitmap != null) {
                                        rotatedBitmap.recycle();
                                        rotatedBitmap = null;
                                    }
                                }
                            }
                        }
                        catch (OutOfMemoryError om) {
                            isError = true;
                            errorMessage = "rotate image fail (Out of memory)";
                            trace = DsmnUtility.createTraceMessage(workMethod, subMethod);
                            Logger.e(functionName + "rotate image fail (Out of memory)", om);

                            if (sourceImage != null) {
                                sourceImage.recycle();
                                sourceImage = null;
                            }
                        }
                        catch (Exception ex) {
                            isError = true;
                            errorMessage = "rotate image fail (" + ex.getMessage() + ")";
                            trace = DsmnUtility.createTraceMessage(workMethod, subMethod);
                            Logger.e(functionName + errorMessage, ex);

                            if (sourceImage != null) {
                                sourceImage.recycle();
                                sourceImage = null;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    isError = true;
                    errorMessage = "fix image rotation fail (" + ex.getMessage() + ")";
                    trace = DsmnUtility.createTraceMessage(workMethod, subMethod);
                    Logger.e(functionName + errorMessage, ex);

                    if (sourceImage != null) {
                        sourceImage.recycle();
                        sourceImage = null;
                    }
                }
            }

            // Every failure caught inside is turned into a DsmnException with the same code and
            // the recorded trace; only success sets the output path.
            if (isError) {
                result.setException(new DsmnException(errorMessage, "DSMNI0008", functionName, trace));
            }
            else {
                result.setOutputFilePath(request.getOutputFilePath());
            }
        }
        catch (Exception ex) {
            // Catches exceptions from outside the staged handlers, such as null values returned by
            // the request's getters or a close call that throws inside a catch block; its trace
            // uses whatever stage labels were last set.
            result.setException(new DsmnException(ex.getMessage(), "DSMNI0008", functionName,
                    DsmnUtility.createTraceMessage(workMethod, subMethod)));
        }

        return result;
    }

    @Override
    protected void onCancelled(DsmnResizeImageResult result) {
        // Runs on the main thread after a cancel; result is whatever doInBackground returned, or
        // null if it never finished.
        super.onCancelled(result);

        if (this.listener != null && result != null) {
            // Flagging the result lets the listener tell a cancelled run from a completed one,
            // because both arrive through the same callback.
            result.setCancelled(true);
            this.listener.onAsyncTaskResult(result);
        }
    }

    @Override
    protected void onPostExecute(DsmnResizeImageResult result) {
        // Runs on the main thread with the result from doInBackground, after the listener field
        // has been set there.
        super.onPostExecute(result);

        // The listener receives success and failure through the same call; it distinguishes them
        // by whether the result holds an exception or an output path.
        if (this.listener != null && result != null) {
            this.listener.onAsyncTaskResult(result);
        }
    }
}
