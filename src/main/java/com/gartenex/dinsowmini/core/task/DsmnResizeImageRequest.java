/*
 * Input for an image resize job under the code 41002. It holds the source URI and list index, the
 * image's width, height and orientation, the output path, and a target width and height named for
 * landscape. Unlike the image info request, every field has a setter, so a request can be changed
 * after construction.
 */
package com.gartenex.dinsowmini.core.task;

import android.content.Context;
import android.net.Uri;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskRequest;

/**
 * Resize image request.
 */
public class DsmnResizeImageRequest extends DsmnAsyncTaskRequest {

	private int index;
	private Uri imageUri;
	private String outputFilePath;
	private int targetLandscapeWidth;
	private int targetLandscapeHeight;
	/**
	 * This class does no checking, so zero or negative sizes and any orientation value pass
	 * through unchanged.
	 */
	private int imageWidth;
	private int imageHeight;
	private int imageOrientation;

	/**
	 * The argument order differs from the field order: width, height and orientation come before
	 * the output path, and the two target sizes come last. Swapping two int arguments still
	 * compiles.
	 */
	public DsmnResizeImageRequest(Context context, DsmnAsyncTaskListener listener, int index, Uri imageUri, int imageWidth, int imageHeight, int imageOrientation, String outputFilePath, int targetLandscapeWidth, int targetLandscapeHeight) {
		super(context, listener, 41002);
		this.index = index;
		this.imageUri = imageUri;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.imageOrientation = imageOrientation;
		this.outputFilePath = outputFilePath;
		this.targetLandscapeWidth = targetLandscapeWidth;
		this.targetLandscapeHeight = targetLandscapeHeight;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public int getTargetLandscapeWidth() {
		return targetLandscapeWidth;
	}

	public void setTargetLandscapeWidth(int targetLandscapeWidth) {
		this.targetLandscapeWidth = targetLandscapeWidth;
	}

	public int getTargetLandscapeHeight() {
		return targetLandscapeHeight;
	}

	public void setTargetLandscapeHeight(int targetLandscapeHeight) {
		this.targetLandscapeHeight = targetLandscapeHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageOrientation() {
		return imageOrientation;
	}

	public void setImageOrientation(int imageOrientation) {
		this.imageOrientation = imageOrientation;
	}
}
