/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner. */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
