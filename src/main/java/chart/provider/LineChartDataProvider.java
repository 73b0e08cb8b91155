package chart.provider;

import l2.j_2;

public interface LineChartDataProvider extends ChartDataProvider {

    j_2 getLineData();
}
