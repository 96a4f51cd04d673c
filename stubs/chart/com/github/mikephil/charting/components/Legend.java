/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.components;

/** The data set labels, always drawn below the chart's centre with no mark beside them. */
public class Legend {

    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendForm { EMPTY }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }
}
