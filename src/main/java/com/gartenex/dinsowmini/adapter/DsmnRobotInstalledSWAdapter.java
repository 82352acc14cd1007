/*
 * Lists installed robot software in a RecyclerView, one row per DsmnRobotSWVersionInfo, showing
 * its name and version. When a latest version is known and differs from the installed one, the row
 * shows both versions and gets a highlighted background. All other rows are set back to white.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnRobotInstalledSWViewHolder;
import com.gartenex.dinsowmini.core.data.DsmnRobotSWVersionInfo;

import java.util.List;

public class DsmnRobotInstalledSWAdapter extends RecyclerView.Adapter<DsmnRobotInstalledSWViewHolder> {

    private List<DsmnRobotSWVersionInfo> installedSWList;
    private Context context;
    public DsmnRobotInstalledSWAdapter(Context context, List<DsmnRobotSWVersionInfo> swList)
    {
        this.context = context;
        this.installedSWList = swList;
    }

    @NonNull
    @Override
    public DsmnRobotInstalledSWViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_robot_software_info, parent, false);

        return new DsmnRobotInstalledSWViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull final DsmnRobotInstalledSWViewHolder holder, int position) {
        boolean isUpdatedAvail = false;
        DsmnRobotSWVersionInfo swInfo = installedSWList.get(position);

        //set sw name
        holder.swNameTextView.setText(swInfo.getName());

        //set sw version; show the latest version beside it when they differ
        if (swInfo.getLatestVersion().isEmpty()) {
            // An empty latest version leaves nothing to compare, so only the installed version is
            // shown.
            holder.swVersionTextView.setText(swInfo.getVersion());
        }
        else if (!swInfo.getLatestVersion().equalsIgnoreCase(swInfo.getVersion())) {
            // The comparison ignores case. For example, installed 1.0.2 with latest 1.0.3 shows
            // "1.0.2 (1.0.3)", while 1.0.3 against 1.0.3 takes the plain branch.
            String ver = String.format("%s (%s)",
                    swInfo.getVersion(),
                    swInfo.getLatestVersion());
            holder.swVersionTextView.setText(ver);

            //it there is available update set the whole row to have background.
            isUpdatedAvail = true;
        }
        else  {
            holder.swVersionTextView.setText(swInfo.getVersion());
        }

        /*
        if isUpdatedAvail = true
        highlight the row background, else use white
         */
        if (isUpdatedAvail) {
            // getColor(int, Theme) exists only from API 23 (M); older devices use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.notification_unread_bgcolor, null));
            }
            else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.notification_unread_bgcolor));
            }
        }
        else {
            // White must be set explicitly because a recycled holder may still carry the highlight
            // from an earlier row.
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return installedSWList.size();
    }


}
