// Stand-in for MPAndroidChart com.github.mikephil.charting.data.DataSet (with BaseDataSet): entries, their range,
// label and colours.
package com.github.mikephil.charting.data;

import java.util.List;
import java.util.function.ToDoubleFunction;

public class DataSet {
    protected final List<Entry> entries;
    private final String label;
    private int color = 0xff8ceaff, highLightColor = 0xffffbb73, gradientStart, gradientEnd;
    private boolean drawValues = true;

    public DataSet(List<Entry> entries, String label) {
        // A null list is kept as null here, so the getters then throw; the library puts an empty
        // list in its place.
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Scans the entries on every call, where the library caches the range and refreshes it only
     * through calcMinMax.
     */
    public float getYMin() {
        return bound(entries, Entry::getY, false);
    }

    public float getYMax() {
        return bound(entries, Entry::getY, true);
    }

    public float getXMin() {
        return bound(entries, Entry::getX, false);
    }

    public float getXMax() {
        return bound(entries, Entry::getX, true);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setGradientColor(int startColor, int endColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
    }

    public int[] getGradientColor() {
        return new int[]{gradientStart, gradientEnd};
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** The largest or smallest value over the items, starting from -/+Float.MAX_VALUE as the library does. */
    static <E> float bound(Iterable<E> items, ToDoubleFunction<E> value, boolean largest) {
        float bound = largest ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (E item : items) {
            float v = (float) value.applyAsDouble(item);
            bound = largest ? Math.max(bound, v) : Math.min(bound, v);
        }
        return bound;
    }
}
