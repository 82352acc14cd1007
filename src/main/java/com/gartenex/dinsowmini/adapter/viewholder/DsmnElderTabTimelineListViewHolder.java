/*
 * Holds the views of a timeline notification row, all found once when the holder is built: the
 * type name, notification time, first reader's name and read time, a status panel and an unread
 * total.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderTabTimelineListViewHolder extends RecyclerView.ViewHolder {
    public TextView notificationNameText = null;
    public TextView notificationDtText = null;
    public TextView firstReaderNameText = null;
    public TextView firstReadDtText = null;
    public ConstraintLayout statusPanel = null;
    public TextView totalUnreadText = null;

    public DsmnElderTabTimelineListViewHolder(View itemView) {
        super(itemView);
        this.notificationNameText = itemView.findViewById(R.id.row_elder_notification_type_name);
        this.notificationDtText = itemView.findViewById(R.id.row_elder_notification_dt);
        this.firstReaderNameText = itemView.findViewById(R.id.row_elder_notification_reader_name);
        this.firstReadDtText = itemView.findViewById(R.id.row_elder_notification_read_dt);
        // The view with this id must be a ConstraintLayout. The lookup result is assigned to a
        // field of that type, so a view of a different class fails the cast.
        this.statusPanel = itemView.findViewById(R.id.row_elder_notification_status_panel);
        this.totalUnreadText = itemView.findViewById(R.id.row_elder_notification_total_unread_text);
    }
}
