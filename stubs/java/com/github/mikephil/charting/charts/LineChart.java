// Stand-in for MPAndroidChart com.github.mikephil.charting.charts.LineChart: draws the data sets as lines over the
// left y axis, with the axes' grid lines, axis lines and labels; no touch, scaling, markers, legend or values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.chart.AxisBase;
import app.chart.Description;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description;
    private final Legend legend;
    private final XAxis xAxis;
    private final YAxis axisLeft;
    private final YAxis axisRight;
    private LineData data;
    private boolean drawGridBackground, drawMarkers = true, touchEnabled = true, scaleXEnabled = true, scaleYEnabled = true;
    private float borderWidth = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
        description = new Description();
        legend = new Legend();
        xAxis = new XAxis();
        axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Works out the axes' ranges and label values from the data. */
    public void notifyDataSetChanged() {
        if (data != null && data.getEntryCount() > 0) {
            computeAxis(xAxis, data.getXMin(), data.getXMax());
            computeAxis(axisLeft, data.getYMin(), data.getYMax());
            computeAxis(axisRight, data.getYMin(), data.getYMax());
        }
    }

    /** The label values are the multiples of a round step inside the axis range, as in the library. */
    private static void computeAxis(AxisBase axis, float min, float max) {
        axis.calculate(min, max);
        // Granularity, a forced label count and centred labels are not applied here, though the
        // library's axis renderer honours them.
        double interval = Utils.roundToNextSignificant(axis.axisRange / axis.getLabelCount());
        double magnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5) {
            interval = Math.floor(10 * magnitude);
        }
        int n = 0;
        double first = Math.ceil(axis.axisMinimum / interval) * interval;
        double last = Utils.nextUp(Math.floor(axis.axisMaximum / interval) * interval);
        for (double f = first; interval > 0 && f <= last; f += interval) {
            n++;
        }
        axis.entries = new float[n];
        for (int i = 0; i < n; i++) {
            axis.entries[i] = (float) (first + i * interval);
        }
        axis.entryCount = n;
        axis.decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float offset = Utils.convertDpToPixel(10f);
        // Data with no entries also takes this branch; the library shows the no-data text only
        // when the data is null.
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size is whatever the shared paint last had, whereas the library draws this
            // text at 12dp.
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() + xAxis.getYOffset() : 0;
        // Every position other than TOP puts the x labels below the content, the library's
        // BOTH_SIDED and inside positions included.
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        RectF content = new RectF(offset + labelWidth(axisLeft), offset + (xAtTop ? xLabels : 0),
                getWidth() - offset - labelWidth(axisRight), getHeight() - offset - (xAtTop ? 0 : xLabels));
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxis(canvas, xAxis, content, false, xAtTop);
        drawAxis(canvas, axisLeft, content, true, true);
        drawAxis(canvas, axisRight, content, true, false);
        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.getDataSets()) {
            drawLine(canvas, set, content);
        }
        canvas.restore();
        if (description.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(description.getTextSize());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - offset, getHeight() - offset, paint);
        }
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize());
        return paint.measureText(axis.getLongestLabel()) + axis.getXOffset();
    }

    private static float position(AxisBase axis, float value, RectF content, boolean vertical) {
        float share = (value - axis.axisMinimum) / axis.axisRange;
        return vertical ? content.bottom - share * content.height() : content.left + share * content.width();
    }

    private void drawAxis(Canvas canvas, AxisBase axis, RectF r, boolean vertical, boolean atStart) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getGridColor());
        paint.setStrokeWidth(axis.getGridLineWidth());
        for (int i = 0; i < axis.entryCount && axis.isDrawGridLinesEnabled(); i++) {
            float p = position(axis, axis.entries[i], r, vertical);
            canvas.drawLine(vertical ? r.left : p, vertical ? p : r.top, vertical ? r.right : p, vertical ? p : r.bottom, paint);
        }
        float at = vertical ? (atStart ? r.left : r.right) : (atStart ? r.top : r.bottom);
        if (axis.isDrawAxisLine()) {
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(axis.getAxisLineWidth());
            canvas.drawLine(vertical ? at : r.left, vertical ? r.top : at, vertical ? at : r.right, vertical ? r.bottom : at, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextSize(axis.getTextSize());
            paint.setTypeface(axis.getTypeface());
            paint.setTextAlign(vertical ? (atStart ? Paint.Align.RIGHT : Paint.Align.LEFT) : Paint.Align.CENTER);
            for (int i = 0; i < axis.entryCount; i++) {
                float p = position(axis, axis.entries[i], r, vertical);
                if (vertical) {
                    canvas.drawText(axis.getFormattedLabel(i), at + (atStart ? -1 : 1) * axis.getXOffset(), p + axis.getTextSize() / 3, paint);
                } else {
                    canvas.drawText(axis.getFormattedLabel(i), p, atStart ? at - axis.getYOffset() : at + axis.getYOffset() + axis.getTextSize(), paint);
                }
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, RectF r) {
        List<Entry> entries = set.getEntries();
        Path path = new Path();
        float px = 0, py = 0;
        for (int i = 0; i < entries.size(); i++) {
            // Every set is scaled by the left axis; the library uses the right axis for sets that
            // depend on it.
            float x = position(xAxis, entries.get(i).getX(), r, false), y = position(axisLeft, entries.get(i).getY(), r, true);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                path.lineTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else {
                // Any other mode, CUBIC_BEZIER included, gets the library's HORIZONTAL_BEZIER
                // curve, with both control points halfway across at the old and new heights.
                path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
            }
            px = x;
            py = y;
        }
        // Only the stroke is drawn: there are no circles at the entries, which the library draws
        // by default, and no fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        canvas.drawPath(path, paint);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setBorderWidth(float width) {
        borderWidth = Utils.convertDpToPixel(width);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }
}
