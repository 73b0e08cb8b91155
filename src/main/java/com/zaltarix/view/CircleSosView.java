/*
 * Shows an integer value as large red text centred in the view, with a small label below it, both
 * placed from the view height. setValue records the value and, on its first call, starts an
 * animation of the sweep angle towards 90. When idle is set, setProgress starts a run towards 90
 * minus the value. One ValueAnimator is reused across runs, and each frame is rounded to one
 * decimal, stored in both currentSweep and sweepAngle, and followed by a redraw when it changes.
 * The animator is paused on detach and resumed on attach rather than discarded.
 */
package com.zaltarix.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CircleSosView extends View {
    private Paint ringPaint;
    private Paint valuePaint;
    private Paint labelPaint;
    private Paint sweepPaint;


    private String label = "S";
    private float sweepAngle;
    DecimalFormat formatter = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
    private int[] gradientColors;
    /**
     * Drawn as a whole number, because setValue and setProgress both truncate their float
     * argument.
     */
    private int value;
    /**
     * A third of the height, also used as the value text size, so the number grows with the view.
     */
    private int radius;
    private int centerX;
    private int centerY;
    private boolean started;
    private int duration = 500;
    private float currentSweep;
    private RectF ovalRect;
    private SweepGradient gradient;
    private ValueAnimator animator;
    /**
     * Cleared when setProgress starts a run and set when the animator ends or is cancelled; while
     * clear, setProgress ignores its input.
     */
    private boolean idle = true;

    public CircleSosView(Context context) {
        this(context, null);
    }

    public CircleSosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The result is truncated: 18 dp at density 2.75 is 49.5 and becomes 49 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(dpToPx(4));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#ffffff"));

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.parseColor("#e60012"));
        valuePaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(Color.parseColor("#e60012"));

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setStrokeWidth(dpToPx(4));
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setDither(true);
        sweepPaint.setStrokeJoin(Paint.Join.ROUND);
        sweepPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientColors = new int[]{Color.parseColor("#fc0914"), Color.parseColor("#fc0914")};
        sweepPaint.setAlpha(255);
        ovalRect = new RectF();


        // dotPaint is declared below without an initializer, so nothing later in construction
        // overwrites this assignment.
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#0076ff"));
    }
    private Paint dotPaint;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: h = 301 gives radius 100 and centerY 150.
        radius = h / 3;
        centerX = w / 2;
        centerY = h / 2;
        // Must follow the centre update, because the sweep gradient is centred there and the value
        // text size is taken from radius.
        initShader();
    }

    private int valueTextHeight;

    private void initShader() {
        gradient = new SweepGradient(centerX, centerY, gradientColors, null);
        sweepPaint.setShader(gradient);
        valuePaint.setTextSize(radius);
        Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
        // Full line height of the value text; onDraw adds a quarter of it to centerY for the
        // baseline.
        valueTextHeight = (int) Math.ceil((fontMetrics.descent - fontMetrics.ascent));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void startSweep() {
        sweepAngle = 90f;
        // The duration is read only when startAnimator first builds the animator, so this value
        // applies only if no animator exists yet.
        duration = 90000;
        startAnimator();
    }


    private void startAnimator() {
        if (animator != null) {
            animator.cancel();
            // The current run stops before its end points are replaced, and the new run begins
            // from the last animated sweep.
            animator.setFloatValues(currentSweep, sweepAngle);
        } else {
            animator = ValueAnimator.ofFloat(currentSweep, sweepAngle);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    String valueStr = formatter.format(value);
                    // Some locales format with a comma as the decimal separator
                    float fixedValue = Float.valueOf(valueStr.contains(",") ? valueStr.replaceAll(",", ".") : valueStr);
                    // sweepAngle takes each frame value, but the end point was already handed to
                    // the animator, so this does not change where the run stops.
                    if (sweepAngle != fixedValue) {
                        currentSweep = fixedValue;
                        sweepAngle = fixedValue;
                        postInvalidate();
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    idle = true;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    idle = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            // Pausing in onDetachedFromWindow keeps the animator and its position, so this resumes
            // the same run.
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.getSaveCount();
        // restoreToCount returns the canvas to the save depth recorded before this save.
        canvas.save();

        String content = value + "";
        float valueTextWidth = valuePaint.measureText(content, 0, content.length());
        // The baseline is a quarter of the line height below centre by integer division: a 40 px
        // line height lowers it by 10 px.
        canvas.drawText(content, centerX - valueTextWidth / 2.0f, centerY + valueTextHeight / 4, valuePaint);
        float labelTextWidth = labelPaint.measureText(label, 0, label.length());
        // The label baseline sits 18 dp above the bottom of the radius: centerY 150, radius 100
        // and 49 px put it at 201.
        canvas.drawText(label, centerX - labelTextWidth / 2.0f, centerY + radius - dpToPx(18), labelPaint);
        canvas.restoreToCount(count);
    }

    public void setProgress(float value) {
        if (idle) {
            this.value = (int) value;
            // The target is 90 minus the value, so value 30 sweeps towards 60.
            this.sweepAngle = 90f - value;
            idle = false;
            startAnimator();
        }
    }

    public void setValue(float value) {
        // No redraw is requested here, so the new number appears on the next invalidate, such as
        // an animation frame.
        this.value = (int) value;
        // started is never cleared, so only the first call starts the sweep.
        if (!started) {
            started = true;
            startSweep();
        }

    }
}
