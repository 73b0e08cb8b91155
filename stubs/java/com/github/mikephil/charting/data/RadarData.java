// Stand-in for MPAndroidChart com.github.mikephil.charting.data.RadarData.
package com.github.mikephil.charting.data;

public class RadarData extends ChartData<DataSet> {
}
