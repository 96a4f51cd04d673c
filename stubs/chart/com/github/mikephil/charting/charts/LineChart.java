/*
 * Stand-in for the MPAndroidChart line chart library, which no registry reachable here serves:
 * a small replacement written from the calls this app makes, with only those members.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set of its data as a line scaled to the view, with its fill drawable below it
 * when filled and its label below the chart; without data, the no-data text.
 */
public class LineChart extends View {

    private LineData data;
    /**
     * The legend is held but never drawn. onDraw writes all set labels as one centered text line,
     * whereas MPAndroidChart draws a legend with a color form for each set.
     */
    private Legend legend = new Legend();
    private Description description = new Description();
    /**
     * Empty by default here, whereas MPAndroidChart shows its own no-data message until one is
     * set.
     */
    private String noDataText = "";
    /**
     * The axes only hold settings: no axis line, grid or label is drawn, whereas MPAndroidChart
     * draws its axes with labels by default.
     */
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    /** No grid background is drawn here. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The chart takes no touch gestures here. */
    public void setTouchEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();

        if (data == null || data.getDataSets().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;

        float left = getPaddingLeft();
        float top = getPaddingTop() + textHeight;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - 2 * textHeight;
        float scaleX = (right - left) / (maxX - minX);
        float scaleY = (bottom - top) / (maxY - minY);

        StringBuilder labels = new StringBuilder();
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                Path line = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = left + (e.getX() - minX) * scaleX;
                    float y = bottom - (e.getY() - minY) * scaleY;
                    if (i == 0) line.moveTo(x, y);
                    else line.lineTo(x, y);
                }
                Drawable fill = set.getFillDrawable();
                if (set.isDrawFilledEnabled() && fill != null) {
                    Path area = new Path(line);
                    area.lineTo(left + (set.getEntryForIndex(set.getEntryCount() - 1).getX() - minX) * scaleX, bottom);
                    area.lineTo(left + (set.getEntryForIndex(0).getX() - minX) * scaleX, bottom);
                    area.close();
                    canvas.save();
                    canvas.clipPath(area);
                    fill.setBounds((int) left, (int) top, (int) right, (int) bottom);
                    fill.draw(canvas);
                    canvas.restore();
                }
                linePaint.setColor(set.getColor());
                linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
                canvas.drawPath(line, linePaint);
            }
            if (labels.length() > 0) labels.append("   ");
            labels.append(set.getLabel());
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(labels.toString(), (left + right) / 2f, getHeight() - getPaddingBottom() - textHeight / 2f, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), right, bottom + textHeight, textPaint);
    }
}
