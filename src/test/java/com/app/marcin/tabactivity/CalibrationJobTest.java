/*
 * Drives the calibration page through its four steps against the probe. Each step button sends one
 * command: a good answer turns it green and disables it. An answer starting with ER, or a rejected
 * confirmation, leaves it enabled for a retry. A silent probe or a missing connection gives the
 * matching toast.
 */
package com.app.marcin.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;

public class CalibrationJobTest extends JobTestBase {

    /** Taps a step and lets the probe answer only once the step waits for it, as it locks the page. */
    private void calibrate(int step) {
        activity.findViewById(step).performClick();
        // Spins up to 400 times 5 ms, about 2 s of real time, while the main looper stays idle.
        // This holds back the probe's answer until the step has posted work and is waiting for it.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) pause(5);
        pause(20);
        idle(100);
        // The start button becomes enabled again once a step ends, whether it passed or failed, so
        // this marks the step as finished.
        waitUntil(() -> activity.findViewById(R.id.buttonStartNewCalibration).isEnabled());
    }

    private boolean green(int id) {
        Drawable background = activity.findViewById(id).getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.GREEN;
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void goodStepsTurnGreenAndFailedOnesCanBeRepeated() {
        probe.answers.put("CL1", "0512");
        probe.answers.put("CA1", "ER02");
        probe.answers.put("CW1", "0731");
        probe.answers.put("CC1", "0000");
        startConnected();
        page(1);
        click(R.id.buttonStartNewCalibration);

        calibrate(R.id.bCableLength);
        assertTrue(green(R.id.bCableLength));
        assertFalse(enabled(R.id.bCableLength));

        calibrate(R.id.bProbeInAir);
        assertTrue(toast().startsWith("ER02\nCalibration failure"));
        assertFalse(green(R.id.bProbeInAir));
        assertTrue(enabled(R.id.bProbeInAir));

        calibrate(R.id.bProbeInWater);
        assertTrue(green(R.id.bProbeInWater));

        calibrate(R.id.bConfirm);
        // With CC1 answering 0000 the confirm step is rejected and stays enabled. After the answer
        // changes to 1243 it succeeds and locks the steps, so CC1 appears twice in the command
        // list.
        assertEquals("Calibration failure! Try again!", toast());
        assertTrue(enabled(R.id.bConfirm));

        probe.answers.put("CC1", "1243");
        calibrate(R.id.bConfirm);
        assertEquals("Calibration done!", toast());
        assertFalse(enabled(R.id.bConfirm));
        assertFalse(enabled(R.id.bProbeInAir));
        assertEquals("[CL1, CA1, CW1, CC1, CC1]", probe.commands.toString());
    }

    @Test
    public void probeThatDoesNotAnswerIsReportedAndTheStepCanBeRepeated() {
        startConnected();
        page(1);
        click(R.id.buttonStartNewCalibration);
        calibrate(R.id.bCableLength);
        assertTrue(toast().startsWith("FOM is connected but not responding!"));
        assertTrue(enabled(R.id.bCableLength));
    }

    @Test
    public void stepWithoutProbeAsksToConnect() {
        start();
        page(1);
        click(R.id.buttonStartNewCalibration);
        click(R.id.bCableLength);
        assertEquals("FOM not connected!\nSelect device to connect!", toast());
    }
}
