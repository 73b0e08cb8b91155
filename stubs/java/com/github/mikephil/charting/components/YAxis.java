// Stand-in for MPAndroidChart com.github.mikephil.charting.components.YAxis, on the app's own copy of the
// library's AxisBase (app.chart.AxisBase).
package com.github.mikephil.charting.components;

import app.chart.AxisBase;

public class YAxis extends AxisBase {
    private final AxisDependency axisDependency;
    private boolean drawTopYLabelEntry = true, drawZeroLine;

    public YAxis(AxisDependency position) {
        axisDependency = position;
        labelCount = 6;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntry() {
        return drawTopYLabelEntry;
    }

    /**
     * Always true here; the library keeps a flag, true by default, that setDrawBottomYLabelEntry
     * can turn off.
     */
    public boolean isDrawBottomYLabelEntry() {
        return true;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
