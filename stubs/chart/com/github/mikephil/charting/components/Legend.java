/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.components;

/** Where the data set labels are drawn, and the mark drawn beside each. */
public class Legend {

    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendForm { EMPTY }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private LegendForm form = LegendForm.EMPTY;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
