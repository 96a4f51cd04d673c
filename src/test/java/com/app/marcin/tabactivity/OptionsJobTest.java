/*
 * Checks the options page and how it shapes the measure page. Choices survive a destroyed and
 * rebuilt activity, and the moisture label follows the chosen quantity. Unchecked parameters are
 * greyed out. Turning moisture off disables the graph and the moisture-kind options, and
 * unchecking all three parameters brings a warning.
 */
package com.app.marcin.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;

public class OptionsJobTest extends JobTestBase {

    private CompoundButton option(int id) {
        return activity.findViewById(id);
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void optionsAreKeptRestoredAndFollowedByTheMeasurePage() {
        start();
        options(R.id.check_temperature, R.id.radio_dielectric_constant, R.id.radioCh5, R.id.saveDataSwitch);
        assertEquals("Permittivity:", text(R.id.label_moisture));
        assertEquals(Color.LTGRAY, color(R.id.label_temperature));
        // A checked parameter's label keeps the color argb(255, 47, 84, 150), while an unchecked
        // one turns light grey.
        assertEquals(Color.argb(255, 47, 84, 150), color(R.id.label_salinity));

        // Full teardown and a fresh start show that the choices are read back from storage, not
        // kept in the old views.
        controller.pause().stop().destroy();
        start();
        page(2);
        assertFalse(option(R.id.check_temperature).isChecked());
        assertTrue(option(R.id.radio_dielectric_constant).isChecked());
        assertFalse(option(R.id.radio_moisture).isChecked());
        assertTrue(option(R.id.radioCh5).isChecked());
        assertFalse(option(R.id.radioCh1).isChecked());
        assertFalse(option(R.id.saveDataSwitch).isChecked());
        click(R.id.radio_TDR_time);
        page(0);
        assertEquals("TDR time:", text(R.id.label_moisture));
    }

    @Test
    public void moistureOffTurnsTheGraphOffAndNoParameterIsWarned() {
        start();
        page(2);
        click(R.id.check_moisture);
        assertFalse(option(R.id.check_show_graph).isChecked());
        assertFalse(option(R.id.check_show_graph).isEnabled());
        assertFalse(option(R.id.radio_moisture).isEnabled());
        click(R.id.check_temperature);
        click(R.id.check_salinity);
        assertEquals("You must check\nat least one parameter", toast());
        page(0);
        assertEquals(Color.LTGRAY, color(R.id.label_moisture));
        // With moisture off, its label greys out but keeps the Soil moisture text.
        assertEquals("Soil moisture:", text(R.id.label_moisture));
    }
}
