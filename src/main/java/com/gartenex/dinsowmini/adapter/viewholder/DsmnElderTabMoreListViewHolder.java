/*
 * Holds the image and title views of a row in the more tab list, resolved once when the holder is
 * created.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderTabMoreListViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView = null;
    public TextView textView = null;

    public DsmnElderTabMoreListViewHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.row_elder_tab_more_imageview);
        this.textView = itemView.findViewById(R.id.row_elder_tab_more_title_textview);
    }
}
