/*
 * Caches the six child views of one list row (an image, four texts and a panel for an elder's last
 * notification) so an adapter can fill them on each bind without searching the row again.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnMainTabAlertListViewHolder extends RecyclerView.ViewHolder{
    public ImageView elderProfileImageView;
    public TextView elderNameTextView;
    public TextView notificationTypeNameTextView;
    public TextView notificationDtTextView;
    public ConstraintLayout statusPanel;
    public TextView totalUnreadTextView;

    /**
     * Each view is looked up once per holder. findViewById returns null for any id missing from
     * itemView, so the inflated row layout must contain all six.
     */
    public DsmnMainTabAlertListViewHolder(@NonNull View itemView) {
        super(itemView);
        elderProfileImageView = itemView.findViewById(R.id.row_elder_last_notification_elder_image);
        elderNameTextView = itemView.findViewById(R.id.row_elder_last_notification_elder_name);
        notificationTypeNameTextView = itemView.findViewById(R.id.row_elder_last_notification_type_name);
        notificationDtTextView = itemView.findViewById(R.id.row_elder_last_notification_dt);
        statusPanel = itemView.findViewById(R.id.row_elder_last_notification_status_panel);
        totalUnreadTextView = itemView.findViewById(R.id.row_elder_last_notification_total_unread_text);
    }
}
