/*
 * Holds one image's path and Uri together with a selection flag. The flag starts false, imageUri
 * starts null and filePath starts empty.
 */
package com.gartenex.dinsowmini.core.data;

import android.net.Uri;

/**
 * A gallery image offered for upload, and whether the user has selected it.
 */
public class DsmnGalleryImage {
    private String filePath = "";
    /**
     * Stays null until setImageUri is called.
     */
    private Uri imageUri;
    private boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
