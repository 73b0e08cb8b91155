// Stand-in for MPAndroidChart com.github.mikephil.charting.utils.MPPointF: a point (the library pools them; here
// each is new and recycling does nothing).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    public static void recycleInstance(MPPointF instance) {
    }
}
