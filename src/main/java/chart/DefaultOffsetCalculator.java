/*
 * Works out the Y value from which a line data set's fill is drawn: 0, the chart's bottom, or the
 * chart's top. A set whose values cross zero gets 0. Otherwise the choice depends on the sign of
 * that set and on the signs of all line data on the chart.
 */
package chart;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import chart.provider.LineChartDataProvider;

public class DefaultOffsetCalculator implements OffsetCalculator{
    @Override
    public float calculateOffset(LineDataSet dataSet, LineChartDataProvider dataProvider) {

        float offset = 0.0F;

        // axisHeight starts as the chart's top and baseHeight as its bottom; either is reset to 0
        // below depending on the data.
        float axisHeight = dataProvider.getYChartMax();

        float baseHeight = dataProvider.getYChartMin();

        LineData lineData =  dataProvider.getLineData();


        // baseline --> 0  此处考虑负区域，根据dataSet的最小值，整体计算offset
        if(dataSet.getYMax() > 0.0F && dataSet.getYMin() < 0.0F){
            offset = 0.0F;
            return offset;
        } else {
            // 根据全部线图数据的最值确定基线
            if(lineData.getYMax() > 0.0F ){
                axisHeight = 0.0F;
            }

            // Any negative value among all lines moves the bottom choice to 0, so a non-negative
            // set then fills down to 0.
            if(lineData.getYMin() < 0.0F){
                baseHeight = 0.0F;
            }


            // Example: the chart spans 5 to 50 and every line lies between 10 and 40; no negatives
            // exist, so a set from 10 to 40 gets baseHeight, 5, the chart bottom.
            if(dataSet.getYMin() >= 0.0f){
                offset = baseHeight;
            } else
                offset = axisHeight;

            return offset;
        }
    }
}
