package app.chart;

import android.graphics.Paint;

import chartutil.ChartPoint;
import chartutil.ChartUtils;

/**
 * 图表描述/名称
 */
public class Description extends ComponentBase {
    private String text = "Description Label";
    private Paint.Align textAlign = Paint.Align.RIGHT;
    private ChartPoint renderer;


    public Description() {
        super();

        // The description text defaults to 8dp, converted to pixels, instead of the inherited 10.
        textSize = ChartUtils.convertDpToPixel(8f);
    }

    public ChartPoint getRenderer() {
        return renderer;
    }

    public String getText() {
        return text;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
