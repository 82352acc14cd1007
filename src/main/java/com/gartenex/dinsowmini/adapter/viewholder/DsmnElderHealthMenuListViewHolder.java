/*
 * Holds the title text view of a health menu row, found once when the holder is created from the
 * row view.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealthMenuListViewHolder extends RecyclerView.ViewHolder {
    public TextView textView = null;

    public DsmnElderHealthMenuListViewHolder(View itemView) {
        super(itemView);
        this.textView = itemView.findViewById(R.id.row_elder_health_menu_title_textview);
    }
}
