/*
 * Draws a radar chart's value axis: it computes the tick values, places their labels along one
 * spoke, and draws each limit line as a closed polygon around the center. computeAxisValues fills
 * the axis's entries, entryCount, decimals and min/max, and renderAxisLabels then reads these to
 * place and format labels. Positions come from the RadarChart passed in, using its center offsets,
 * scale factor, rotation angle and slice angle.
 */
package app.chart.radar;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class RadarYAxisRenderer extends YAxisRenderer {

    private RadarChart radarChart;

    public RadarYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, RadarChart chart) {
        // No transformer is given to the parent; every position in this class is computed from the
        // radar chart's geometry instead.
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
    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();

        double range = Math.abs(max - min);

        // Nothing is laid out when no labels are wanted or the range is empty or infinite; the
        // entry arrays are emptied, and axisMinimum and axisMaximum keep their earlier values.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.entries = new float[]{};
            mAxis.centeredEntries = new float[]{};
            mAxis.entryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / (double) labelCount;
        // roundToNextSignificant keeps one significant digit; for example, min 0, max 100 and
        // labelCount 5 give rawInterval 20 and interval 20.
        double interval = Utils.roundToNextSignificant(rawInterval);

        // Do not let the interval go below the granularity, if enabled
        if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) {
            interval = mAxis.getGranularity();
        }

        // intervalMagnitude is the power of ten at or below interval (20 gives 10) and
        // intervalSigDigit is its leading digit (2); an interval of 7 has leading digit 7, which
        // is above 5, so it is widened to 10.
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            // 使用更高的数量级，避免类似 0.9 或 90 的间隔
            interval = Math.floor(10 * intervalMagnitude);
        }

        final boolean centeringEnabled = mAxis.isCenterAxisLabelsEnabled();
        // n counts the entries; with centering it starts at 1, which adds one entry beyond the
        // multiples counted below.
        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (mAxis.isForceLabelsEnabled()) {

            // Forced labels are spaced evenly from min to max inclusive: min 0, max 100 and 5
            // labels give step 25 and entries 0, 25, 50, 75, 100.
            float step = (float) range / (float) (labelCount - 1);
            mAxis.entryCount = labelCount;

            if (mAxis.entries.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                // 确认停止时，至少有 "numStops" 个元素。
                mAxis.entries = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                mAxis.entries[i] = v;
                v += step;
            }

            n = labelCount;

            // no forced count
        } else {

            // first is the smallest multiple of interval at or above min (0 for min 0 and interval
            // 20); centering then moves it one interval lower.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (centeringEnabled) {
                first -= interval;
            }

            // last is the largest multiple at or below max, nudged up by nextUp so that the f <=
            // last loop still reaches it despite floating-point error.
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);

            double f;
            int i;
            if (interval != 0.0) {
                for (f = first; f <= last; f += interval) {
                    ++n;
                }
            }

            // One entry is added past the last multiple: for min 0, max 100 and interval 20 the
            // loop counts 0 to 100 (n = 6), and this step makes n = 7, with entries 0 to 120.
            n++;

            mAxis.entryCount = n;

            // The arrays are only reallocated when too small, and a longer array from an earlier
            // call is reused, so entryCount gives the valid length, not entries.length.
            if (mAxis.entries.length < n) {
                // Ensure stops contains at least numStops elements.
                mAxis.entries = new float[n];
            }

            for (f = first, i = 0; i < n; f += interval, ++i) {

                if (f == 0.0) // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                    f = 0.0;

                mAxis.entries[i] = (float) f;
            }
        }

        // set decimals
        if (interval < 1) {
            // decimals gives enough fractional digits for the interval: 0.05 gives ceil(1.30) = 2
            // and 0.2 gives 1, while an interval of 1 or more shows none.
            mAxis.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            mAxis.decimals = 0;
        }

        if (centeringEnabled) {

            if (mAxis.centeredEntries.length < n) {
                mAxis.centeredEntries = new float[n];
            }

            float offset = (mAxis.entries[1] - mAxis.entries[0]) / 2f;

            for (int i = 0; i < n; i++) {
                mAxis.centeredEntries[i] = mAxis.entries[i] + offset;
            }
        }

        // The axis extent is taken from the generated entries, so it can go past the requested
        // range, for example 0 to 120 where 0 to 100 was asked for.
        mAxis.axisMinimum = mAxis.entries[0];
        mAxis.axisMaximum = mAxis.entries[n - 1];
        mAxis.axisRange = Math.abs(mAxis.axisMaximum - mAxis.axisMinimum);
    }

    /**
     * Draws the axis labels on the specified canvas
     * <p>
     * 在指定的画布上绘制轴标签
     *
     */
    @Override
    public void renderAxisLabels(Canvas c) {

        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.getInstance(0, 0);
        float factor = radarChart.getFactor();

        // from and to drop the bottom or top entry when those labels are turned off; to is
        // exclusive.
        int from = mYAxis.isDrawBottomYLabelEntry() ? 0 : 1;
        int to = mYAxis.isDrawTopYLabelEntry() ?
                mYAxis.entryCount
                : mYAxis.entryCount - 1;

        for (int j = from; j < to; j++) {

            // The radius grows from mAxis.axisMinimum by the chart factor. Text is shifted 10 px right of the
            // spoke point.
            float r = (mYAxis.entries[j] - mYAxis.axisMinimum) * factor;

            // Every label lies on the single spoke at the chart's rotation angle, at distance r
            // from the center.
            Utils.getPosition(center, r,
                    radarChart.getRotationAngle(), pOut);

            c.drawText(mYAxis.getFormattedLabel(j), pOut.x + 10, pOut.y, mAxisLabelPaint
            );
        }

        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(pOut);
    }

    /**
     * A single Path is shared by every limit line on every call, and it is reset before each
     * polygon.
     */
    private Path path = new Path();

    @Override
    public void renderLimitLines(Canvas c) {

        List<LimitLine> limitLines = mYAxis.getLimitLines();

        if (limitLines == null)
            return;

        float sliceangle = radarChart.getSliceAngle();
        float factor = radarChart.getFactor();
        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.getInstance(0, 0);

        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            if (!l.isEnabled())
                continue;

            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());

            // Measured from the chart's Y minimum, not from mAxis.axisMinimum as labels are.
            float r = (l.getLimit() - radarChart.getYChartMin()) * factor;

            Path limitPath = path;
            limitPath.reset();

            // There is one vertex per slice, counted from the data set with the most entries, each
            // at the slice index times sliceangle plus the rotation; the first vertex starts the
            // path, and close() joins the last one back to it.
            for (int j = 0; j < radarChart.getData().getMaxEntryCountSet().getEntryCount(); j++) {

                Utils.getPosition(center, r,
                        j * sliceangle + radarChart.getRotationAngle(),
                        pOut);

                if (j == 0) {
                    limitPath.moveTo(pOut.x, pOut.y);
                } else {
                    limitPath.lineTo(pOut.x, pOut.y);
                }
            }
            limitPath.close();

            c.drawPath(limitPath, mLimitLinePaint);
        }
        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(pOut);
    }
}
