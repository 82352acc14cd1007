/*
 * Holds one picked image's Uri, fixed at construction, next to fields that start empty, 0 or false
 * and are filled in later through setters. The class only stores values and derives none, so
 * landscape is set on its own rather than computed from width and height.
 */
package com.gartenex.dinsowmini.core.data;

import android.net.Uri;

/**
 * An image chosen for upload: its name, size and orientation once read, and its upload status.
 * Width and height stay 0 until the image has been read.
 */
public class DsmnPreviewImageInfo {
    /**
     * Final and the only constructor argument, so each instance stays tied to one image for its
     * whole life.
     */
    private final Uri imageUri;
    private String name = "";
    private int imageWidth;
    private int imageHeight;
    private int orientation;
    private boolean landscape;
    /**
     * Starts at 0; what each status value means is decided by callers.
     */
    private int status;

    public DsmnPreviewImageInfo(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getOrientation() {
        return orientation;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
