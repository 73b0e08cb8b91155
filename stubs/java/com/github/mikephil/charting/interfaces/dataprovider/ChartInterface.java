// Stand-in for MPAndroidChart com.github.mikephil.charting.interfaces.dataprovider.ChartInterface.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface ChartInterface {
    float getYChartMax();

    float getYChartMin();
}
