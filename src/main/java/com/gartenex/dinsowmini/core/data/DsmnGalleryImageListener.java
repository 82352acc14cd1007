package com.gartenex.dinsowmini.core.data;

import android.net.Uri;

/* ======================================================================== */
public interface DsmnGalleryImageListener
{
    /**
     * Listener indicating that gallery image is loaded
     * @param keyPosition
     * @param fileUri
     */
    void onGalleryImageLoaded(int keyPosition, Uri fileUri);
    
    /**
     * Listener indicating that gallery image loading progress is complete
     * @param keyPosition
     * @param totalSelectedFiles
     */
    void onGalleryImageLoadedComplete(int keyPosition, int totalSelectedFiles);
    
    /**
     * Listener indicating that gallery image selection changed
     * @param keyPosition
     * @param selected
     */
    void onGalleryImageSelectionChanged(int keyPosition, boolean selected);
} // endl DsmnGalleryImageListener
/* ======================================================================== */
