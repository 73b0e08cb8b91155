// Stand-in for MPAndroidChart com.github.mikephil.charting.charts.RadarChart: the geometry its y-axis renderer
// reads (no drawing of its own).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class RadarChart extends View {
    private final YAxis yAxis;
    private RadarData data;

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
        yAxis = new YAxis(YAxis.AxisDependency.LEFT);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public RadarData getData() {
        return data;
    }

    public void setData(RadarData data) {
        this.data = data;
        yAxis.calculate(data.getYMin(), data.getYMax());
    }

    /** Degrees between two spokes: one spoke per entry of the largest set. */
    public float getSliceAngle() {
        return 360f / data.getMaxEntryCountSet().getEntryCount();
    }

    /** Pixels per y unit: half the smaller side spans the y range. */
    public float getFactor() {
        return Math.min(getWidth(), getHeight()) / 2f / yAxis.axisRange;
    }

    public float getRotationAngle() {
        return 270f;
    }

    public MPPointF getCenterOffsets() {
        return MPPointF.getInstance(getWidth() / 2f, getHeight() / 2f);
    }

    public float getYChartMin() {
        return yAxis.axisMinimum;
    }
}
