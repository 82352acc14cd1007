/*
 * Caches the thumbnail, title, file size and upload time views of a downloaded content file row.
 * They are looked up once per created row, so rebinding needs no searches.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderDownloadedContentFileViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnailImageView = null;
    public TextView titleTextView = null;
    public TextView fileSizeTextView = null;
    public TextView uploadedDtTextView = null;

    public DsmnElderDownloadedContentFileViewHolder(View itemView) {
        // The ids must exist in the row layout passed in; a missing one leaves its field null.
        super(itemView);
        this.thumbnailImageView = itemView.findViewById(R.id.row_elder_downloaded_content_thumbnail_imageview);
        this.titleTextView = itemView.findViewById(R.id.row_elder_downloaded_content_title_textview);
        this.fileSizeTextView = itemView.findViewById(R.id.row_elder_downloaded_content_filesize_textview);
        this.uploadedDtTextView = itemView.findViewById(R.id.row_elder_downloaded_content_uploaded_dt_textview);
    }
}
