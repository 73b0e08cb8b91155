// Stand-in for MPAndroidChart com.github.mikephil.charting.data.ChartData: the data sets of one chart and their range.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet> {
    protected final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T d) {
        dataSets.add(d);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The set with the most entries, or null when there is none. */
    public T getMaxEntryCountSet() {
        T max = null;
        for (T set : dataSets) {
            if (max == null || set.getEntryCount() > max.getEntryCount()) {
                max = set;
            }
        }
        return max;
    }

    public float getYMin() {
        return DataSet.bound(dataSets, DataSet::getYMin, false);
    }

    public float getYMax() {
        return DataSet.bound(dataSets, DataSet::getYMax, true);
    }

    public float getXMin() {
        return DataSet.bound(dataSets, DataSet::getXMin, false);
    }

    public float getXMax() {
        return DataSet.bound(dataSets, DataSet::getXMax, true);
    }
}
