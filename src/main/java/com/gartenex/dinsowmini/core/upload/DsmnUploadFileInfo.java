/*
 * Mutable record of one file in an upload, read and written through plain getters and setters. The
 * setters accept any int for fileType, status and pushed; the class itself does not enforce the
 * codes listed below.
 */
package com.gartenex.dinsowmini.core.upload;

import android.net.Uri;

/**
 * One file of an upload batch. fileType is 1 image, 2 video or 3 audio; status is 0 waiting,
 * 1 uploading and 2 uploaded; pushed turns 1 once the robot has been told of the upload.
 */
public class DsmnUploadFileInfo {
    /**
     * Null until set. The other fields start at "" or 0, and a status of 0 is the waiting state.
     */
    private Uri fileUri = null;
    private String fileDesc = "";
    private int fileType = 0;
    /**
     * Width, height and orientation stay 0 until set. Nothing ties them to fileType, so a video or
     * audio entry simply keeps 0 here.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int imageOrientation = 0;
    private int status = 0;
    private int pushed = 0;

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPushed() {
        return pushed;
    }

    public void setPushed(int pushed) {
        this.pushed = pushed;
    }
}
