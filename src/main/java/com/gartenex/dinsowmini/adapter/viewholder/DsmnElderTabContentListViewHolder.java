/*
 * Keeps the image and title views of a content tab row, looked up once per holder so binding code
 * can set the picture and text without searching the row.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderTabContentListViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView = null;
    public TextView textView = null;

    public DsmnElderTabContentListViewHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.row_elder_tab_content_imageview);
        this.textView = itemView.findViewById(R.id.row_elder_tab_content_title_textview);
    }
}
