/*
 * Draws a moving gradient over the text, giving a shimmer effect. onSizeChanged builds the
 * gradient and matrix once, from the first non-zero width. Each onDraw then slides the gradient by
 * a tenth of that width and schedules another frame 50 ms later. The loop runs only while the
 * attached flag is true: window detach or loss of focus stops it, and reattach or regained focus
 * restarts it with postInvalidate.
 */
package com.zaltarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {

    private LinearGradient gradient;
    private int gradientWidth = 0;
    private int translateX = 0;
    private Matrix matrix;
    private Paint paint;
    /**
     * Cleared when the view leaves the window or loses window focus; onDraw checks it before
     * scheduling another frame.
     */
    private boolean attached = true;
    private boolean animationDisabled;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if it had stopped, so attaching does not start a second chain of
        // delayed invalidations.
        if (!attached && !animationDisabled) {
            postInvalidate();
        }
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (attached && matrix != null && !animationDisabled) {
            // With a width of 200, the offset steps by 20 per frame. After 400 it reaches 420,
            // which is above 2 * 200, so it wraps to -200 and the band sweeps in again from the
            // left.
            translateX += gradientWidth / 10;
            if (translateX > 2 * gradientWidth) {
                translateX = -gradientWidth;
            }
            matrix.setTranslate(translateX, 0);
            gradient.setLocalMatrix(matrix);
            // Each frame schedules the next one, which keeps the animation running without a
            // separate timer.
            postInvalidateDelayed(50);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is built only once, so later size changes keep the first measured width.
        if (gradientWidth == 0) {
            gradientWidth = getMeasuredWidth();
            if (gradientWidth > 0) {
                paint = getPaint();
                // The gradient spans from -width to 0, so it starts just left of the text, and the
                // matrix translation in onDraw slides it across.
                gradient = new LinearGradient(-gradientWidth, 0, 0, 0,
                        new int[]{0x33999999, 0xFF999999, 0x33999999},
                        new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus restarts the frame loop if it had stopped. Losing focus ends it, because
        // attached then becomes false.
        if (!attached && hasWindowFocus && !animationDisabled) {
            postInvalidate();
        }
        attached = hasWindowFocus;
    }
}
