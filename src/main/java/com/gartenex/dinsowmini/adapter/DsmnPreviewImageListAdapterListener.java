/*
 * Callbacks reporting a preview image's edited name or its deletion, by position.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnPreviewImageListAdapterListener {
    void onPreviewImageNameChanged(int pos, String name);
    void onPreviewImageDeleted(int pos);
}
