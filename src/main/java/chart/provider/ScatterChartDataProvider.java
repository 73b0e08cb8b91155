/*
 * Narrows the chart data provider to charts that return ScatterData.
 */
package chart.provider;

import com.github.mikephil.charting.data.ScatterData;

public interface ScatterChartDataProvider extends ChartDataProvider {

    ScatterData getScatterData();
}
