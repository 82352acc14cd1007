/*
 * Shows each sound's name in a CheckedTextView row from spinner_dropdown_item, reusing a recycled
 * view when one is given. The row view is itself the text view, so no holder is kept.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnSound;

import java.util.List;

public class DsmnSoundListAdapter extends BaseAdapter {
    private Context context = null;
    private List<DsmnSound> soundList = null;

    public DsmnSoundListAdapter(Context context, List<DsmnSound> soundList) {
        this.context = context;
        this.soundList = soundList;
    }

    @Override
    public int getCount() {
        return this.soundList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.soundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = null;
        DsmnSound sound = null;

        if (convertView == null) {
            // Takes the inflater from the system service, so any Context works here.
            LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (CheckedTextView)inflator.inflate(R.layout.spinner_dropdown_item, parent, false);
        } else {
            // A recycled view must be a CheckedTextView, because it is cast straight to that
            // class.
            view = (CheckedTextView) convertView;
        }

        sound = this.soundList.get(position);
        String soundName = sound.getSoundName();
        // The color is set on every bind, so new and recycled rows look the same.
        view.setTextColor(Color.BLACK);
        view.setText(soundName);

        return view;
    }
}
