/*
 * Covers finding and joining a probe. It checks the scan dialog opened by a long press on the
 * device name, its one row per address, and its rescan button that waits for the scan to end. It
 * also checks that cancel stops the scan, that resume reconnects to the address kept in
 * preferences, and the toasts for no kept probe, Bluetooth off and a probe out of range.
 */
package com.app.marcin.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

public class ConnectionJobTest extends JobTestBase {

    /**
     * The LE scan callbacks held by Robolectric's Bluetooth adapter; an empty set means no scan is
     * running.
     */
    private Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    private Dialog openScan() {
        activity.findViewById(R.id.textViewDeviceName).performLongClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanListsEachProbeOnceAndConnectsToTheTappedOne() {
        start();
        ProbeStandIn other = new ProbeStandIn("00:80:E1:00:00:02", "HBET0002");
        Dialog dialog = openScan();
        probe.advertise(-70);
        other.advertise(-60);
        // The first probe advertises twice, so the list must still hold two rows, with the first
        // one carrying its later RSSI of -50.
        probe.advertise(-50);
        ListView list = dialog.findViewById(R.id.scan_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("HBET0001", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        assertEquals("RSSI: -50 dBm", ((TextView) row.findViewById(R.id.device_rssi)).getText().toString());

        Button rescan = dialog.findViewById(R.id.bScanStopScan);
        assertFalse(rescan.isEnabled());
        // Rescan stays disabled while the scan runs. After 5 s of looper time the scan has ended,
        // its callbacks are gone and the button is enabled.
        idle(5000);
        assertTrue(rescan.isEnabled());
        assertTrue(scans().isEmpty());
        rescan.performClick();
        assertFalse(scans().isEmpty());

        // Row 1 is the second address seen. Choosing it closes the dialog, connects, and keeps its
        // address under Last connected device.
        shadowOf(list).performItemClick(1);
        idle(1000);
        assertFalse(dialog.isShowing());
        assertEquals("FOM connected.", toast());
        assertEquals("HBET0002", text(R.id.textViewDeviceName));
        assertEquals("00:80:E1:00:00:02", activity.getSharedPreferences("LastConnectedDevice", Context.MODE_PRIVATE)
                .getString("Last connected device", null));
    }

    @Test
    public void cancelStopsTheScan() {
        start();
        AlertDialog dialog = (AlertDialog) openScan();
        assertFalse(scans().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(scans().isEmpty());
    }

    @Test
    public void resumeReconnectsToTheKeptProbe() {
        startConnected();
        assertEquals("FOM connected.", toast());
        assertEquals("HBET0001", text(R.id.textViewDeviceName));
    }

    @Test
    public void withNoKeptProbeMeasureOpensTheScan() {
        start();
        assertEquals("No device to connect!", toast());
        click(R.id.buttonMeasure);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bluetoothOffIsReported() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        startConnected();
        assertEquals("Bluetooth is disabled.\nTurn it on.", toast());
    }

    @Test
    public void probeOutOfReachFailsTheConnectionOnMeasure() {
        probe.setInRange(false);
        startConnected();
        click(R.id.buttonMeasure);
        // The connection attempt runs in real time, so the failure toast is polled; String.valueOf
        // turns a missing toast into "null" rather than throwing.
        waitUntil(() -> String.valueOf(toast()).startsWith("Connection failed!"));
    }
}
