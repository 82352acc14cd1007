/*
 * Shows a RecyclerView of images, each with an editable name and a close button, and writes name
 * edits back into the shared DsmnPreviewImageInfo list. Landscape and portrait images use separate
 * layouts, selected through getItemViewType. Name changes and delete taps are reported to a
 * listener by position. The adapter removes nothing itself, so the caller must change the list and
 * notify the adapter.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnPreviewImageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DsmnPreviewImageListAdapter extends RecyclerView.Adapter<DsmnPreviewImageListAdapter.DsmnPreviewImageListHolder> {

    static class DsmnPreviewImageListHolder extends RecyclerView.ViewHolder {
        /**
         * position is refreshed on each bind and read by the text watcher when an edit happens.
         * nameWatcher remembers the watcher attached to nameText so it can be detached on rebind.
         */
        public int position;
        public int imageType;
        public ImageView imageView;
        public EditText nameText;
        public ImageView closeImage;
        public TextWatcher nameWatcher;

        public DsmnPreviewImageListHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.row_preview_image_image);
            nameText = (EditText) itemView.findViewById(R.id.row_preview_image_name_text);
            closeImage = (ImageView) itemView.findViewById(R.id.row_preview_image_close_image);
        }
    }

    private static final String CLASSNAME = "DsmnPreviewImageListAdapter";

    /**
     * View-type ids, also returned by getItemViewType; any image that is not landscape counts as
     * portrait.
     */
    private static final int IMAGE_LANDSCAPE = 1;
    private static final int IMAGE_PORTRAIT = 2;

    // Member variables
    private ArrayList<DsmnPreviewImageInfo> imageList = null;

    private Context context = null;

    private DsmnPreviewImageListAdapterListener listener = null;

    public DsmnPreviewImageListAdapter(Context context, ArrayList<DsmnPreviewImageInfo> imageList, DsmnPreviewImageListAdapterListener listener) {
        this.context = context;
        this.imageList = imageList;
        this.listener = listener;
    }

    @Override
    public DsmnPreviewImageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = null;
        // The context must be an Activity, because both the inflater and the keyboard helper cast
        // it.
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();

        if (viewType == IMAGE_LANDSCAPE) {
            rowView = inflater.inflate(R.layout.row_preview_image, parent, false);

            return new DsmnPreviewImageListHolder(rowView);
        }
        else {
            rowView = inflater.inflate(R.layout.row_preview_image_portrait, parent, false);

            return new DsmnPreviewImageListHolder(rowView);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        if (this.imageList.get(pos).isLandscape())
            return IMAGE_LANDSCAPE;
        else
            return IMAGE_PORTRAIT;
    }

    @Override
    public void onBindViewHolder(final DsmnPreviewImageListHolder holder, final int position) {
        DsmnPreviewImageInfo previewImageInfo = this.imageList.get(position);

        holder.position = position;

        if (previewImageInfo.isLandscape())
            holder.imageType = IMAGE_LANDSCAPE;
        else
            holder.imageType = IMAGE_PORTRAIT;

        // The old watcher must be detached before setText. Otherwise setting the bound name would
        // fire it and report a change the user never made, and each rebind would stack another
        // watcher.
        if (holder.nameWatcher != null)
            holder.nameText.removeTextChangedListener(holder.nameWatcher);

        holder.nameText.setText(previewImageInfo.getName());
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // holder.position is read when the edit happens, so the index follows the holder's
                // latest binding.
                imageList.get(holder.position).setName(s.toString());

                if (listener != null)
                    listener.onPreviewImageNameChanged(holder.position, imageList.get(holder.position).getName());
            }
        };
        holder.nameText.addTextChangedListener(holder.nameWatcher);

        Uri imageUri = previewImageInfo.getImageUri();

        if (holder.imageType == IMAGE_LANDSCAPE) {
            // Landscape images are resized to the landscape width with height 0, which Picasso
            // treats as keeping the aspect ratio.
            Picasso.get()
                    .load(imageUri)
                    .resize(context.getResources().getDimensionPixelSize(R.dimen.preview_image_imageview_landscape_width), 0)
                    .into(holder.imageView);
        }
        else {
            // Portrait images use the same dimension as their height, and the width is scaled to
            // match.
            Picasso.get()
                    .load(imageUri)
                    .resize(0, context.getResources().getDimensionPixelSize(R.dimen.preview_image_imageview_landscape_width))
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image only hides the soft keyboard.
                DsmnUtility.hideSoftKeyboard(context, (Activity) context);
            }
        });

        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            // Unlike the text watcher, this copies the position at bind time, so the delete
            // callback reports the index the row had when it was last bound.
            int position = holder.position;

            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onPreviewImageDeleted(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.imageList.size();
    }
}
