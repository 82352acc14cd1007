/*
 * Keeps the picture, detail panel, name and phone views of a contact row, found once from the row
 * view passed in.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderContactListViewHolder extends RecyclerView.ViewHolder {
    public ImageView contactImage;
    public LinearLayout contactDetailPanel;
    public TextView contactNameText;
    public TextView contactPhoneText;

    public DsmnElderContactListViewHolder (View itemView) {
        super(itemView);
        this.contactImage = itemView.findViewById(R.id.contact_list_image);
        // The panel must be a LinearLayout, because the found view is assigned to a field of that
        // type.
        this.contactDetailPanel = itemView.findViewById(R.id.contact_list_detail_panel);
        this.contactNameText = itemView.findViewById(R.id.contact_list_name);
        this.contactPhoneText = itemView.findViewById(R.id.contact_list_phone);
    }
}
