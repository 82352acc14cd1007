/*
 * Backs a ListView that shows owned robots followed by pending monitor-elder requests as one
 * sequence, and maps each list position onto one of the two lists. The getRowType value of each
 * element picks the layout: an item row with serial number, elder name and round profile image, a
 * section header, or a no-data line. Views are recycled through holders kept in the row tag. Taps
 * on item rows go to a listener with the index inside the matching list. Picasso loads profile
 * images from the app's local elder directory, and a placeholder is shown when no file is found.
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
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnOwnedRobot;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElder;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DsmnOwnedRobotListAdapter extends BaseAdapter {
    private static final String CLASSNAME = "DsmnOwnedRobotListAdapter";

    private Context context = null;

    /**
     * Owned robots fill positions 0 to size-1 and pending requests follow them. Both lists are
     * held by reference and must be non-null, since their sizes are read directly.
     */
    private List<DsmnOwnedRobot> ownedRobotList = null;
    private List<DsmnPendingRequestMonitorElder> pendingRequestMonitorElderList = null;

    private DsmnOwnedRobotListAdapterListener listener = null;

    public DsmnOwnedRobotListAdapter(Context context,
                                     List<DsmnOwnedRobot> ownedRobotList,
                                     List<DsmnPendingRequestMonitorElder> pendingRequestMonitorElderList,
                                     DsmnOwnedRobotListAdapterListener listener) {
        this.context = context;
        this.ownedRobotList = ownedRobotList;
        this.pendingRequestMonitorElderList = pendingRequestMonitorElderList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With 2 owned robots and 3 pending requests, the list has 5 rows; positions 2 to 4 map to
        // pending indexes 0 to 2.
        return (this.ownedRobotList.size() + this.pendingRequestMonitorElderList.size());
    }

    @Override
    public Object getItem(int pos) {
        if (pos < this.ownedRobotList.size())
            return this.ownedRobotList.get(pos);
        else {
            // Both branches give the same index, because subtracting an owned size of zero leaves
            // pos unchanged.
            if (this.ownedRobotList.size() > 0)
                return this.pendingRequestMonitorElderList.get(pos - this.ownedRobotList.size());
            else
                return this.pendingRequestMonitorElderList.get(pos);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Every getRowType value must lie in 0..2, the range BaseAdapter requires for recycling.
        // getView draws 0 as an item row, 1 as a section header and any other value as no-data.
        return 3;
    }

    @Override
    public int getItemViewType(int pos) {
        // ListView only hands back a recycled view for a row of the same type, so getView can cast
        // the tag to the holder class for that type.
        if (pos < this.ownedRobotList.size())
            return this.ownedRobotList.get(pos).getRowType();
        else {
            if (this.ownedRobotList.size() > 0)
                return this.pendingRequestMonitorElderList.get(pos - this.ownedRobotList.size()).getRowType();
            else
                return this.pendingRequestMonitorElderList.get(pos).getRowType();
        }
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        String sfunc = DsmnUtility.createFunctionName(CLASSNAME, "getView");
        int rowType = getItemViewType(pos);
        // Pixel size for the square profile image, used for both width and height.
        int imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        Logger.d(sfunc + "position=" + pos + ", row-type=" + rowType);
        int ownedRobotCount = this.ownedRobotList.size();
        DsmnOwnedRobot ownedRobot = null;
        DsmnPendingRequestMonitorElder pendingRequestMonitorElder = null;
        // realPos is the index inside whichever list supplies this row.
        int realPos = 0;
        boolean isOwnedRobot = false;

        // Owned-robot
        if (pos < ownedRobotCount) {
            ownedRobot = this.ownedRobotList.get(pos);
            realPos = pos;
            isOwnedRobot = true;
            Logger.d(sfunc + "use data from owned robot list, real position=" + realPos);
        }
        else {
            // Pending monitor elder request
            realPos = pos - this.ownedRobotList.size();
            // With 2 owned robots, pos 3 gives realPos 1, the second pending request.
            pendingRequestMonitorElder = this.pendingRequestMonitorElderList.get(realPos);
            isOwnedRobot = false;
            Logger.d(sfunc + "use data from pending list, real position=" + realPos);
        }
        // Owned robot
        if (rowType == 0) {
            // Item row: build a holder that caches the three child views, or reuse the one stored
            // in a recycled view.
            DsmnOwnedRobotListHolder holder = null;

            if (view == null) {
                // The context must be an Activity because the inflater is taken from it; any other
                // Context throws ClassCastException here.
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                view = inflater.inflate(R.layout.row_owned_robot, parent, false);

                holder = new DsmnOwnedRobotListHolder();

                holder.elderImage = (ImageView) view.findViewById(R.id.row_own_robot_elder_image);
                holder.robotSerialNoText = (TextView) view.findViewById(R.id.row_own_robot_serial_no_text);
                holder.elderNameText = (TextView) view.findViewById(R.id.row_own_robot_elder_name_text);

                // Set position to row view
                holder.elderImage.setTag(realPos);
                holder.robotSerialNoText.setTag(realPos);
                holder.elderNameText.setTag(realPos);

                // Storing the holder in the row's tag lets a recycled view skip findViewById.
                view.setTag(holder);
            }
            else {
                holder = (DsmnOwnedRobotListHolder) view.getTag();
                // Reset position to row view
                holder.elderImage.setTag(realPos);
                // Tags are rewritten on every bind because a recycled row may have shown another
                // index. The click handler reads the index back from the name text's tag.
                holder.robotSerialNoText.setTag(realPos);
                holder.elderNameText.setTag(realPos);
            }

            // Owned robot
            if (isOwnedRobot) {
                // Set text label to row view
                holder.robotSerialNoText.setText(ownedRobot.getRobotSerialNo());
                holder.elderNameText.setText(ownedRobot.getElderUserName());

                // An empty elder id leads straight to the placeholder, without looking for a local
                // file.
                if (ownedRobot.getElderUserId().length() > 0) {
                    // Load the profile image of elder user
                    if (ownedRobot.getElderProfileImagePath().length() > 0) {
                        // The local path is the elder's directory plus the file name that
                        // getFileNameNoExt derives from the stored image path.
                        String elderProfileImagePath = DsmnUtility.getLocalElderDirPath(this.context, ownedRobot.getElderUserId()) +
                                File.separator + DsmnUtility.getFileNameNoExt(ownedRobot.getElderProfileImagePath());

                        Logger.d(sfunc + "elder-user-id=" + ownedRobot.getElderUserId() + ", profile-image-path=" + elderProfileImagePath);

                        File fileElderProfile = new File(elderProfileImagePath);

                        // A missing file falls back to the gray placeholder, as do an empty path
                        // and an empty elder id, so every item row gets an image.
                        if (fileElderProfile.exists()) {
                            // NO_CACHE makes Picasso neither read nor write its memory cache, so a
                            // file rewritten at the same path is decoded again on each bind. The
                            // image is resized to imageWidth square, and CircleTransformation
                            // receives half that width as its first argument.
                            Picasso.get()
                                    .load(fileElderProfile)
                                    .resize(imageWidth, imageWidth)
                                    .transform(new CircleTransformation(imageWidth/2, 0))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(holder.elderImage);
                        }
                        else {
                            Picasso.get()
                                    .load(R.drawable.ic_no_profile_gray_768x768)
                                    .resize(imageWidth, imageWidth)
                                    .transform(new CircleTransformation(imageWidth/2, 0))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(holder.elderImage);
                        }
                    }
                    else {
                        Picasso.get()
                                .load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth/2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(holder.elderImage);
                    }
                }
                else {
                    Picasso.get()
                            .load(R.drawable.ic_no_profile_gray_768x768)
                            .resize(imageWidth, imageWidth)
                            .transform(new CircleTransformation(imageWidth/2, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(holder.elderImage);
                }

                // Assign event handler to list-view item
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new listener is set on each bind. In this branch realPos equals pos,
                        // so the tag index can be used directly on ownedRobotList.
                        DsmnOwnedRobotListHolder viewHolder = (DsmnOwnedRobotListHolder) view.getTag();

                        // Get row's position
                        int position = Integer.parseInt(viewHolder.elderNameText.getTag().toString());

                        // With a null listener a tap does nothing.
                        if (listener != null)
                            listener.onRobotSelected(position, ownedRobotList.get(position));
                    }
                });
            }
            // Pending monitor elder request
            else {
                // Set text label to row view
                holder.robotSerialNoText.setText(pendingRequestMonitorElder.getRobotSerialNo());
                holder.elderNameText.setText(pendingRequestMonitorElder.getElderUserName());

                // Load the profile image of elder user
                if (pendingRequestMonitorElder.getElderProfileImagePath().length() > 0) {
                    // Pending rows skip the elder-id check that owned robots go through and go
                    // straight to the stored image path.
                    String elderProfileImagePath = DsmnUtility.getLocalElderDirPath(this.context, pendingRequestMonitorElder.getElderUserId()) +
                            File.separator + DsmnUtility.getFileNameNoExt(pendingRequestMonitorElder.getElderProfileImagePath());

                    Logger.d(sfunc + "elder-user-id=" + pendingRequestMonitorElder.getElderUserId() + ", profile-image-path=" + elderProfileImagePath);

                    File fileElderProfile = new File(elderProfileImagePath);

                    if (fileElderProfile.exists()) {
                        Picasso.get()
                                .load(fileElderProfile)
                                .resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth/2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(holder.elderImage);
                    }
                    else {
                        Picasso.get()
                                .load(R.drawable.ic_no_profile_gray_768x768)
                                .resize(imageWidth, imageWidth)
                                .transform(new CircleTransformation(imageWidth/2, 0))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(holder.elderImage);
                    }
                }
                else {
                    Picasso.get()
                            .load(R.drawable.ic_no_profile_gray_768x768)
                            .resize(imageWidth, imageWidth)
                            .transform(new CircleTransformation(imageWidth/2, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(holder.elderImage);
                }

                // Assign event handler to list-view item
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DsmnOwnedRobotListHolder viewHolder = (DsmnOwnedRobotListHolder) view.getTag();

                        // Get row's position
                        int position = Integer.parseInt(viewHolder.elderNameText.getTag().toString());

                        Logger.d(sfunc + "position=" + position);

                        // The tag holds realPos, the index within the pending list, which both
                        // indexes pendingRequestMonitorElderList and is passed to the callback.
                        if (listener != null)
                            listener.onPendingRequestMonitorElderSelected(position, pendingRequestMonitorElderList.get(position));
                    }
                });
            }
        }
        // Owned robot section
        else if (rowType == 1) {
            // Section header: the title is the elder user name of the item at this position,
            // whichever list the item comes from.
            DsmnOwnedRobotSectionHolder holder = null;

            if (view == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                view = inflater.inflate(R.layout.row_monitor_user_section, parent, false);

                holder = new DsmnOwnedRobotSectionHolder();
                holder.sectionText = (TextView) view.findViewById(R.id.row_monitor_user_section_title);

                holder.sectionText.setTag(pos);

                view.setTag(holder);
            }
            else
                holder = (DsmnOwnedRobotSectionHolder) view.getTag();

            // Set text label to row view
            if (isOwnedRobot)
                holder.sectionText.setText(ownedRobot.getElderUserName());
            else
                holder.sectionText.setText(pendingRequestMonitorElder.getElderUserName());
        }
        // No data
        else {
            // Any row type other than 0 or 1 shows the fixed error_no_data string.
            DsmnOwnedRobotNoDataHolder holder = null;

            if (view == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                view = inflater.inflate(R.layout.row_no_data, parent, false);

                holder = new DsmnOwnedRobotNoDataHolder();
                holder.noDataText = (TextView) view.findViewById(R.id.row_no_data_title);

                holder.noDataText.setTag(pos);

                view.setTag(holder);
            }
            else
                holder = (DsmnOwnedRobotNoDataHolder) view.getTag();

            // Set text label to row view
            holder.noDataText.setText(this.context.getResources().getString(R.string.error_no_data));
        }

        return view;
    }

    /**
     * Each holder class caches the views of one row layout; which class sits in a view's tag
     * follows from that row's type.
     */
    static class DsmnOwnedRobotListHolder {
        TextView robotSerialNoText;
        TextView elderNameText;
        ImageView elderImage;
    }

    static class DsmnOwnedRobotNoDataHolder {
        TextView noDataText;
    }

    static class DsmnOwnedRobotSectionHolder {
        TextView sectionText;
    }
}
