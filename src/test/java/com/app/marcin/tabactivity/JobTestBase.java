package com.app.marcin.tabactivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone readied, the probe stand-in in range, and the app started as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    static final String ADDRESS = "00:80:E1:00:00:01";

    ProbeStandIn probe;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void readyPhoneAndProbe() {
        Start.readyPhone();
        probe = new ProbeStandIn(ADDRESS, "HBET0001");
    }

    /** Starts the app as if it had connected to the probe before, and waits for the connection. */
    void startConnected() {
        RuntimeEnvironment.getApplication().getSharedPreferences("LastConnectedDevice", Context.MODE_PRIVATE)
                .edit().putString("Last connected device", ADDRESS).commit();
        start();
        idle(1000);
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Lets the app and the probe run for this long on the main looper's clock. */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's own threads work, until the condition holds. */
    void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            pause(10);
            idle(100);
        }
    }

    /** Lets real time pass for the app's own threads. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows a page of the pager, as a tap on its tab does. */
    void page(int index) {
        ((FomViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        idle(100);
    }

    /** Taps these widgets of the options page, then comes back to the measure page. */
    void options(int... ids) {
        page(2);
        for (int id : ids) click(id);
        page(0);
    }

    /** Taps a widget; the probe's answer comes a little later, as the real one does. */
    void click(int id) {
        activity.findViewById(id).performClick();
        pause(50);
        idle(100);
    }

    /** Taps Measure and waits until the app has unlocked its screen again. */
    void measure() {
        click(R.id.buttonMeasure);
        waitUntil(() -> activity.findViewById(R.id.buttonMeasure).isEnabled());
        pause(50); // the save that follows the unlock
        idle(100);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
