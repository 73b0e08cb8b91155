// Stand-in for MPAndroidChart com.github.mikephil.charting.components.XAxis, on the app's own copy of the
// library's AxisBase (app.chart.AxisBase).
package com.github.mikephil.charting.components;

import app.chart.AxisBase;

public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.TOP;

    public XAxis() {
        labelCount = 6;
    }

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }
}
