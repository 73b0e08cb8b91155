/*
 * Narrows the chart data provider to charts that return LineData.
 */
package chart.provider;

import com.github.mikephil.charting.data.LineData;

public interface LineChartDataProvider extends ChartDataProvider {

    LineData getLineData();
}
