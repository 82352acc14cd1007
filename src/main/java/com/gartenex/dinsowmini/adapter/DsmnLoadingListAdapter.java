/*
 * RecyclerView adapter for a loading row whose image is a frame animation. Each view holder starts
 * its animation once, on its first bind, and a flag kept on the holder skips the start call when
 * the same holder is bound again.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnLoadingListAdapter extends RecyclerView.Adapter<DsmnLoadingListAdapter.DsmnLoadingListAdapterViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    public DsmnLoadingListAdapter(Context context) {
        this.context = context;
        // The inflater is looked up once here and reused for every row that onCreateViewHolder
        // creates.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public DsmnLoadingListAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.row_loading, viewGroup, false);
        DsmnLoadingListAdapterViewHolder vh = new DsmnLoadingListAdapterViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DsmnLoadingListAdapterViewHolder viewHolder, int i) {
        // The started flag belongs to the holder, so a recycled holder that is bound again does
        // not call start a second time.
        if (!viewHolder.started) {
            ((AnimationDrawable) viewHolder.loadingImage.getDrawable()).start();
            viewHolder.started = true;
        }
    }

    static class DsmnLoadingListAdapterViewHolder extends RecyclerView.ViewHolder {
        public ImageView loadingImage;
        /**
         * Set after the first bind starts the animation; it is never reset to false.
         */
        public boolean started = false;
        public DsmnLoadingListAdapterViewHolder(View v) {
            super(v);
            loadingImage = (ImageView) v.findViewById(R.id.row_loading_image);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
