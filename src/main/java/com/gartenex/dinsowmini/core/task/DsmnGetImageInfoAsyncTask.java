/*
 * Reads the image behind a content URI on a background thread and reports its decoded width,
 * height, EXIF orientation and a landscape flag. doInBackground takes the listener from the
 * request into a field. It copies the URI's bytes into a local file so ExifInterface can read the
 * orientation from a path, then reopens the URI to decode only the bounds. The filled result goes
 * to that listener from onPostExecute, or from onCancelled marked as cancelled. Read failures are
 * only logged and leave the defaults in place, while any other exception is attached to the
 * result.
 */
package com.gartenex.dinsowmini.core.task;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Get image information async task.
 */
public class DsmnGetImageInfoAsyncTask extends AsyncTask<DsmnGetImageInfoRequest, Integer, DsmnGetImageInfoResult> {

	private static final String CLASSNAME = DsmnGetImageInfoAsyncTask.class.getSimpleName();
	/**
	 * Set in doInBackground and read later on the main thread by onPostExecute and onCancelled;
	 * while it is null, no result is delivered.
	 */
	private DsmnAsyncTaskListener listener = null;

	@Override
	protected DsmnGetImageInfoResult doInBackground(DsmnGetImageInfoRequest... requests) {

		String functionName = DsmnUtility.createFunctionName(CLASSNAME, "doInBackground");
		String traceCallBy = "";
		String traceMessage = "";

		// Only the first request is used; the listener, index and URI all come from it.
		DsmnGetImageInfoRequest request = requests[0];
		listener = request.getListener();

		// Created before any I/O, so every return path hands back a result carrying the index and
		// URI, with width and height 0, orientation 1 and landscape true until they are set.
		DsmnGetImageInfoResult resultApi = new DsmnGetImageInfoResult(request.getIndex(), request.getImageUri());

		try {

			// A null URI returns those defaults with no exception set.
			if (request.getImageUri() == null) {
				return resultApi;
			}

			// traceMessage becomes non-empty only from here, which the outer catch uses to tell
			// whether the URI check was passed.
			traceCallBy = traceMessage;
			traceMessage = "get real path of uri";

			// Read file
			InputStream inputStreamSourceFile = null;
			try {
				inputStreamSourceFile = request.getContext().getContentResolver().openInputStream(request.getImageUri());
				if (inputStreamSourceFile != null) {
					// The bytes are copied into a local file because ExifInterface is built from a
					// file path here, while the content URI is only read as a stream.
					File tempImageFile = DsmnUtility.createResizedImageFile(request.getContext(), true);
					File tempFile = new File(tempImageFile.getPath());
					try (FileOutputStream outputStreamTargetFile = new FileOutputStream(tempFile)) {
						byte[] byteBuffer = new byte[1024];
						int byteBufferSize;
						// read returns -1 at end of stream, which ends the loop; each pass writes
						// only the byteBufferSize bytes actually read into the 1024-byte buffer.
						while ((byteBufferSize = inputStreamSourceFile.read(byteBuffer)) > 0) {
							outputStreamTargetFile.write(byteBuffer, 0, byteBufferSize);
						}
					}
					// The copy has consumed this stream, so it is closed here and a fresh one is
					// opened below for the bounds decode.
					inputStreamSourceFile.close();

					// Get orientation
					ExifInterface exif = new ExifInterface(tempImageFile.getPath());
					// Falls back to ORIENTATION_NORMAL when the tag is absent.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					resultApi.setOrientation(orientation);

					inputStreamSourceFile = request.getContext().getContentResolver().openInputStream(request.getImageUri());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Bounds-only decode: outWidth and outHeight are filled without allocating a
					// bitmap.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStreamSourceFile, null, options);

					resultApi.setImageWidth(options.outWidth);
					resultApi.setImageHeight(options.outHeight);

					// landscape starts true and can only be cleared here. It stays true only when
					// the raw width exceeds the height and the tag is not a 90 or 270 degree
					// rotation. For example, 4000x3000 with ORIENTATION_NORMAL stays true,
					// 4000x3000 with ROTATE_90 becomes false, and 3000x4000 becomes false whatever
					// the tag.
					if (resultApi.getImageWidth() > resultApi.getImageHeight()) {
						if (resultApi.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || resultApi.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
							resultApi.setLandscape(false);
						}
					} else {
						resultApi.setLandscape(false);
					}

					if (inputStreamSourceFile != null) {
						inputStreamSourceFile.close();
					}

				} else {
					Logger.e(functionName + "read file from uri fail.");
				}
			} catch (FileNotFoundException fileNotFoundException) {
				// Open and read failures are logged, not attached to the result, so the listener
				// gets the defaults with no exception.
				Logger.e(functionName + "read source file fail.", fileNotFoundException);
			} catch (IOException ioException) {
				Logger.e(functionName + "read source file fail.", ioException);
			} finally {
				// Closes whichever stream is current, including the second one if an exception
				// left it open.
				if (inputStreamSourceFile != null) {
					try {
						inputStreamSourceFile.close();
					} catch (IOException closeException) {
						Logger.e(functionName + "close source file fail.", closeException);
					}
				}
			}

		} catch (Exception exception) {
			// Failures after the uri check are traced as the image step
			if (!traceMessage.isEmpty()) {
				traceCallBy = traceMessage;
				traceMessage = "get image using uri";
			}
			// Any other exception is wrapped with the function name, the fixed code DSMNI0009 and
			// the trace pair, and stored on the result instead of being thrown, so the listener
			// still receives a result.
			DsmnException sawasdeeException = new DsmnException(exception.getMessage(), "DSMNI0009", functionName, DsmnUtility.createTraceMessage(traceMessage, traceCallBy));
			resultApi.setException(sawasdeeException);
		}

		return resultApi;
	}

	@Override
	protected void onPostExecute(DsmnGetImageInfoResult result) {
		super.onPostExecute(result);

		// Listener
		if (listener != null && result != null) {
			listener.onAsyncTaskResult(result);
		}
	}

	@Override
	protected void onCancelled(DsmnGetImageInfoResult result) {
		super.onCancelled(result);

		// Listener
		if (listener != null && result != null) {
			// Cancelled results use the same listener callback, so a listener must check the
			// cancelled flag to tell the two cases apart.
			result.setCancelled(true);
			listener.onAsyncTaskResult(result);
		}
	}
}
