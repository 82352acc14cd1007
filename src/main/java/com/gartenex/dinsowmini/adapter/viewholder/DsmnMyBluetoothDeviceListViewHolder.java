/*
 * Holds the name and address texts of one Bluetooth device row and forwards taps on its disconnect
 * panel to a listener as the row's adapter position.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnMyBluetoothDeviceListAdapterListener;

public class DsmnMyBluetoothDeviceListViewHolder extends RecyclerView.ViewHolder{
    public TextView deviceNameTextView;
    public TextView addressTextView;
    public ConstraintLayout disconnectPanel;

    public DsmnMyBluetoothDeviceListViewHolder(@NonNull View itemView, DsmnMyBluetoothDeviceListAdapterListener listener) {
        super(itemView);
        deviceNameTextView = itemView.findViewById(R.id.row_my_bluetooth_device_name_textview);
        addressTextView = itemView.findViewById(R.id.row_my_bluetooth_device_address_textview);
        disconnectPanel = itemView.findViewById(R.id.row_my_bluetooth_device_disconnect_panel);

        // A null listener leaves the panel without a click handler, so taps on it do nothing.
        if (listener != null) {
            disconnectPanel.setOnClickListener(view -> {
                // Read at tap time because the holder is reused for other rows; it can be
                // RecyclerView.NO_POSITION (-1) during layout changes.
                int position = getAdapterPosition();
                listener.onDisconnectButtonClicked(position);
            });
        }
    }
}
