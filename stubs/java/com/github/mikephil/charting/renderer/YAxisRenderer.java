// Stand-in for MPAndroidChart com.github.mikephil.charting.renderer.YAxisRenderer: the base the app's radar
// renderer fills in (the library's own line-chart rendering is not here).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.AxisBase;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer {
    protected final AxisBase mAxis;
    protected final YAxis mYAxis;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The view-port handler and transformer are ignored, and the three methods below compute and
     * draw nothing, unlike the library's renderer.
     */
    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        mAxis = yAxis;
        mYAxis = yAxis;
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    protected void computeAxisValues(float min, float max) {
    }

    public void renderAxisLabels(Canvas c) {
    }

    public void renderLimitLines(Canvas c) {
    }
}
