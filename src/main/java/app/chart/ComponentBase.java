/*
 * Holds the appearance settings shared by chart components: the enabled switch, offsets, typeface,
 * text size and text color. Subclasses overwrite these defaults in their constructors.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/**
 * ComponentBase base类
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float xOffset = 5f;
    protected float yOffset = 5f;
    protected Typeface typeface = null;
    /**
     * A raw default; setTextSize and the subclass constructors store pixel values instead.
     */
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public ComponentBase() {

    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        // Clamps the size to 6 to 24 dp before converting it to pixels, so 30 becomes 24 dp and
        // getTextSize returns pixels.
        if (size > 24f) {
            size = 24f;
        }
        if (size < 6f) {
            size = 6f;
        }

        this.textSize = Utils.convertDpToPixel(size);
    }
}
