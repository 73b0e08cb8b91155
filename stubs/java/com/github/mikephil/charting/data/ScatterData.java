// Stand-in for MPAndroidChart com.github.mikephil.charting.data.ScatterData: the app only names the type.
package com.github.mikephil.charting.data;

public class ScatterData extends BarLineScatterCandleBubbleData<DataSet> {
}
