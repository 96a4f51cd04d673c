/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.components;

/** One of the chart's y axes, not drawn here. */
public class YAxis {

    public void setEnabled(boolean enabled) {
    }

    public void setDrawLabels(boolean drawLabels) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
    }

    public void setDrawLimitLinesBehindData(boolean drawLimitLinesBehindData) {
    }
}
