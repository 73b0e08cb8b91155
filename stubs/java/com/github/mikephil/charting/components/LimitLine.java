// Stand-in for MPAndroidChart com.github.mikephil.charting.components.LimitLine: a line at one axis value.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import app.chart.ComponentBase;

import com.github.mikephil.charting.utils.Utils;

/**
 * Width (2 dp in pixels) and colour are fixed here; the library's LimitLine lets setLineWidth and
 * setLineColor change them.
 */
public class LimitLine extends ComponentBase {
    private final float limit;
    private final float lineWidth = Utils.convertDpToPixel(2f);
    private final int lineColor = Color.rgb(237, 91, 91);

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Null: a solid line. */
    public DashPathEffect getDashPathEffect() {
        return null;
    }
}
