/*
 * Checks how the app starts and ends under Robolectric. After setup there are four tab titles and
 * an empty device name, and a long press on the battery text asks to turn Bluetooth on. When the
 * LE feature is off, the app shows a message and finishes. A pause keeps state, and a destroy
 * closes the link.
 */
package com.app.marcin.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppLifecycleJobTest extends JobTestBase {

    @Test
    public void startShowsThePagesAndAsksToTurnBluetoothOn() {
        start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Measure", tabs.getTabAt(0).getText());
        assertEquals("Calibration", tabs.getTabAt(1).getText());
        assertEquals("Options", tabs.getTabAt(2).getText());
        assertEquals("Saved data", tabs.getTabAt(3).getText());
        assertEquals("- - - - - - - -", text(R.id.textViewDeviceName));
        // After start alone, a long press on the battery text must launch the system request to
        // enable Bluetooth, read back as the next activity started for result.
        activity.findViewById(R.id.textBatteryState).performLongClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void phoneWithoutBleIsToldSoAndTheAppCloses() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only created, not fully set up, because the activity is expected to be finishing right
        // after create.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Ble not supported", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingKeepsNameAndBatteryAndClosesTheConnection() {
        probe.answers.put("MB2", "3,95V");
        startConnected();
        activity.findViewById(R.id.textBatteryState).performLongClick();
        idle(100);
        // Pause alone must save the name and battery text to preferences yet leave the GATT link
        // open; only stop and destroy disconnect and close it.
        controller.pause();
        SharedPreferences kept = activity.getSharedPreferences("LastConnectedDevice", Context.MODE_PRIVATE);
        assertEquals("HBET0001", kept.getString("DeviceName", null));
        assertEquals("3,95V", kept.getString("DeviceBatteryLevel", null));
        assertTrue(shadowOf(probe.gatt).isConnected());
        controller.stop().destroy();
        assertFalse(shadowOf(probe.gatt).isConnected());
        assertTrue(shadowOf(probe.gatt).isClosed());
    }
}
