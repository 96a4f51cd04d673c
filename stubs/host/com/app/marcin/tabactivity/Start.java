/*
 * The app's start here: Robolectric is its host. It readies the phone (BLE present, Bluetooth on,
 * permissions granted), puts the probe stand-in in range, starts MainActivity and prints what the
 * screen shows. Run it with the README's start command.
 */
package com.app.marcin.tabactivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The phone's part: BLE present, Bluetooth on, the app's permissions granted. */
    public static void readyPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void start() {
        readyPhone();
        new ProbeStandIn("00:80:E1:00:00:01", "HBET0001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) screen.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        screen.append("\nDevice: ").append(((TextView) activity.findViewById(R.id.textViewDeviceName)).getText());
        screen.append("\n").append(((TextView) activity.findViewById(R.id.textBatteryState)).getText())
                .append(" ").append(((TextView) activity.findViewById(R.id.textBatteryPercent)).getText());
        // Buttons are TextViews, so printTexts lists the labels of the Measure page's buttons as
        // well as its texts, skipping any view that is not shown.
        printTexts((View) activity.findViewById(R.id.buttonMeasure).getParent(), screen);
        screen.append("\nToast: ").append(ShadowToast.getTextOfLatestToast());
        System.out.println(screen);
    }

    private static void printTexts(View view, StringBuilder screen) {
        if (view instanceof TextView && view.isShown()) {
            screen.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
