package com.gartenex.dinsowmini.core;

/**
 * Base of the async task results. A result that is neither cancelled nor carries an exception
 * is a success.
 */
public class DsmnAsyncTaskResult {

	private int requestCode;
	private boolean cancelled = false;
	private DsmnException exception = null;

	public DsmnAsyncTaskResult(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public DsmnException getException() {
		return exception;
	}

	public void setException(DsmnException exception) {
		this.exception = exception;
	}
}
