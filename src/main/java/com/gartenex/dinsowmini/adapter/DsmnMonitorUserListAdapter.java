/*
 * Feeds a ListView with a mixed list of monitor rows: users with name, email and picture, section
 * headers, and a no-data placeholder. getItemViewType takes each row's own type value, and getView
 * picks the layout and view holder by that type. Each user row stores its position in its child
 * views' tags, so the long-click handler can report the current position to the listener. The
 * context must be an Activity, because its layout inflater is used.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorRow;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorUserSection;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DsmnMonitorUserListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows of type 0 must be DsmnElderMonitorUser and rows of type 1 must be
     * DsmnElderMonitorUserSection, since getView casts them according to their type.
     */
    private List<DsmnElderMonitorRow> monitorRows;
    private String elderUserId;
    private DsmnMonitorUserListAdapterListener listAdapterListener;

    public DsmnMonitorUserListAdapter(Context context, String elderUserId, List<DsmnElderMonitorRow> monitorRows,
                                      DsmnMonitorUserListAdapterListener adapterListener) {
        this.context = context;
        this.monitorRows = monitorRows;
        this.elderUserId = elderUserId;
        this.listAdapterListener = adapterListener;
    }

    public int getCount() {
        return monitorRows.size();
    }

    public Object getItem(int position) {
        return monitorRows.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType returns, 0 to 2 here.
        // Otherwise ListView may hand over a recycled view of the wrong layout, and the view
        // holder cast in getView would fail.
        return 3;
    }

    public int getItemViewType(int position) {
        // The row's own type is returned unchanged, so getRowType must stay within 0 to 2.
        return monitorRows.get(position).getRowType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        String functionName = DsmnUtility.createFunctionName("DsmnMonitorUserListAdapter", "getView");
        int targetSize = context.getResources()
                                .getDimensionPixelSize(R.dimen.profile_image_normal_width);
        int rowType = getItemViewType(position);

        Logger.d(functionName+"position="+position+", row-type="+rowType);
        // row type 0: monitor user data row
        if(rowType == 0) {

            DsmnMonitorUserDataViewHolder viewHolder;
            // A fresh view gets its holder stored in its tag. A recycled view already carries a
            // holder of this type, because ListView recycles views per view type.
            if (convertView == null) {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.row_elder_monitor_user, parent, false);
                viewHolder = new DsmnMonitorUserDataViewHolder();
                viewHolder.profileImage = convertView.findViewById(R.id.row_elder_monitor_user_image);
                viewHolder.nameText = convertView.findViewById(R.id.row_elder_monitor_user_name);
                viewHolder.emailText = convertView.findViewById(R.id.row_elder_monitor_user_email);
                // The position goes into each child's tag and is refreshed on reuse. This lets the
                // long-click handler read the row's current position rather than the position at
                // inflation time.
                viewHolder.profileImage.setTag(position);
                viewHolder.nameText.setTag(position);
                viewHolder.emailText.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DsmnMonitorUserDataViewHolder) convertView.getTag();
                viewHolder.profileImage.setTag(position);
                viewHolder.nameText.setTag(position);
                viewHolder.emailText.setTag(position);
            }

            DsmnElderMonitorUser elderMonitorUser = (DsmnElderMonitorUser) monitorRows.get(position);
            viewHolder.nameText.setText(elderMonitorUser.getName());
            viewHolder.emailText.setText(elderMonitorUser.getEmail());

            Logger.d(functionName+"google-user-profile-url="+elderMonitorUser.getGoogleUserProfileImageUrl());
            Logger.d(functionName+"facebook-user-profile-url="+elderMonitorUser.getFacebookUserProfileImageUrl());
            // Image sources are tried in order: the Google profile URL if it is non-empty, then
            // the Facebook URL, then the placeholder drawable. Both URLs must be non-null strings.
            if(elderMonitorUser.getGoogleUserProfileImageUrl().length() > 0) {
                // Remote images are resized to the target square, center-cropped and passed
                // through CircleTransformation. NO_CACHE skips Picasso's memory cache lookup.
                Picasso.get()
                       .load(elderMonitorUser.getGoogleUserProfileImageUrl())
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .centerCrop()
                       .into(viewHolder.profileImage);

            } else if(elderMonitorUser.getFacebookUserProfileImageUrl().length() > 0) {
                Picasso.get()
                        .load(elderMonitorUser.getFacebookUserProfileImageUrl())
                        .resize(targetSize, targetSize)
                        .transform(new CircleTransformation((targetSize/2), 0))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .centerCrop()
                        .into(viewHolder.profileImage);
            } else {
                // The placeholder uses centerInside instead of centerCrop, fitting the whole
                // drawable within the square.
                Picasso.get()
                       .load(R.drawable.ic_no_profile_gray_768x768)
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .centerInside()
                       .into(viewHolder.profileImage);
            }


            // A new listener is set on every bind. It reads the holder from the pressed row's tag
            // and the position from its profileImage tag, so the reported position stays right
            // after recycling.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if(listAdapterListener != null) {
                        DsmnMonitorUserDataViewHolder tag = (DsmnMonitorUserDataViewHolder) v.getTag();
                        DsmnMonitorUserListAdapter.this.listAdapterListener.onMonitorUserLongClicked(
                                Integer.parseInt(tag.profileImage.getTag().toString()));
                    }

                    // Returning false leaves the long click unconsumed, so other handlers on the
                    // view may still react to it.
                    return false;
                }
            });

            return convertView;
        } else if(rowType == 1) {
            // row type 1: section header row
            DsmnMonitorUserSectionViewHolder viewHolderSection;
            // Section rows follow the same inflate-or-reuse steps, with a single title view.
            if(convertView == null) {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.row_monitor_user_section, parent, false);
                viewHolderSection = new DsmnMonitorUserSectionViewHolder();
                viewHolderSection.sectionText = convertView.findViewById(R.id.row_monitor_user_section_title);
                viewHolderSection.sectionText.setTag(position);
                convertView.setTag(viewHolderSection);
            } else {
                viewHolderSection = (DsmnMonitorUserSectionViewHolder)convertView.getTag();
                viewHolderSection.sectionText.setTag(position);
            }

            // Only the section title is bound, so an empty title gives a blank header.
            DsmnElderMonitorUserSection sectionRow = (DsmnElderMonitorUserSection)monitorRows.get(position);
            viewHolderSection.sectionText.setText(sectionRow.getSectionTitle());

            return convertView;
        } else {
            // The no-data row shows the layout as inflated, and nothing from its row object is
            // bound.
            DsmnMonitorUserNoDataViewHolder viewHolderNoData;
            if(convertView == null) {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.row_no_data, parent, false);
                viewHolderNoData = new DsmnMonitorUserNoDataViewHolder();
                viewHolderNoData.noDataText = convertView.findViewById(R.id.row_no_data_title);
                viewHolderNoData.noDataText.setTag(position);
                convertView.setTag(viewHolderNoData);
            } else {
                viewHolderNoData = (DsmnMonitorUserNoDataViewHolder)convertView.getTag();
            }

            return convertView;
        }
    }

    /**
     * Holds the three views of a user row, so getView finds them once at inflation instead of on
     * every bind.
     */
    static class DsmnMonitorUserDataViewHolder {
        public ImageView profileImage;
        public TextView nameText;
        public TextView emailText;
    }

    static class DsmnMonitorUserSectionViewHolder {
        public TextView sectionText;
    }

    static class DsmnMonitorUserNoDataViewHolder {
        public TextView noDataText;
    }
}
