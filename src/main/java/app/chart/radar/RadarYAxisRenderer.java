package app.chart.radar;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Y-axis renderer for the radar chart. Labels are placed along the spoke at the chart's rotation
 * angle. Limit lines are drawn as closed polygons with one corner per slice.
 */
public class RadarYAxisRenderer extends YAxisRendererBase {

    private RadarChart radarChart;

    public RadarYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, RadarChart chart) {
        super(viewPortHandler, yAxis, null);
        radarChart = chart;
    }

    /**
     * Performs the computation of axis values.
     * <p>
     * 执行轴值的计算。
     *
     */
    @Override
    protected void computeAxis(float min, float max) {
        int labelCount = axis.s();

        double range = Math.abs(max - min);

        // Returns early with empty arrays when labelCount is zero or the range is zero or
        // infinite, so the step and interval maths below never sees these inputs.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.l = new float[]{};
            axis.m = new float[]{};
            axis.n = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / (double) labelCount;
        double interval = Utils.x(rawInterval);

        // Do not let the interval go below the granularity, if enabled
        if (axis.C() && interval < axis.o()) {
            interval = axis.o();
        }

        // (int) truncates the logarithm toward zero. For example, interval 350 gives log10 ≈ 2.54,
        // so the power is 10^2 = 100 and the leading digit is 3.
        double intervalMagnitude = Utils.x(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // A leading digit of 6 to 9 jumps to the next power of ten. For example, 700 becomes 1000.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            // 使用更高的数量级，避免类似 0.9 或 90 的间隔
            interval = Math.floor(10 * intervalMagnitude);
        }

        final boolean centeringEnabled = axis.w();
        // In the forced branch n is overwritten. Otherwise, with centering on, counting starts at
        // 1.
        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (axis.B()) {

            // With labelCount 1 the float division gives an infinite step, but only l[0] = min is
            // written.
            float step = (float) range / (float) (labelCount - 1);
            axis.n = labelCount;

            // The array is only replaced when it is too small, so it may be longer than n with
            // stale entries past n. Read only the first n entries.
            if (axis.l.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                // 确认停止时，至少有 "numStops" 个元素。
                axis.l = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                axis.l[i] = v;
                v += step;
            }

            n = labelCount;

            // no forced count
        } else {

            // The first stop is min rounded up to a multiple of interval. For example, min 13 with
            // interval 5 gives 15, or 10 with centering.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (centeringEnabled) {
                first -= interval;
            }

            double last = interval == 0.0 ? 0.0 : Utils.v(Math.floor(max / interval) * interval);

            double f;
            int i;
            if (interval != 0.0) {
                for (f = first; f <= last; f += interval) {
                    ++n;
                }
            }

            // One stop beyond the last in-range multiple. For example, min 0, max 100 and interval
            // 20 give 7 stops, 0 to 120, and the topmost becomes the axis top below.
            n++;

            axis.n = n;

            if (axis.l.length < n) {
                // Ensure stops contains at least numStops elements.
                axis.l = new float[n];
            }

            for (f = first, i = 0; i < n; f += interval, ++i) {

                if (f == 0.0) // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                    f = 0.0;

                axis.l[i] = (float) f;
            }
        }

        // set decimals
        if (interval < 1) {
            // For example, interval 0.05 gives ceil(1.30) = 2 decimals.
            axis.o = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.o = 0;
        }

        if (centeringEnabled) {

            if (axis.m.length < n) {
                axis.m = new float[n];
            }

            // Half the spacing of the first two stops, so at least two stops are needed here.
            float offset = (axis.l[1] - axis.l[0]) / 2f;

            for (int i = 0; i < n; i++) {
                axis.m[i] = axis.l[i] + offset;
            }
        }

        // These take the first stop, the last stop and their distance, so they can extend past the
        // data's min and max.
        axis.G = axis.l[0];
        axis.F = axis.l[n - 1];
        axis.H = Math.abs(axis.F - axis.G);
    }

    /**
     * Draws the axis labels on the specified canvas
     * <p>
     * 在指定的画布上绘制轴标签
     *
     */
    @Override
    public void drawLabels(Canvas c) {

        if (!yAxis.f() || !yAxis.z()) {
            return;
        }

        axisLabelPaint.setTypeface(yAxis.c());
        axisLabelPaint.setTextSize(yAxis.b());
        axisLabelPaint.setColor(yAxis.a());

        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.b(0, 0);
        float factor = radarChart.getFactor();

        // Labels cover the indices from..to-1. The two flags decide whether the first and last
        // stops get a label.
        int from = yAxis.U() ? 0 : 1;
        int to = yAxis.V() ?
                yAxis.n
                : yAxis.n - 1;

        for (int j = from; j < to; j++) {

            // The radius grows from axis.G by the chart factor. Text is shifted 10 px right of the
            // spoke point.
            float r = (yAxis.l[j] - yAxis.G) * factor;

            Utils.q(center, r,
                    radarChart.getRotationAngle(), pOut);

            c.drawText(yAxis.n(j), pOut.c + 10, pOut.d, axisLabelPaint
            );
        }

        MPPointF.d(center);
        MPPointF.d(pOut);
    }

    /**
     * A single Path is shared by every limit line to avoid allocating one per draw.
     */
    private Path path = new Path();

    @Override
    public void drawLimitLines(Canvas c) {

        List<LimitLine> limitLines = yAxis.t();

        if (limitLines == null)
            return;

        float sliceangle = radarChart.getSliceAngle();
        float factor = radarChart.getFactor();
        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.b(0, 0);

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            if (!l.f())
                continue;

            limitLinePaint.setColor(l.n());
            limitLinePaint.setPathEffect(l.j());
            limitLinePaint.setStrokeWidth(l.o());

            // Measured from the chart's Y minimum, not from axis.G as labels are.
            float r = (l.m() - radarChart.getYChartMin()) * factor;

            Path limitPath = path;
            // The reset is required because the shared path still holds the previous line's
            // polygon.
            limitPath.reset();

            // One vertex per entry at j × sliceangle plus the rotation. close() joins the last
            // vertex back to the first.
            for (int j = 0; j < radarChart.getData().l()
                    .E0(); j++) {

                Utils.q(center, r,
                        j * sliceangle + radarChart.getRotationAngle(),
                        pOut);

                if (j == 0) {
                    limitPath.moveTo(pOut.c, pOut.d);
                } else {
                    limitPath.lineTo(pOut.c, pOut.d);
                }
            }
            limitPath.close();

            c.drawPath(limitPath, limitLinePaint);
        }
        MPPointF.d(center);
        MPPointF.d(pOut);
    }
}
