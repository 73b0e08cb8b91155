// Stand-in for MPAndroidChart com.github.mikephil.charting.data.LineDataSet: how one line is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
    private Mode mode = Mode.LINEAR;
    private float lineWidth = 2.5f;
    private int fillAlpha = 85;
    private boolean drawCircles = true, drawHorizontalHighlight = true, drawVerticalHighlight = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** In dp, kept between 0.2 and 10 as in the library. */
    public void setLineWidth(float width) {
        // Keeps the clamped width in dp; the library's setLineWidth also converts it to pixels
        // with Utils.convertDpToPixel.
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlight;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlight = enabled;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return drawVerticalHighlight;
    }

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }
}
