package chart.provider;

import l2.o_2;

public interface ScatterChartDataProvider extends ChartDataProvider {

    o_2 getScatterData();
}
