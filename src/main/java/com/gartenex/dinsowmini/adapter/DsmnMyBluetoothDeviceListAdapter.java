/*
 * Shows Bluetooth LE devices in a RecyclerView, each row with the device name and MAC address.
 * onCreateViewHolder inflates the row and hands the adapter's listener to each new view holder.
 * onBindViewHolder only sets the two texts from the device at that position.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnMyBluetoothDeviceListViewHolder;
import com.gartenex.dinsowmini.bluetooth.BluetoothBleDevice;

import java.util.List;

public class DsmnMyBluetoothDeviceListAdapter extends RecyclerView.Adapter<DsmnMyBluetoothDeviceListViewHolder> {

    private Context context;
    private DsmnMyBluetoothDeviceListAdapterListener listAdapterListener;
    /**
     * The device list is held by reference and must not be null, because getItemCount reads its
     * size. The caller must notify the adapter after changing the list.
     */
    private List<BluetoothBleDevice> bluetoothBleDevices;

    public DsmnMyBluetoothDeviceListAdapter(Context mContext, List<BluetoothBleDevice> bluetoothBleDevices,
                                            DsmnMyBluetoothDeviceListAdapterListener listener) {
        this.context = mContext;
        this.bluetoothBleDevices = bluetoothBleDevices;
        this.listAdapterListener = listener;
    }

    public DsmnMyBluetoothDeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout view that represents the RecyclerView items
        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_my_bluetooth_device, parent, false);
        // The listener is given once per holder at creation, not on each bind, so it must be
        // supplied when the adapter is built.
        return new DsmnMyBluetoothDeviceListViewHolder(view, listAdapterListener);
    }

    public void onBindViewHolder(DsmnMyBluetoothDeviceListViewHolder holder, int position) {

        BluetoothBleDevice device = bluetoothBleDevices.get(position);
        holder.deviceNameTextView.setText(device.getDeviceName());
        holder.addressTextView.setText(device.getDeviceMacAddress());
    }

    public int getItemCount() {
        return bluetoothBleDevices.size();
    }
}
