/*
 * Holds the image view of a list's loading row, found once when the holder is created from the row
 * view.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnLoadingViewHolder extends RecyclerView.ViewHolder {
    public ImageView loadingImageView = null;

    public DsmnLoadingViewHolder(View itemView) {
        super(itemView);
        this.loadingImageView = itemView.findViewById(R.id.row_loading_image);
    }
}
