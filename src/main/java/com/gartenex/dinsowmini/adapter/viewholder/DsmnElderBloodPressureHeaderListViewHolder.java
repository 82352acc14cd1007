/*
 * Holds the spo2 text view of the blood pressure list's header row, found once when the holder is
 * created.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderBloodPressureHeaderListViewHolder extends RecyclerView.ViewHolder {
    public TextView spo2Text = null;

    public DsmnElderBloodPressureHeaderListViewHolder(View itemView) {
        super(itemView);
        this.spo2Text = itemView.findViewById(R.id.row_elder_blood_pressure_header_spo2);
    }
}
