/*
 * Holds the date, level and value text views of a blood pressure row, using the
 * row_elder_blood_pressure2 layout ids, found once per holder.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealthBloodPressureViewHolder extends RecyclerView.ViewHolder {
    public TextView dateTextView = null;
    public TextView levelTextView = null;
    public TextView valueTextView = null;

    public DsmnElderHealthBloodPressureViewHolder(View itemView) {
        super(itemView);
        // These ids differ from those of the other blood pressure holder, so the row view given
        // here must come from a layout that defines them.
        this.dateTextView = itemView.findViewById(R.id.row_elder_blood_pressure2_date_text);
        this.levelTextView = itemView.findViewById(R.id.row_elder_blood_pressure2_level_text);
        this.valueTextView = itemView.findViewById(R.id.row_elder_blood_pressure2_value_text);
    }
}
