/*
 * Keeps the name and version texts of one row listing software installed on the robot, found once
 * by id so an adapter only sets text on each bind.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnRobotInstalledSWViewHolder extends RecyclerView.ViewHolder{
    public TextView swNameTextView;
    public TextView swVersionTextView;

    public DsmnRobotInstalledSWViewHolder(@NonNull View itemView) {
        super(itemView);
        swNameTextView = itemView.findViewById(R.id.row_robot_software_info_name_text);
        swVersionTextView = itemView.findViewById(R.id.row_robot_software_info_version_text);
    }
}
