/*
 * Holds the measured time and urgency level text views of a stroke check row, found once from the
 * row view passed to the constructor.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealthStrokeListViewHolder extends RecyclerView.ViewHolder {
    public TextView measuredDtText = null;
    public TextView urgencyLevelText = null;

    public DsmnElderHealthStrokeListViewHolder(View itemView) {
        super(itemView);
        this.measuredDtText = itemView.findViewById(R.id.row_elder_health_stroke_measured_dt_text);
        this.urgencyLevelText = itemView.findViewById(R.id.row_elder_health_stroke_urgency_level_text);
    }
}
