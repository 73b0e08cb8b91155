package chart.provider;

import com.github.mikephil.charting.components.YAxis;

import l2.b_2;
import t2.g_2;

public interface ChartDataProvider extends BaseSensorManager {

    g_2 getAxis(YAxis.AxisDependency axis);

    b_2 getData();

    boolean isInverted(YAxis.AxisDependency axis);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
