/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public class Utils {

    /** The SDK level of the running Android. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
