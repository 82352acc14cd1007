/*
 * Binds a list of elder tab content menus to RecyclerView rows, each showing an icon and a title.
 * The adapter keeps the list it was given and reads it on each bind, so the row count and contents
 * follow that list as it stands at bind time.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnElderTabContentMenu;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderTabContentListViewHolder;

import java.util.List;

public class DsmnElderTabContentListAdapter extends RecyclerView.Adapter<DsmnElderTabContentListViewHolder> {

    private Context context = null;
    private List<DsmnElderTabContentMenu> menuList = null;

    public DsmnElderTabContentListAdapter(Context context, List<DsmnElderTabContentMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public DsmnElderTabContentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false leaves attaching the row to the RecyclerView, which adds it itself.
        View v = LayoutInflater.from(this.context)
                .inflate(R.layout.row_elder_tab_content, parent, false);

        DsmnElderTabContentListViewHolder vh = new DsmnElderTabContentListViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(DsmnElderTabContentListViewHolder holder, int position) {

        DsmnElderTabContentMenu menu = menuList.get(position);

        holder.imageView.setImageResource(menu.getImageId());
        // System-level menus take their title from a string resource id resolved through the
        // context, so it follows the current locale; every other level shows its literal title
        // text.
        if (menu.getMenuLevel().equals("system")) {
            holder.textView.setText(context.getString(menu.getTitleLocalizedId()));
        }
        else {
            holder.textView.setText(menu.getTitleText());
        }
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

}
