package com.gartenex.dinsowmini.activity;

/**
 * Reports upload progress with one call per file, giving its index and the uploaded file's id, and a
 * final call when all files are done.
 */
public interface DsmnUploadProgressListener {

  void onFileUploaded(int uploadIndex, String fileId);
  void onAllFilesUploaded();
}
