/*
 * Keeps the image, name text and age text of one contact row, looked up once by id so an adapter
 * can rebind them cheaply as the row is reused.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnMainTabContactListViewHolder extends RecyclerView.ViewHolder{
    public ImageView elderImage;
    public TextView elderNameText;
    public TextView elderAgeText;

    public DsmnMainTabContactListViewHolder(View view){
        super(view);
        elderImage = view.findViewById(R.id.row_main_tab_contact_image);
        elderNameText = view.findViewById(R.id.row_main_tab_contact_name_text);
        elderAgeText = view.findViewById(R.id.row_main_tab_contact_age_text);
    }
}
