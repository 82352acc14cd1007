/*
 * Collects, through setters, the outcome of copying one video into the upload folder: its name,
 * path, File and Uri, and whether the copy was written. Every field starts at an empty or null
 * default, and a reader sees those defaults until the copy step sets them.
 */
package com.gartenex.dinsowmini.activity.data;

import android.net.Uri;

import java.io.File;

/**
 * Result of copying a picked or recorded video into the upload folder. fileCreated stays false
 * until the copy is written.
 */
public class ConvertedVideoTaskResult {
    private String fileName = "";
    private boolean fileCreated = false;
    private String filePath = "";
    private File file = null;
    private Uri fileUri = null;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getFileCreated() {
        return fileCreated;
    }

    public void setFileCreated(boolean fileCreated) {
        this.fileCreated = fileCreated;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }
}
