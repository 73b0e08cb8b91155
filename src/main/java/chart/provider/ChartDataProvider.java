/*
 * Gives chart renderers what they read from a chart: the transformer and inversion for each Y
 * axis, the chart's combined data and the visible X range.
 */
package chart.provider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.utils.Transformer;

public interface ChartDataProvider extends ChartInterface {

    Transformer getAxis(YAxis.AxisDependency axis);

    BarLineScatterCandleBubbleData getData();

    boolean isInverted(YAxis.AxisDependency axis);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
