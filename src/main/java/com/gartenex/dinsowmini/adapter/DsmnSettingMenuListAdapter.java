/*
 * Shows a list of strings as single-text rows, inflating row_setting_menu only when no recycled
 * view is given and keeping the text view in a holder set as the row's tag. The list is kept by
 * reference, so its contents at call time decide what getCount and getView return.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;

import java.util.List;

public class DsmnSettingMenuListAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context = null;
    private List<String> menutList = null;

    public DsmnSettingMenuListAdapter(Context context, List<String> menutList) {
        this.context = context;
        this.menutList = menutList;
    }

    @Override
    public int getCount() {
        return this.menutList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.menutList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsmnSettingMenuListViewHolder viewHolder;

        if(convertView == null) {
            LayoutInflater inflator = ((Activity) this.context).getLayoutInflater();
            convertView = inflator.inflate(R.layout.row_setting_menu, parent, false);

            viewHolder = new DsmnSettingMenuListViewHolder();
            viewHolder.menuTextView = convertView.findViewById(R.id.row_setting_menu_text);
            viewHolder.menuTextView.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was inflated. Its tag is rewritten so
            // it matches the position now bound.
            viewHolder = (DsmnSettingMenuListViewHolder) convertView.getTag();
            viewHolder.menuTextView.setTag(position);
        }

        String menuName = this.menutList.get(position);
        viewHolder.menuTextView.setText(menuName);

        return convertView;
    }

    static class DsmnSettingMenuListViewHolder {
        public TextView menuTextView;
    }
}
