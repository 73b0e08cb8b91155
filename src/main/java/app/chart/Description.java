/*
 * Chart caption holding its text, a right alignment and a position point, with an 8 dp text size,
 * smaller than the ComponentBase default.
 */
package app.chart;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * 图表描述/名称
 */
public class Description extends ComponentBase {
    private String text = "Description Label";
    private Paint.Align textAlign = Paint.Align.RIGHT;
    /**
     * Private with no assignment in this class, so getRenderer returns null.
     */
    private MPPointF renderer;


    public Description() {
        super();

        textSize = Utils.convertDpToPixel(8f);
    }

    public MPPointF getRenderer() {
        return renderer;
    }

    public String getText() {
        return text;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
