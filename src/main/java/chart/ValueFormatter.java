/*
 * Contract for turning one chart value, with its entry context, into label text.
 */
package chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
    String formatValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
