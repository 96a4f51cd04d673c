/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.components;

/** The chart's x axis, not drawn here. */
public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
