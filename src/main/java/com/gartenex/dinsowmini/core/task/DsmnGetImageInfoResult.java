/*
 * Output of the image info task, built under the same code 41001 as its request and echoing the
 * request's index and URI so a listener can match it back. Width and height stay 0, orientation
 * stays 1 and landscape stays true until the task sets them, so a null URI or a failed read leaves
 * exactly these values.
 */
package com.gartenex.dinsowmini.core.task;

import android.net.Uri;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskResult;

/**
 * Get image information result.
 */
public class DsmnGetImageInfoResult extends DsmnAsyncTaskResult {

	private int index;
	private Uri imageUri;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int orientation = 1;
	private boolean landscape = true;

	public DsmnGetImageInfoResult(int index, Uri imageUri) {
		super(41001);
		this.index = index;
		this.imageUri = imageUri;
	}

	public int getIndex() {
		return index;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
}
