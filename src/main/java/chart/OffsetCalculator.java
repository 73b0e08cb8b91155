/*
 * Contract for choosing the Y value a line data set's fill starts from.
 */
package chart;

import com.github.mikephil.charting.data.LineDataSet;
import chart.provider.LineChartDataProvider;

public interface OffsetCalculator {
    float calculateOffset(LineDataSet dataSet, LineChartDataProvider dataProvider);
}
