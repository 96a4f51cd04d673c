/*
 * Backs the scan list with ScannedDevice rows kept unique by Bluetooth address. Scan results go
 * into update, which either refreshes the RSSI of a row with the same address or appends a new
 * one. getView inflates the row layout given to the constructor and fills in the name, address and
 * RSSI texts.
 */
package com.app.marcin.tabactivity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.marcin.tabactivity.R;

import java.util.List;

/**
 * List of scanned devices: each device once, with its name, address and last RSSI.
 */
public class DeviceAdapter extends ArrayAdapter<ScannedDevice> {

    private int mResId;
    private LayoutInflater mInflater;

    public DeviceAdapter(Context context, int resId, List<ScannedDevice> objects) {
        super(context, resId, objects);
        mResId = resId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row view the list hands back; only a null one is inflated from the layout id
        // given to the constructor.
        if (convertView == null) {
            convertView = mInflater.inflate(mResId, parent, false);
        }
        ScannedDevice item = getItem(position);

        ((TextView) convertView.findViewById(R.id.device_name)).setText(item.getDevice().getName());
        ((TextView) convertView.findViewById(R.id.device_address)).setText(item.getDevice().getAddress());
        ((TextView) convertView.findViewById(R.id.device_rssi)).setText("RSSI: " + item.getRssi() + " dBm");

        return convertView;
    }

    /**
     * Adds a device seen for the first time, or refreshes the RSSI of one already
     * listed (same address).
     */
    public void update(BluetoothDevice newDevice, int rssi, byte[] scanRecord) {
        // Linear search by address keeps one row per device. For example, the same probe seen at
        // -70 and then -50 dBm stays one row showing -50.
        for (int i = 0; i < getCount(); i++) {
            ScannedDevice device = getItem(i);
            if (newDevice.getAddress().equals(device.getDevice().getAddress())) {
                device.setRssi(rssi);
                notifyDataSetChanged();
                return;
            }
        }
        add(new ScannedDevice(newDevice, rssi));
    }
}
