/*
 * Line chart view that styles itself when inflated from a layout and starts with a flat
 * placeholder line, so a baseline is drawn from the start. The constructor first plots the
 * placeholder through setData(), then hides the legend shape, the description text, the left axis
 * labels and the right axis, and turns off touch. setData1 replaces the plotted data with entries
 * from the caller, using the same red line and fill style.
 */
package com.app.marcin.tabactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class FomLineChart extends LineChart {

    public FomLineChart(Context context, AttributeSet attrs) {

        super(context, attrs);

        setDrawGridBackground(false);

        setData();

        Legend l = getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.EMPTY);

        Description description = new Description();
        description.setText(" ");
        this.setDescription( description);

        setNoDataText("No data to display.");
        // With touch off the user can't zoom, pan or highlight values; the chart changes only
        // through setData or setData1.
        setTouchEnabled(false);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawLabels(false);
        // Dashed horizontal grid lines with dash length 10, gap 10 and phase 0.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        invalidate();

    }


    /**
     * Placeholder points for the first line. The loop runs for i = 0 and i ≈ 10.2 (float) and
     * stops at 20.4, giving two entries with y 0: a flat line across x 0 to 10.2.
     */
    private ArrayList<Entry> setYAxisValues(){

        ArrayList<Entry> yVals = new ArrayList<>();

        for (float i = 0; i <= 10.2; i += 10.2) {
            yVals.add(new Entry(i, 0));
        }

        return yVals;
    }


    /**
     * Not an override. This no-argument overload plots the placeholder, and its this.setData(data)
     * call goes to the chart's own setData(LineData).
     */
    public void setData() {

        ArrayList<Entry> yVals = setYAxisValues();

        final LineDataSet lineDataSet = new LineDataSet(yVals, "time in nanoseconds");

        // Gradient fill is used only on SDK versions above 19; older versions draw the line
        // without fill.
        if (Utils.getSDKInt() > 19) { //styling graph for different sdk versions of Android

            lineDataSet.setDrawFilled(true); // sets background gradient fill below plot line
            Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.under_plot_gradient);
            lineDataSet.setFillDrawable(drawable);
        }
        else {
            lineDataSet.setDrawFilled(false);
        }

        lineDataSet.setColor(Color.RED); //red color for the plot line
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR); //sets kind of line: sharp or arch

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets

        LineData data = new LineData(dataSets);
        this.setData(data);

        this.invalidate();
    }

    /**
     * Shows the given entries in place of the current data, styled exactly like setData(). Each
     * call builds a new data set rather than adding to the old one.
     */
    public void setData1(ArrayList<Entry> yValues) {

        final LineDataSet lineDataSet = new LineDataSet(yValues, "time in nanoseconds");

        if (Utils.getSDKInt() > 19) { //styling graph for different sdk versions of Android

            lineDataSet.setDrawFilled(true); // sets background gradient fill below plot line
            Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.under_plot_gradient);
            lineDataSet.setFillDrawable(drawable);
        }
        else {
            lineDataSet.setDrawFilled(false);
        }

        lineDataSet.setColor(Color.RED); //set red color for the plot line
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR); //sets kind of line: sharp or arch

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the data sets

        LineData data = new LineData(dataSets);
        this.setData(data);

        this.invalidate();
    }


}
