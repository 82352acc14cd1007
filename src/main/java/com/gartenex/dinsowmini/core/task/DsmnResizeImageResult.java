/*
 * Result of one image-resize task. The base class gets the fixed code, index is fixed at
 * construction with no setter, and outputFilePath stays "" until its setter runs.
 */
package com.gartenex.dinsowmini.core.task;

import com.gartenex.dinsowmini.core.DsmnAsyncTaskResult;

/**
 * Resize image result.
 */
public class DsmnResizeImageResult extends DsmnAsyncTaskResult {

	private int index;
	private String outputFilePath = "";

	public DsmnResizeImageResult(int index) {
		// Same code, 41002, as DsmnResizeImageRequest.
		super(41002);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}
}
