/*
 * Holds the state of one chart axis: drawing switches, line and grid styles, limit lines, label
 * values and the value range. calculate derives axisMinimum, axisMaximum and axisRange from the
 * data extremes padded by spaceBottom and spaceTop, unless a custom minimum or maximum is set.
 * Labels come from the first entryCount values of entries. getFormattedLabel formats them through
 * a formatter that getValueFormatter creates on demand to match decimals, and getLongestLabel
 * scans them for the widest text.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.LimitLine;

import java.util.ArrayList;
import java.util.List;

import chart.AxisLabelFormatter;
import chart.FloatFormatter;
import com.github.mikephil.charting.utils.Utils;

/**
 * 坐标轴基类
 */
public abstract class AxisBase extends ComponentBase {
    /**
     * 格式化
     */
    protected AxisLabelFormatter valueFormatter;
    /**
     * 数字的位数（小数点后多少位）
     */
    public int decimals;
    /**
     * 轴线颜色
     */
    private int axisLineColor = Color.GRAY;
    /**
     * 轴线的宽度
     */
    private float axisLineWidth = 1f;
    /**
     * 字符串长度
     */
    private int maxLabelLength = 6;

    /**
     * Filled by code outside this class; only the first entryCount values are treated as labels.
     */
    public float[] entries = new float[]{};
    public float[] centeredEntries = new float[]{};
    /**
     * 是否画网格
     */
    protected boolean drawGridLines = false;
    /**
     * 是否画轴线
     */
    protected boolean drawAxisLine = false;
    /**
     * 是否画网格
     */
    protected boolean drawGridLinesEnabled = true;
    /**
     * 是否画标签
     */
    protected boolean drawLabelsEnabled = true;
    /**
     * 是否显示图表背后的限制线
     */
    protected boolean drawLimitLinesBehindData = true;
    /**
     * 是否强制标签数量
     */
    protected boolean forceLabels = false;
    /**
     * 用于绘制轴线的效果（虚线，点线）
     */
    private DashPathEffect axisLineDashPathEffect = null;
    /**
     * 是否画限制线
     */
    protected boolean drawLimitLines = false;
    /**
     * 是指定的值或仅为使下一个值整齐停留在上方
     */
    protected float spaceTop = 0.0f;
    /**
     * 是指定的值或仅为使下一个值整齐地停留在底部
     */
    protected float spaceBottom = 0.0f;
    /**
     * 是否使用自定义轴最小值
     */
    protected boolean customAxisMin = false;
    /**
     * 是否使用自定义的最大值轴
     */
    protected boolean customAxisMax = false;
    /**
     * 轴的最大值(Y)
     */
    public float axisMaximum = 0f;
    /**
     * 轴的最小值（Y）
     */
    public float axisMinimum = 0f;
    /**
     * 轴坐标范围(Y)
     */
    public float axisRange = 0f;

    /**
     * getLimitLines returns this same list, so callers add or remove lines directly on the axis.
     */
    protected List<LimitLine> limitLines;

    private int gridColor = Color.GRAY;

    protected float gridLineWidth = 1f;

    private DashPathEffect gridDashPathEffect = null;

    public int labelCount;

    /**
     * Number of valid label values in entries (the array may be longer).
     */
    public int entryCount;

    protected float granularity = 1f;

    protected boolean granularityEnabled = false;

    protected boolean centerAxisLabels = false;

    private float labelRotationAngle = 1f;

    public boolean isDrawLimitLines() {
        return drawLimitLines;
    }

    public AxisBase() {
        super();

        // Replaces the raw ComponentBase defaults with pixel values converted from dp.
        textSize = Utils.convertDpToPixel(10f);
        xOffset = Utils.convertDpToPixel(5f);
        yOffset = Utils.convertDpToPixel(5f);
        limitLines = new ArrayList<>();
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    /**
     * Reads drawGridLines, not drawGridLinesEnabled, which is the flag setDrawGridLines changes.
     */
    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineWidth(float width) {
        // Takes dp and stores pixels, so getAxisLineWidth returns pixels.
        axisLineWidth = Utils.convertDpToPixel(width);
    }

    /**
     * Marks the minimum as custom so calculate keeps it. The range uses the current maximum; min
     * 20 against max 100 gives 80.
     */
    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
        axisRange = Math.abs(axisMaximum - axisMinimum);
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLinesEnabled = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabelsEnabled = enabled;
    }

    public void setSpaceBottom(float spaceBottom) {
        this.spaceBottom = spaceBottom;
    }

    public void setSpaceTop(float spaceTop) {
        this.spaceTop = spaceTop;
    }

    /**
     * With data from 10 to 50, spaceBottom 2 and spaceTop 5, this gives min 8, max 55 and range
     * 47. setAxisMinimum must come before this call for the custom minimum to hold.
     */
    public void calculate(float yMinIndex, float yMaxIndex) {
        // if custom, use value as is, else use data value
        float min = customAxisMin ? axisMinimum : (yMinIndex - spaceBottom);
        float max = customAxisMax ? axisMaximum : (yMaxIndex + spaceTop);

        // temporary range (before calculations)
        float range = Math.abs(max - min);

        // in case all values are equal
        if (range == 0f) {
            // Widens a zero range by one on each side, so 5 to 5 becomes 4 to 6 and the range is
            // never zero. This also applies when a custom minimum equals the maximum.
            max = max + 1f;
            min = min - 1f;
        }

        this.axisMinimum = min;
        this.axisMaximum = max;

        // actual range
        this.axisRange = Math.abs(max - min);
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public float getGranularity() {
        return granularity;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public String getFormattedLabel(int index) {
        // Positions at or past entryCount give "" even when the array is longer.
        if (index < 0 || index >= entries.length || index >= entryCount) {
            return "";
        } else {
            return getValueFormatter().formatValue(entries[index], this);
        }
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public DashPathEffect getAxisLineDashPathEffect() {
        return axisLineDashPathEffect;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    public int getMaxLabelLength() {
        return maxLabelLength;
    }

    /**
     * 获取该轴的所有限制线。
     */
    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public String getLongestLabel() {
        String longest = "";

        // Runs over the whole array, but entries past entryCount format as "" and never win. On a
        // tie, the earlier label is kept.
        for (int i = 0; i < entries.length; i++) {
            String text = getFormattedLabel(i);

            if (text != null && longest.length() < text.length()) {
                longest = text;
            }
        }

        return longest;
    }

    public AxisLabelFormatter getValueFormatter() {
        // if we don't have a custom formatter, create one now
        if (valueFormatter == null ||
                (valueFormatter instanceof FloatFormatter &&
                        ((FloatFormatter) valueFormatter).getDigits() != this.decimals)) {
            valueFormatter = new FloatFormatter(this.decimals);
        }

        return valueFormatter;
    }

    public boolean isForceLabelsEnabled() {
        // Forcing the label count applies only when labelCount is positive.
        return forceLabels && labelCount > 0;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLinesEnabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabelsEnabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }
}
