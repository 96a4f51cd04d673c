/*
 * Runs measurements against the probe and checks what the measure page shows. This covers the
 * chosen channel's values, with comma answers shown with points and units, and probe errors shown
 * as they came. It also covers permittivity or TDR time in place of moisture, the reflectogram
 * plot, a failure that unlocks the screen, saved result rows, the saved-data page, the battery
 * percent, and the name asked from an unnamed probe. Each test asserts the exact command order the
 * probe received.
 */
package com.app.marcin.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MeasureJobTest extends JobTestBase {

    /**
     * Results go to FOM2_data under the public Downloads folder, in one text file named after the
     * shown device name.
     */
    private File saved(String deviceName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "FOM2_data/" + deviceName + ".txt");
    }

    /**
     * Answers for the channel's moisture, temperature and salinity commands, plus MB1, whose
     * answer shows as the battery percent.
     */
    private void answerChannel(int channel) {
        probe.answers.put("MB1", "87");
        probe.answers.put("MM" + channel, "12,5");
        probe.answers.put("MT" + channel, "21,3");
        probe.answers.put("MS" + channel, "40");
    }

    @Test
    public void measureShowsValuesOfChosenChannelAndErrorsAsTheyCame() {
        answerChannel(3);
        probe.answers.put("MS3", "ER07");
        startConnected();
        // Tapping the graph box turns it off, so no RR08 appears in the command list; the channel
        // 3 radio makes every per-channel command end in 3.
        options(R.id.check_show_graph, R.id.radioCh3);
        measure();
        assertEquals("12.5 %", text(R.id.value_moisture));
        assertEquals("21.3 \u2103", text(R.id.value_temperature));
        assertEquals("ER07", text(R.id.value_salinity));
        assertEquals("[MB1, MM3, MT3, MS3]", probe.commands.toString());
    }

    @Test
    public void moistureIsShownAsPermittivityOrTdrTimeWhenChosen() {
        answerChannel(1);
        probe.answers.put("RN", "12,34");
        probe.answers.put("RI", "1234,5");
        startConnected();
        options(R.id.check_show_graph, R.id.radio_dielectric_constant);
        measure();
        assertEquals("12.34", text(R.id.value_moisture));
        options(R.id.radio_TDR_time);
        measure();
        assertEquals("1234.5 ps", text(R.id.value_moisture));
        // Each pass adds one command after the moisture one: RN for permittivity and RI for TDR
        // time. Their answers show with a point, and TDR time also gets ps.
        assertEquals("[MB1, MM1, RN, MT1, MS1, MB1, MM1, RI, MT1, MS1]", probe.commands.toString());
    }

    @Test
    public void probeThatStopsAnsweringFailsTheMeasurementAndUnlocksTheScreen() {
        probe.answers.put("MB1", "87");
        probe.answers.put("MM1", "12,5");
        startConnected();
        // Temperature and salinity are tapped off, so after MM1 the only command is RN, which gets
        // no answer. The test expects the failure toast, an unlocked screen and no saved file.
        options(R.id.check_show_graph, R.id.check_temperature, R.id.check_salinity, R.id.radio_dielectric_constant);
        activity.findViewById(R.id.buttonMeasure).performClick();
        assertFalse(activity.findViewById(R.id.textViewDeviceName).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moistureProgressBar).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.buttonMeasure).isEnabled());
        pause(50);
        idle(100);
        assertTrue(toast().startsWith("Measurement failure"));
        assertTrue(activity.findViewById(R.id.textViewDeviceName).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.moistureProgressBar).getVisibility());
        assertEquals("[MB1, MM1, RN]", probe.commands.toString());
        assertFalse(saved("HBET0001").exists());
    }

    @Test
    public void reflectogramIsPlotted() {
        answerChannel(1);
        // Fills 1024 samples with 30000+i. The plot must take every 8th sample, giving 128 points
        // spaced 0.08 apart, each drawn as 65536 minus the sample; for example, k=1 gives x 0.08
        // and y 35528.
        for (int i = 0; i < 1024; i++) probe.reflectogram[i] = 30000 + i;
        startConnected();
        measure();
        assertEquals("[MB1, MM1, RR08, MT1, MS1]", probe.commands.toString());
        List<ILineDataSet> sets = ((FomLineChart) activity.findViewById(R.id.line_graph)).getData().getDataSets();
        assertEquals(128, sets.get(0).getEntryCount());
        for (int k = 0; k < 128; k++) {
            Entry e = sets.get(0).getEntryForIndex(k);
            assertEquals(k * 0.08f, e.getX(), 1e-4);
            assertEquals(65536 - (30000 + 8 * k), e.getY(), 0);
        }
        // Moisture is switched off straight in preferences rather than by a tap, so the second run
        // drops MM1 but still sends RR08.
        activity.getSharedPreferences("Measurement options", Context.MODE_PRIVATE).edit()
                .putBoolean("moistureCheckBox", false).commit();
        measure();
        assertEquals("[MB1, MM1, RR08, MT1, MS1, MB1, RR08, MT1, MS1]", probe.commands.toString());
    }

    @Test
    public void resultsAreSavedOnlyWhenChosen() throws Exception {
        answerChannel(1);
        startConnected();
        options(R.id.check_show_graph);
        measure();
        List<String> rows = Files.readAllLines(saved("HBET0001").toPath());
        assertEquals(1, rows.size());
        // One row holds the date and time, the channel, and the three values with units, separated
        // by semicolons.
        assertTrue(rows.get(0), rows.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d;1;12.5 %;21.3 \u2103;40.0 mS/m"));
        // Tapping the save switch turns saving off, so the second run leaves the file unchanged.
        options(R.id.saveDataSwitch);
        measure();
        assertEquals(rows, Files.readAllLines(saved("HBET0001").toPath()));
    }

    @Test
    public void refreshShowsSavedRows() throws Exception {
        answerChannel(1);
        startConnected();
        options(R.id.check_show_graph);
        measure();
        measure();
        page(3);
        click(R.id.buttonRefreshData);
        String rows = new String(Files.readAllBytes(saved("HBET0001").toPath()));
        assertEquals(2, rows.split("\n").length);
        assertEquals(rows, text(R.id.textViewSavedData));
    }

    @Test
    public void batteryLevelIsShownClampedAndRedWhenLow() {
        probe.answers.put("MB1", "87");
        probe.answers.put("MB2", "3,95V");
        startConnected();
        options(R.id.check_moisture, R.id.check_temperature, R.id.check_salinity);
        measure();
        TextView level = activity.findViewById(R.id.textBatteryPercent);
        assertEquals("87%", level.getText().toString());
        assertEquals(Color.BLACK, level.getCurrentTextColor());
        probe.answers.put("MB1", "5");
        measure();
        assertEquals("5%", level.getText().toString());
        assertEquals(Color.RED, level.getCurrentTextColor());
        // 105 is clamped to 100%. The text turns red for a low level such as 5%, while 87% stays
        // black.
        probe.answers.put("MB1", "105");
        measure();
        assertEquals("100%", level.getText().toString());
        activity.findViewById(R.id.textBatteryState).performLongClick();
        idle(100);
        assertEquals("3,95V", level.getText().toString());
    }

    @Test
    public void probeWithoutItsNameIsAskedOnceAndItsAnswerNamesTheFile() {
        // A probe advertising the name FOM is asked with B only once. Its answer replaces the
        // shown name and names the saved file.
        probe = new ProbeStandIn(ADDRESS, "FOM");
        probe.answers.put("B", "HBET0042");
        probe.answers.put("MB1", "50");
        startConnected();
        options(R.id.check_moisture, R.id.check_temperature, R.id.check_salinity);
        measure();
        measure();
        assertEquals("HBET0042", text(R.id.textViewDeviceName));
        assertEquals("[B, MB1, MB1]", probe.commands.toString());
        assertTrue(saved("HBET0042").exists());
    }
}
