package com.quadalia.freescan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynovia.api.bluetooth.model.FreescanDevice;

import java.util.List;

/**
 * Devices found by the scan, one row each: the device's Bluetooth name over its address.
 * The list is the scan controller's own, so notifyDataSetChanged shows new finds.
 */
public class DevicePairingAdapter extends ArrayAdapter<FreescanDevice> {

    public DevicePairingAdapter(Context context, List<FreescanDevice> devices) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FreescanDevice device = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.bluetoothDevice.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.bluetoothDevice.getAddress());
        return view;
    }
}
