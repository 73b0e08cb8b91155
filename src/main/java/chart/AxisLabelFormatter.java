package chart;

import app.chart.AxisBase;

/**
 * Turns an axis value into its label text.
 */
public interface AxisLabelFormatter {
    String formatValue(float value, AxisBase axis);
}
