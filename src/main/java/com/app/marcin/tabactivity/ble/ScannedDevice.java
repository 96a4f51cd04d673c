package com.app.marcin.tabactivity.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by a scan, with the RSSI and scan record it was last seen with.
 */
public class ScannedDevice {

    private BluetoothDevice mDevice;
    private int mRssi;
    private byte[] mScanRecord;

    public ScannedDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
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
