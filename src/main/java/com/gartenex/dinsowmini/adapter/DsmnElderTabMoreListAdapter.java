/*
 * Binds a list of elder tab "more" menus to RecyclerView rows of icon and title, reading the list
 * given at construction on each bind.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnElderTabMoreMenu;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderTabMoreListViewHolder;

import java.util.List;

public class DsmnElderTabMoreListAdapter extends RecyclerView.Adapter<DsmnElderTabMoreListViewHolder> {

    private Context context = null;
    /**
     * List owned by the caller; its size sets the row count.
     */
    private List<DsmnElderTabMoreMenu> menuList = null;

    public DsmnElderTabMoreListAdapter(Context context, List<DsmnElderTabMoreMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public DsmnElderTabMoreListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows are inflated without attaching; the RecyclerView adds them.
        View v = LayoutInflater.from(this.context)
                .inflate(R.layout.row_elder_tab_more, parent, false);

        DsmnElderTabMoreListViewHolder vh = new DsmnElderTabMoreListViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(DsmnElderTabMoreListViewHolder holder, int position) {

        DsmnElderTabMoreMenu menu = menuList.get(position);

        holder.imageView.setImageResource(menu.getImageId());
        // The title id goes to setText(int), so it must be a string resource id, which the
        // TextView resolves for the current locale.
        holder.textView.setText(menu.getTitleLocalizedId());
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

}
