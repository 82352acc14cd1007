/*
 * Feeds a grid of gallery thumbnails, each with a checkbox image, and allows at most five to be
 * checked through clicks. Rows are recycled through a holder kept in the row's tag, and each bind
 * stores the row position as a string tag that a click listener reads back. A click flips the
 * checkbox, updates the shared count, writes the state into the DsmnGalleryImage and reports it to
 * the context.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGalleryImage;
import com.gartenex.dinsowmini.core.data.DsmnGalleryImageListener;
import com.gartenex.dinsowmini.view.DsmnGalleryImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class DsmnGalleryGridViewAdapter extends BaseAdapter {

    public static final String CLASSNAME = "DsmnGalleryGridViewAdapter";

    private Context context = null;
    private LayoutInflater inflater = null;

    private int itemLayoutId = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Two forms of the faded look for an unchecked box: the float is a view alpha from 0 to 1, the
     * int an image alpha from 0 to 255.
     */
    private float imageCheckBoxNotSelectAlphaFloat = 0.0f;
    private int imageCheckBoxNotSelectAlphaInt = 0;

    private List<DsmnGalleryImage> imageList = null;

    /**
     * Count of boxes checked by clicks, shared by every row's listener; it starts at 0 and is not
     * derived from imageList.
     */
    private int totalSelected = 0;

    static class GalleryGridviewItemHolder {

        DsmnGalleryImageView imageView = null;
        ImageView imageCheckbox = null;

        int position;
    }

    public DsmnGalleryGridViewAdapter(Context context, int itemLayoutId, int imageWidth, int imageHeight,
                                      float imageCheckBoxNotSelectAlphaFloat, int imageCheckBoxNotSelectAlphaInt,
                                      List<DsmnGalleryImage> imageList) {

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageCheckBoxNotSelectAlphaFloat = imageCheckBoxNotSelectAlphaFloat;
        this.imageCheckBoxNotSelectAlphaInt = imageCheckBoxNotSelectAlphaInt;
        this.imageList = imageList;

        this.inflater =  (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.imageList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public DsmnGalleryImage getItem(int position) {
        return this.imageList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getView");

        try {
            GalleryGridviewItemHolder holder;

            // With no recycled row a new one is inflated and its holder built; otherwise the
            // holder comes from the tag and gets the new position.
            if (convertView == null) {

                Integer.toString(position);

                convertView = this.inflater.inflate(itemLayoutId, parent, false);

                holder = new GalleryGridviewItemHolder();
                holder.imageView = (DsmnGalleryImageView) convertView.findViewById(R.id.gallery_image);
                holder.imageCheckbox = (ImageView) convertView.findViewById(R.id.gallery_checkbox);
                holder.position = position;

                convertView.setTag(holder);
            }
            else {

                Integer.toString(position);

                holder = (GalleryGridviewItemHolder) convertView.getTag();
                holder.position = position;
            }

            // The position travels as a string tag so the listener, created afresh on each bind,
            // can find which image its row shows at click time.
            holder.imageView.setTag(Integer.toString(position));
            holder.imageCheckbox.setTag(Integer.toString(position));

            holder.imageCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // With no tag the index stays -1, so the change is not written to any image.
                    String strIndex = "-1";

                    if (view.getTag() != null) {
                        strIndex = view.getTag().toString();
                    }

                    boolean isActionExec = false;
                    boolean isChecked = false;

                    // Checking works only while fewer than five are checked: with totalSelected at
                    // 5, tapping an unchecked box changes nothing and sends no callback.
                    // Unchecking always works and lowers the count.
                    if (!view.isSelected()) {

                        isChecked = true;
                        // at most 5 images can be selected at once.
                        if (totalSelected < 5) {

                            totalSelected ++;
                            view.setSelected(true);

                            isActionExec = true;
                        }

                    } else {

                        isChecked = false;

                        totalSelected --;
                        view.setSelected(false);

                        isActionExec = true;
                    }

                    if (isActionExec) {

                        if (isChecked) {
                            view.setAlpha(1f);
                        } else {
                            view.setAlpha(imageCheckBoxNotSelectAlphaFloat);
                        }

                        int index = Integer.parseInt(strIndex);

                        if (index >= 0) {
                            // The context must implement DsmnGalleryImageListener for this cast to
                            // succeed.
                            imageList.get(index).setSelected(isChecked);
                            ((DsmnGalleryImageListener) context).onGalleryImageSelectionChanged(index, isChecked);
                        }
                    }
                }
            });

            DsmnGalleryImage galleryImage = imageList.get(position);

            // A click may have faded the view alpha, so it is reset here so a recycled row carries
            // no old fade.
            holder.imageCheckbox.setAlpha(1.0f);

            if (galleryImage.isSelected()) {

                holder.imageCheckbox.setSelected(true);

                // From Jelly Bean on only the drawable's alpha changes; older versions change the
                // view alpha, using a fixed 0.8 when unchecked.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageCheckbox.setImageAlpha(255);
                } else {
                    holder.imageCheckbox.setAlpha(1.0f);
                }

            } else {

                holder.imageCheckbox.setSelected(false);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageCheckbox.setImageAlpha(imageCheckBoxNotSelectAlphaInt);
                } else {
                    holder.imageCheckbox.setAlpha(0.8f);
                }
            }

            android.net.Uri uri = galleryImage.getImageUri();
            // Scaled to fit within imageWidth by imageHeight keeping its aspect ratio, then
            // delivered to the image view, which is passed as a Picasso Target.
            Picasso.get().load(uri)
                    .resize(imageWidth, imageHeight)
                    .centerInside()
                    .into((Target) holder.imageView);

        }
        catch (Exception ex) {

            // A binding failure is only logged; the row is returned as far as it got, which is
            // null if inflation threw.
            Logger.e(funcName + "exception occurs.", ex);
        }

        return convertView;
    }

}
