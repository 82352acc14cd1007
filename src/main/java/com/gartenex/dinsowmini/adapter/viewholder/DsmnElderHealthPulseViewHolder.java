/*
 * Keeps the measured time and measured value text views of a pulse reading row. Each is looked up
 * once when the holder is built, so rows can be rebound cheaply.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealthPulseViewHolder extends RecyclerView.ViewHolder {
    public TextView measuredDtTextView = null;
    public TextView measuredValueTextView = null;

    public DsmnElderHealthPulseViewHolder(View itemView) {
        super(itemView);
        this.measuredDtTextView = itemView.findViewById(R.id.row_elder_health_pulse_measured_dt_text);
        this.measuredValueTextView = itemView.findViewById(R.id.row_elder_health_pulse_measured_value_text);
    }
}
