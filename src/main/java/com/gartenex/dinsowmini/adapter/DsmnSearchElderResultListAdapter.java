/*
 * Binds a list of elders to search result rows, each showing the elder's name and a round profile
 * picture, and passes row taps to a listener. getView inflates row_search_elder_result only when
 * no recycled view is given. It keeps the image and name views in a holder stored as the row's
 * tag, and stamps both views with the current position. The click handler later reads that stamp
 * to find the tapped elder, so the stamp is rewritten on every bind.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DsmnSearchElderResultListAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    private Context context = null;
    private List<DsmnElder> elderList = null;
    /**
     * May be null; taps are then ignored.
     */
    private DsmnSearchElderResultListAdapterListener listener = null;

    public DsmnSearchElderResultListAdapter(Context context, List<DsmnElder> elderList, DsmnSearchElderResultListAdapterListener listener) {
        this.context = context;
        this.elderList = elderList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.elderList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.elderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsmnSearchResultElderListViewHolder viewHolder = null;

        // Position tags are rewritten in both branches. A recycled row that first showed position
        // 0 and is rebound for position 12 therefore reports 12 when tapped.
        if(convertView == null) {
            LayoutInflater inflator = ((Activity) this.context).getLayoutInflater();
            convertView = inflator.inflate(R.layout.row_search_elder_result, parent, false);

            viewHolder = new DsmnSearchResultElderListViewHolder();
            viewHolder.elderImage = convertView.findViewById(R.id.row_search_elder_result_elder_image);
            viewHolder.elderNameText = convertView.findViewById(R.id.row_search_elder_result_elder_name_text);
            viewHolder.elderImage.setTag(position);
            viewHolder.elderNameText.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DsmnSearchResultElderListViewHolder) convertView.getTag();
            viewHolder.elderImage.setTag(position);
            viewHolder.elderNameText.setTag(position);
        }

        // Read on every bind. For a 120 px dimension the picture is resized to 120 by 120, and
        // CircleTransformation receives 60 and 0.
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        DsmnElder elder = this.elderList.get(position);
        viewHolder.elderNameText.setText(elder.getUserDetail().getName());

        // The stored path must be non-null; an empty path goes straight to the placeholder
        // drawable.
        if(elder.getUserDetail().getProfileImagePath().length() > 0) {
            // The local file is the elder's directory plus the file name of the stored path
            // without its extension. If that file is absent, the placeholder is loaded instead.
            String imagePath = DsmnUtility.getLocalElderDirPath(this.context, elder.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath());
            File file = new File(imagePath);

            if(file.exists()) {
                // NO_CACHE makes Picasso skip its memory cache, so a replaced file on disk is read
                // again rather than shown from memory.
                Picasso.get().load(file)
                        .resize(imageWidth, imageWidth)
                        .transform(new CircleTransformation(imageWidth/2, 0))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(viewHolder.elderImage);
            } else {
                Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                        .resize(imageWidth, imageWidth)
                        .transform(new CircleTransformation(imageWidth/2, 0))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(viewHolder.elderImage);
            }
        } else {
            Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                    .resize(imageWidth, imageWidth)
                    .transform(new CircleTransformation(imageWidth/2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewHolder.elderImage);
        }

        // A new listener replaces the old one on each bind. It finds the tapped row through the
        // holder kept as the row tag, turns the Integer tag on its image view into text and parses
        // it back into an index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Get the selected index from view tag
                    DsmnSearchResultElderListViewHolder viewHolder = (DsmnSearchResultElderListViewHolder)v.getTag();
                    int elderIndex = Integer.parseInt(viewHolder.elderImage.getTag().toString());
                    listener.onSearchResultElderSelected(elderIndex, elderList.get(elderIndex));
                }
            }
        });

        return convertView;
    }

    static class DsmnSearchResultElderListViewHolder {
        public ImageView elderImage;
        public TextView elderNameText;
    }
}
