/*
 * Two static Bluetooth LE helpers: one asks the package manager whether the phone declares the LE
 * feature, the other fetches the system BluetoothManager service.
 */
package com.app.marcin.tabactivity.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Bluetooth LE helpers.
 */
public class BleUtil {

    public static boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothManager getManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
