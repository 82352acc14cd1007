/*
 * Callback the downloaded-content adapter uses to ask its host for another page.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnElderDownloadedContentFileListener {

    void onLoadMoreElderDownloadedContentFile();
}
