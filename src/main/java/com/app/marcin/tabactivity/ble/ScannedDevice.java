package com.app.marcin.tabactivity.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by a scan, with the RSSI it was last seen with.
 */
public class ScannedDevice {

    private BluetoothDevice mDevice;
    private int mRssi;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }
}
