package com.gartenex.dinsowmini.activity;

/**
 * Reports upload progress with one call per file, giving its index and a status string, and a
 * final call when all files are done.
 */
public interface DsmnUploadProgressListener {

  void onFileUploaded(int uploadIndex, String uploadStatus);
  void onAllFilesUploaded();
}
