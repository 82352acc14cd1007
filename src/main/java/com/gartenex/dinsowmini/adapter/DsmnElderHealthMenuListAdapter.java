/*
 * Fills a simple menu list in which each row shows one entry's title. Clicks are not bound here;
 * only the text is set.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnElderHealthMenu;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderHealthMenuListViewHolder;

import java.util.List;

public class DsmnElderHealthMenuListAdapter extends RecyclerView.Adapter<DsmnElderHealthMenuListViewHolder>{

    private Context context;
    private List<DsmnElderHealthMenu> menuList;

    public DsmnElderHealthMenuListAdapter(Context context, List<DsmnElderHealthMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public DsmnElderHealthMenuListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor rather than the parent's context, so
        // row styling follows that context.
        View view = LayoutInflater.from(context).inflate(R.layout.row_elder_health_menu, parent, false);
        return new DsmnElderHealthMenuListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderHealthMenuListViewHolder holder, int position) {
        DsmnElderHealthMenu menu = menuList.get(position);
        // The title value goes straight to setText on every bind, replacing whatever the recycled
        // row showed before.
        holder.textView.setText(menu.getTitleLocalizedId());
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }
}
