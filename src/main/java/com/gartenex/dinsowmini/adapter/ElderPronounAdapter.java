/*
 * Lists pronoun entities by name, one text row per entity, using row_elder_pronoun. A holder is
 * kept in each row's tag so recycled rows skip the view lookup. The inflater is taken once from
 * the context when the adapter is built.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderPronoun;

import java.util.List;

public class ElderPronounAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<DbEntityDsmnElderPronoun> dataList;
    private Context context;

    public ElderPronounAdapter(Context context, List<DbEntityDsmnElderPronoun> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order rather than any field of the
        // entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View cv = null;
        if (convertView == null) {
            holder = new ViewHolder();
            cv = layoutInflater.inflate(R.layout.row_elder_pronoun, parent, false);
            holder.textView = cv.findViewById(R.id.row_elder_pronoun_name_textview);
            cv.setTag(holder);
        } else {
            cv = convertView;
            // The tag holds the holder that was attached when this row was first inflated by this
            // adapter.
            holder = (ViewHolder)cv.getTag();
        }
        // The text is set on every bind, overwriting what a recycled row showed before.
        holder.textView.setText(this.dataList.get(position).getName());

        return cv;
    }

    public class ViewHolder {
        TextView textView;
    }
}
