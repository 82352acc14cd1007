/*
 * Holds the five text views of a blood pressure data row (date, time, pulse, nbp and spo2). They
 * are looked up once when the row is created, so binding code can write to them directly.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderBloodPressureDataListViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText = null;
    public TextView timeText = null;
    public TextView pulseText = null;
    public TextView nbpText = null;
    public TextView spo2Text = null;

    public DsmnElderBloodPressureDataListViewHolder(View itemView) {
        super(itemView);
        // Each lookup gives null if the inflated layout lacks that id.
        this.dateText = itemView.findViewById(R.id.row_elder_blood_pressure_date_text);
        this.timeText = itemView.findViewById(R.id.row_elder_blood_pressure_time_text);
        this.pulseText = itemView.findViewById(R.id.row_elder_blood_pressure_pulse_text);
        this.nbpText = itemView.findViewById(R.id.row_elder_blood_pressure_nbp_text);
        this.spo2Text = itemView.findViewById(R.id.row_elder_blood_pressure_spo2_text);
    }
}
