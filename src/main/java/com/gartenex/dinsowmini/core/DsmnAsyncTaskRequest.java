package com.gartenex.dinsowmini.core;

import android.content.Context;

/**
 * Base of the async task requests: the context the task works in and the listener its result
 * goes to. The request code is the one the task's result carries.
 */
public class DsmnAsyncTaskRequest {

	private Context context;
	private DsmnAsyncTaskListener listener;
	private int requestCode;

	public DsmnAsyncTaskRequest(Context context, DsmnAsyncTaskListener listener, int requestCode) {
		this.context = context;
		this.listener = listener;
		this.requestCode = requestCode;
	}

	public Context getContext() {
		return context;
	}

	public DsmnAsyncTaskListener getListener() {
		return listener;
	}
}
