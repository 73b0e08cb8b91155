// Stand-in for MPAndroidChart com.github.mikephil.charting.data.BarLineScatterCandleBubbleData.
package com.github.mikephil.charting.data;

public abstract class BarLineScatterCandleBubbleData<T extends DataSet> extends ChartData<T> {
}
