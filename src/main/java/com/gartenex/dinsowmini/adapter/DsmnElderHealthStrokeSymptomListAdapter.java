/*
 * Lists stroke symptom strings, one text row per entry, shown exactly as given. It keeps no
 * selection or click state.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderHealStrokeSymptomListViewHolder;

import java.util.List;

public class DsmnElderHealthStrokeSymptomListAdapter extends RecyclerView.Adapter<DsmnElderHealStrokeSymptomListViewHolder>{

    private Context context;
    private List<String> dataList = null;

    public DsmnElderHealthStrokeSymptomListAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public DsmnElderHealStrokeSymptomListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the parent's context, so it takes that parent's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_health_stroke_detail_symptom, parent, false);
        return new DsmnElderHealStrokeSymptomListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderHealStrokeSymptomListViewHolder holder, int position) {
        // The string at this position is shown unchanged, so any formatting must already be in the
        // list.
        String symptom = dataList.get(position);
        holder.symptomText.setText(symptom);
    }

    @Override
    public int getItemCount() {
        // The row count is read from the list on each call, so the list must be non-null from
        // construction onward.
        return dataList.size();
    }
}
