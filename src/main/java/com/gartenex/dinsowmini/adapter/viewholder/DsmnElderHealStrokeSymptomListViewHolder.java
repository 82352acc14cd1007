/*
 * Keeps the one text view of a stroke symptom row, found when the holder is made so each bind can
 * set the symptom text directly.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderHealStrokeSymptomListViewHolder extends RecyclerView.ViewHolder {
    public TextView symptomText = null;

    public DsmnElderHealStrokeSymptomListViewHolder(View itemView) {
        super(itemView);
        this.symptomText = itemView.findViewById(R.id.row_elder_health_stroke_detail_symptom_text);
    }
}
