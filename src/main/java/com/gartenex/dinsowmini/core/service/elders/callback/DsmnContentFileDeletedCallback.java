package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnDeletedContentFile;

/**
 * Receives the deleted content file, tagged with the caller's request code.
 */
public interface DsmnContentFileDeletedCallback {
    void onContentFileDeleted(int requestCode, DsmnDeletedContentFile deletedFile);
}
