/*
 * Read-only input for the image info task: the context and listener go to the base request with
 * the code 41001, and the task copies the index and URI into its result.
 */
package com.gartenex.dinsowmini.core.task;

import android.content.Context;
import android.net.Uri;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskListener;
import com.gartenex.dinsowmini.core.DsmnAsyncTaskRequest;

/**
 * Get image information request.
 */
public class DsmnGetImageInfoRequest extends DsmnAsyncTaskRequest {

	private int index;
	private Uri imageUri;

	public DsmnGetImageInfoRequest(Context context, DsmnAsyncTaskListener listener, int index, Uri imageUri) {
		super(context, listener, 41001);
		this.index = index;
		this.imageUri = imageUri;
	}

	public int getIndex() {
		return index;
	}

	public Uri getImageUri() {
		return imageUri;
	}
}
