package app.util3;

import android.graphics.Color;

public class ColorUtils {

    /** Hue in degrees, saturation and value in 0..1, to {red, green, blue} in 0..255. */
    public static int[] hsvToRgb(float h, float s, float v) {
        int color = Color.HSVToColor(new float[]{h, s, v});
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
