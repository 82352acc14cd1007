/*
 * Feeds a RecyclerView with one row per BluetoothBleDevice, showing each device's name and MAC
 * address. The adapter keeps the caller's list by reference and does not copy it. Click handling
 * is left to the view holder, which receives the connect listener.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnOtherBluetoothDeviceListViewHolder;
import com.gartenex.dinsowmini.bluetooth.BluetoothBleDevice;

import java.util.List;

public class DsmnOtherBluetoothDeviceListAdapter extends RecyclerView.Adapter<DsmnOtherBluetoothDeviceListViewHolder> {
    private Context context;

    private List<BluetoothBleDevice> bluetoothBleDevices;

    private DsmnOtherBluetoothDeviceListAdapterListener listAdapterListener;

    public DsmnOtherBluetoothDeviceListAdapter(Context context, List<BluetoothBleDevice> bluetoothBleDevices, DsmnOtherBluetoothDeviceListAdapterListener listAdapterListener) {
        this.context = context;
        this.bluetoothBleDevices = bluetoothBleDevices;
        this.listAdapterListener = listAdapterListener;
    }

    @NonNull
    @Override
    public DsmnOtherBluetoothDeviceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching the row to it.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_other_bluetooth_device, parent, false);

        // Every holder created here shares the one listener passed to the constructor.
        return new DsmnOtherBluetoothDeviceListViewHolder(rowView, listAdapterListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final DsmnOtherBluetoothDeviceListViewHolder holder, int position) {
        // Position indexes the shared list directly, so the list must not change size unless the
        // adapter is notified.
        BluetoothBleDevice dev = bluetoothBleDevices.get(position);

        holder.deviceNameTextView.setText(dev.getDeviceName());
        holder.addressTextView.setText(dev.getDeviceMacAddress());
    }

    @Override
    public int getItemCount() {
        return bluetoothBleDevices.size();
    }
}
