/*
 * Backs a ListView of an elder's contacts, drawing each row with a name, a phone number and a
 * round profile picture, and lets the rows be narrowed by a name search. getView always reads
 * contactList, which starts as the same list object as allContactList. The inner filter searches
 * allContactList and swaps its result into contactList before notifyDataSetChanged redraws. On
 * every bind, each row's views are tagged with the row position, and the click and long-click
 * handlers read that tag back to tell the registered listener which row was hit.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DsmnContactListAdapter extends BaseAdapter implements Filterable {

    private Context context = null;
    /**
     * Rows are drawn from this list, and it is replaced by each applied filter result, so
     * positions handed to the listener index this list, not allContactList.
     */
    private List<DsmnContact> contactList = null;
    /**
     * Unfiltered source that every search runs over; it is the constructor's list object itself,
     * so changes the caller makes to that list show up in later searches.
     */
    private List<DsmnContact> allContactList = null;
    private DsmnContactListFilter filter = null;
    /**
     * Picks the per-elder folder in which profile picture files are looked up.
     */
    private String elderUserId = "";
    /**
     * Holds at most one listener, since addListener replaces any earlier one; with none set, taps
     * do nothing and long presses are not consumed.
     */
    private DsmnContactListAdapterListener listener = null;

    public DsmnContactListAdapter(Context context, String elderUserId, List<DsmnContact> contactList) {
        this.context = context;
        this.elderUserId = elderUserId;
        this.contactList = contactList;
        this.allContactList = contactList;
    }

    @Override
    public int getCount() {
        return this.contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by the position tags set in getView instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DinsowMiniContactListViewHolder contactListViewHolder;

        // A row is inflated only when the ListView has no recycled view to hand back; the holder
        // stored as the view's tag spares the findViewById lookups on later binds.
        if (convertView == null) {
            // The context must be an Activity because it is cast to one to get its inflater; any
            // other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_elder_contact, parent, false);

            contactListViewHolder = new DinsowMiniContactListViewHolder();
            contactListViewHolder.contactImage = (ImageView)convertView.findViewById(R.id.contact_list_image);
            contactListViewHolder.contactNameText = (TextView)convertView.findViewById(R.id.contact_list_name);
            contactListViewHolder.contactPhoneText = (TextView)convertView.findViewById(R.id.contact_list_phone);
            contactListViewHolder.contactDetailPanel = (LinearLayout)convertView.findViewById(R.id.contact_list_detail_panel);
            // Tagging the child views with the position lets the click handlers below recover
            // which row a view currently shows.
            contactListViewHolder.contactImage.setTag(position);
            contactListViewHolder.contactNameText.setTag(position);
            contactListViewHolder.contactPhoneText.setTag(position);
            contactListViewHolder.contactDetailPanel.setTag(position);

            convertView.setTag(contactListViewHolder);
        } else {
            contactListViewHolder = (DinsowMiniContactListViewHolder) convertView.getTag();
            // The position is written again on every bind because a recycled row may have shown a
            // different position before, and the handlers rely on this tag.
            contactListViewHolder.contactImage.setTag(position);
            contactListViewHolder.contactNameText.setTag(position);
            contactListViewHolder.contactPhoneText.setTag(position);
            contactListViewHolder.contactDetailPanel.setTag(position);
        }

        // Width and height read the same dimension, so the picture is a square, and half of that
        // size is passed to CircleTransformation.
        int imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_rectangle_height);
        int imageHeight = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_rectangle_height);
        DsmnContact contact = this.contactList.get(position);

        contactListViewHolder.contactNameText.setText(contact.getContactName());
        contactListViewHolder.contactPhoneText.setText(contact.getTelephone());

        String localProfileImagePath = "";
        Logger.d(CLASSNAME, "getView", "contact image path: " + contact.getProfileImagePath());
        // Only a non-empty stored path is turned into a local file, named by the path's file name
        // without extension inside the elder's contact folder, and that file is loaded only if it
        // exists.
        if (!contact.getProfileImagePath().isEmpty() && contact.getProfileImagePath().length() > 0) {
            localProfileImagePath = DsmnUtility.getLocalElderContactDirPath(this.context, this.elderUserId) + File.separator + DsmnUtility.getFileNameNoExt(contact.getProfileImagePath());
            File profileImageFile = new File(localProfileImagePath);
            if (profileImageFile.exists()) {
                Logger.d(CLASSNAME, "getView", "load contact profile image.");
                Picasso picasso = Picasso.get();
                // NO_CACHE makes Picasso skip its memory cache for both lookup and storage, so
                // each bind decodes the file again and a file replaced on disk shows on the next
                // redraw; centerCrop fills the square, while the placeholder uses centerInside.
                picasso.load(profileImageFile)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth/2, 0))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .centerCrop()
                        .into(contactListViewHolder.contactImage);
            } else {
                Logger.d(CLASSNAME, "getView", "load contact default profile image.");
                Picasso picasso = Picasso.get();
                picasso.load(R.drawable.ic_no_profile_gray_1280x720)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth/2, 0))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .centerInside()
                        .into(contactListViewHolder.contactImage);
            }
        } else {
            Logger.d(CLASSNAME, "getView", "load contact default profile image.");
            Picasso picasso = Picasso.get();
            picasso.load(R.drawable.ic_no_profile_gray_1280x720)
                    .resize(imageWidth, imageHeight)
                    .transform(new CircleTransformation(imageWidth/2, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .centerInside()
                    .into(contactListViewHolder.contactImage);
        }

        // The handler does not capture position; it reads the tag from the image view inside the
        // clicked row, so a recycled row reports the position it was last bound to.
        convertView.setOnClickListener(view -> {
            if (listener != null) {
                ImageView contactImage = (ImageView)view.findViewById(R.id.contact_list_image);
                int pos = Integer.parseInt(contactImage.getTag().toString());
                listener.onContactSelected(pos);
            }
        });

        // Returning true consumes the long press only when a listener is set; otherwise false
        // leaves the press to default handling.
        convertView.setOnLongClickListener(view -> {
            if (listener != null) {
                TextView contactName = (TextView)view.findViewById(R.id.contact_list_name);
                int pos = Integer.parseInt(contactName.getTag().toString());
                listener.onContactLongClicked(pos);
                return true;
            }
            return false;
        });

        return convertView;
    }

    public void addListener(DsmnContactListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused for every later search.
        if (filter == null) {
            filter = new DsmnContactListFilter();
        }

        return filter;
    }

    /**
     * Caches a row's child views so that a recycled row can be rebound without looking them up
     * again.
     */
    static class DinsowMiniContactListViewHolder {
        ImageView contactImage;
        TextView contactNameText;
        TextView contactPhoneText;
        LinearLayout contactDetailPanel;
    }

    private class DsmnContactListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; a null or empty constraint returns
            // allContactList itself rather than a copy.
            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                List<DsmnContact> filtered = new ArrayList<>();

                for (int i = 0; i < allContactList.size(); i++) {
                    // Both sides are upper-cased in the default locale before the substring test,
                    // so "an" matches both "Anna" and "JOAN".
                    if ((allContactList.get(i).getContactName()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                        // Each match is a new DsmnContact carrying only id, name, picture path,
                        // telephone and seq, so filtered rows are separate objects from those in
                        // allContactList.
                        DsmnContact contact = new DsmnContact();
                        contact.setContactId(allContactList.get(i).getContactId());
                        contact.setContactName(allContactList.get(i).getContactName());
                        contact.setProfileImagePath(allContactList.get(i).getProfileImagePath());
                        contact.setTelephone(allContactList.get(i).getTelephone());
                        contact.setSeq(allContactList.get(i).getSeq());
                        filtered.add(contact);
                    }
                }

                filterResults.count = filtered.size();
                filterResults.values = filtered;
            } else {
                filterResults.count = allContactList.size();
                filterResults.values = allContactList;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; only an ArrayList result is applied, with contactList then
            // pointing at it directly, and any other value leaves the current rows as they are.
            if (results.values != null) {
                if (results.values instanceof ArrayList) {
                    contactList = (ArrayList<DsmnContact>) results.values;
                    notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Tag passed to Logger.d from getView.
     */
    private static final String CLASSNAME = "DsmnContactListAdapter";
}
