package chart;

import chart.util.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

/**
 * Turns a value into label text; the other arguments give context.
 */
public interface ValueFormatter {
    String formatValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
