/*
 * Caches eight text views of a health info row (date, time, sys, dia, pulse, temp, spo2 and rr),
 * so binding code can fill every column without searching the row again.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealthInfo2ListViewHolder extends RecyclerView.ViewHolder {
    public TextView dateTextView = null;
    public TextView timeTextView = null;
    public TextView sysTextView = null;
    public TextView diaTextView = null;
    public TextView pulseTextView = null;
    public TextView tempTextView = null;
    public TextView spo2TextView = null;
    public TextView rrTextView = null;

    public DsmnElderHealthInfo2ListViewHolder(View itemView) {
        // All eight lookups run against the passed row view. An id missing from its layout leaves
        // that field null, and writing to that field would then throw.
        super(itemView);
        this.dateTextView = itemView.findViewById(R.id.row_elder_health_info2_date_textview);
        this.timeTextView = itemView.findViewById(R.id.row_elder_health_info2_time_textview);
        this.sysTextView = itemView.findViewById(R.id.row_elder_health_info2_sys_textview);
        this.diaTextView = itemView.findViewById(R.id.row_elder_health_info2_dia_textview);
        this.pulseTextView = itemView.findViewById(R.id.row_elder_health_info2_pulse_textview);
        this.tempTextView = itemView.findViewById(R.id.row_elder_health_info2_temp_textview);
        this.spo2TextView = itemView.findViewById(R.id.row_elder_health_info2_spo2_textview);
        this.rrTextView = itemView.findViewById(R.id.row_elder_health_info2_rr_textview);
    }
}
