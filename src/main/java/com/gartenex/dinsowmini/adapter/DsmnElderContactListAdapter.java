/*
 * Binds an elder's contacts to RecyclerView rows and lets them be narrowed by a name search. The
 * adapter keeps two lists and a mode flag: in mode 0, rows, the item count and getContactIdByPos
 * use contactList, and in mode 1 they use filteredContactList. The inner filter sets both the mode
 * and the filtered list when it publishes, while clearMode only returns the flag to 0. Profile
 * pictures are loaded from the elder's local contact folder once their download is marked
 * complete, with a bundled placeholder otherwise.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderContactListViewHolder;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DsmnElderContactListAdapter extends RecyclerView.Adapter<DsmnElderContactListViewHolder> implements Filterable {
    private Context context = null;
    private List<DsmnContact> contactList = null;
    private List<DsmnContact> filteredContactList = null;
    private DsmnContactListFilter filter = null;
    private String elderUserId = "";
    // 0 shows the full contact list, 1 shows the filtered list
    private int mode = 0;

    public DsmnElderContactListAdapter(Context context, String elderUserId, List<DsmnContact> contactList) {
        this.context = context;
        this.elderUserId = elderUserId;
        this.contactList = contactList;
        // The filtered list starts empty and is replaced by the filter. It holds the same
        // contact objects as contactList, not copies.
        this.filteredContactList = new ArrayList<>();
    }

    @Override
    public DsmnElderContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_contact, parent, false);
        return new DsmnElderContactListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderContactListViewHolder holder, final int pos) {
        // Both sizes read the same dimension, giving a square image, and half of that width is
        // passed to CircleTransformation.
        int imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        int imageHeight = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        DsmnContact contact = null;
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onBindViewHolder");

        // A position beyond the active list leaves contact null, and then nothing in the row is
        // rebound, so a recycled holder keeps whatever it showed before.
        try {
            if (mode == 0) {
                if (pos < contactList.size()) {
                    contact = contactList.get(pos);
                }
            } else {
                if (pos < filteredContactList.size()) {
                    contact = filteredContactList.get(pos);
                }
            }

            if (contact != null) {
                holder.contactNameText.setText(contact.getContactName());
                holder.contactPhoneText.setText(contact.getTelephone());

                Logger.d(CLASSNAME, functionName, "contact-id: " + contact.getContactId());
                Logger.d(CLASSNAME, functionName, "contact-profile-image-path: " + contact.getProfileImagePath());
                // The stored path must be non-empty; its file name without extension names the
                // local file inside the elder's contact folder.
                if (contact.getProfileImagePath().length() > 0) {
                    String localProfileImagePath = DsmnUtility.getLocalElderContactDirPath(this.context, this.elderUserId) + File.separator + DsmnUtility.getFileNameNoExt(contact.getProfileImagePath());
                    File profileImageFile = new File(localProfileImagePath);
                    // When the contact's picture has changed, Picasso's cached copy of this file
                    // is dropped and the flag is cleared, so only the first bind after a change
                    // rereads the file and later binds may use the cache again.
                    if (contact.isProfileImageChanged()) {
                        Logger.d(CLASSNAME, functionName, "invalidate image file.");
                        Picasso.get().invalidate(profileImageFile);
                        contact.setProfileImageChanged(false);
                    }

                    // The file is shown only once the download status equals
                    // FILE_DOWNLOAD_COMPLETED; an existing file with any other status still gets
                    // the placeholder.
                    if (profileImageFile.exists() && contact.getProfileImageDownloadStatus() == FILE_DOWNLOAD_COMPLETED) {
                        Picasso.get()
                                .load(profileImageFile)
                                .resize(imageWidth, imageHeight)
                                .transform(new CircleTransformation(imageWidth/2, 0))
                                .centerCrop()
                                .into(holder.contactImage);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(imageWidth, imageHeight)
                                .transform(new CircleTransformation(imageWidth/2, 0))
                                .into(holder.contactImage);
                    }
                } else {
                    Picasso.get()
                            .load(R.drawable.ic_no_profile_gray_768x768)
                            .resize(imageWidth, imageHeight)
                            .transform(new CircleTransformation(imageWidth/2, 0))
                            .into(holder.contactImage);
                }
            }
        } catch (Exception e) {
            // A failure while binding is logged with the position and contact details only when a
            // contact was found, and the row keeps whatever was set before the failure.
            if (contact != null) {
                Logger.e(functionName + "position=" + pos + ", contact-id=" + contact.getContactId() + ", contact-name=" + contact.getContactName());
                Logger.e(functionName + "bind viewholder fail.", e);
            }
        }
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Only the flag is reset: filteredContactList keeps its contents and no redraw is requested,
     * so the caller must call notifyDataSetChanged for the full list to appear.
     */
    public void clearMode() {
        this.mode = 0;
    }

    @Override
    public int getItemCount() {
        if (this.mode == 0) {
            return this.contactList.size();
        } else {
            return this.filteredContactList.size();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new DsmnContactListFilter();
        }

        return filter;
    }

    /**
     * pos must be valid for the list that the current mode selects; otherwise get throws
     * IndexOutOfBoundsException.
     */
    public String getContactIdByPos(int pos) {
        return (mode == 0 ? contactList.get(pos).getContactId() : filteredContactList.get(pos).getContactId());
    }

    private class DsmnContactListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This runs on the Filter's worker thread and builds a new list there; publishResults
            // applies mode and filteredContactList on the UI thread. Matching is a case-insensitive
            // substring test on names in the default locale.
            FilterResults filterResults = new FilterResults();

            List<DsmnContact> newFilteredList = new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {
                String functionName = DsmnUtility.createFunctionName(CLASSNAME, "DsmnContactListFilter:performFiltering");
                Logger.d(functionName + "list size=" + contactList.size() + ", constraint=" + constraint.toString());


                for (int i = 0; i < contactList.size(); i++) {
                    Logger.d(functionName + "contact-name=" + contactList.get(i).getContactName());
                    if ((contactList.get(i).getContactName()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                        // Matches are added as the same objects, so changes made while binding,
                        // such as clearing the profileImageChanged flag, apply in both lists.
                        newFilteredList.add(contactList.get(i));
                    }
                }

                filterResults.count = newFilteredList.size();
                filterResults.values = newFilteredList;
            } else {
                // With an empty constraint the full list is returned, but publishResults ignores
                // it and switches back to mode 0 with an empty filtered list.
                filterResults.count = contactList.size();
                filterResults.values = contactList;
            }

            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            String functionName = DsmnUtility.createFunctionName(CLASSNAME, "DsmnContactListFilter:publishResults");
            Logger.d(functionName + "total result=" + results.count);
            // mode and the filtered list are applied here on the UI thread, then the view is redrawn.
            if (constraint != null && constraint.length() > 0) {
                // A non-empty constraint switches to mode 1 even when nothing matched, which shows
                // an empty list rather than all contacts.
                mode = 1;
                filteredContactList = (List<DsmnContact>) results.values;
            } else {
                mode = 0;
                filteredContactList = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    private static final String CLASSNAME = "DsmnElderContactListAdapter";
    /**
     * Download status that onBindViewHolder requires before it loads a contact's picture file.
     */
    private static final int FILE_DOWNLOAD_COMPLETED = 2;

}
