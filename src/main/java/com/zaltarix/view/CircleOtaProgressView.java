/*
 * Draws a circular progress ring with a full track circle, a clockwise arc from 12 o'clock sized
 * by the current progress, and the whole-number percentage centred as text. setProgress starts a
 * 500 ms ValueAnimator from the last shown value to the new target. updateProgress rounds each
 * frame to one decimal, stores it as both progress and the next start point, and redraws when it
 * changes. The ready flag decides whether setProgress accepts a value: a starting run clears it,
 * an ending or cancelled run sets it, and window focus overwrites it.
 */
package com.zaltarix.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltarix.R;

import app.util3.EmptyAnimatorListener;
import app.util3.FontCache;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CircleOtaProgressView extends View {
    private int maxProgress = 100;

    private float progress = 0;

    private float strokeWidth;

    private int progressColor;

    private int centerX;
    private int centerY;
    private float radius;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private float textWidth;
    private float textHeight;

    private Path arcPath;
    private PathMeasure pathMeasure;
    private float[] position;
    private float[] tangent;
    private RectF arcBounds;

    private ValueAnimator animator;

    public CircleOtaProgressView(Context context) {
        this(context, null);
    }

    public CircleOtaProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleOtaProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first, since initPaints copies strokeWidth and both colours into
        // the paints.
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.color_mainfont, null));
        Typeface fromAsset = FontCache.loadTypeface(getContext().getApplicationContext(), "Reducto_Condensed_SSi_Condensed");
        textPaint.setTypeface(fromAsset);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (int) Math.ceil((fontMetrics.descent - fontMetrics.ascent));

        arcPath = new Path();
        pathMeasure = new PathMeasure();
        position = new float[2];
        tangent = new float[2];


        // dotPaint and glowPaint come from field initializers, which Java runs before this
        // constructor body, so they exist here although they are declared further down.
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(progressColor);

        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(Color.parseColor("#80046be1"));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleOtaProgressView);
        // getDimension returns pixels, so the stroke defaults to 10 px, and the colour fallback -1
        // is opaque white as an ARGB int.
        strokeWidth = typedArray.getDimension(R.styleable.CircleOtaProgressView_circle_stroke_width, 10);
        trackColor = typedArray.getColor(R.styleable.CircleOtaProgressView_circle_bg_color, -1);
        progressColor = typedArray.getColor(R.styleable.CircleOtaProgressView_circle_progress_color, -1);
        typedArray.recycle();

        baseStrokeWidth = strokeWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius uses the height alone and keeps strokeWidth of margin: h = 200 and
        // strokeWidth = 10 give radius 90, an outer stroke edge 95 px from centre and 5 px spare.
        radius = h / 2f - strokeWidth;
        centerX = w / 2;
        centerY = h / 2;
        arcBounds = new RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        if (progress >= 0) {
            arcPath.reset();
            // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise, and the
            // 359.9 factor keeps full progress just short of a closed circle. Progress 50 of 100
            // sweeps 179.95 degrees and ends at 6 o'clock.
            arcPath.addArc(arcBounds, -90, (progress / maxProgress) * 359.9f);
            pathMeasure.setPath(arcPath, false);
            pathMeasure.getPosTan(pathMeasure.getLength(), position, tangent);
            canvas.drawPath(arcPath, progressPaint);
            if (0 != position[0]) {

            }
            // The cast truncates, so 99.9 reads 99 %.
            String text = (int) progress + " %";
            textWidth = textPaint.measureText(text, 0, text.length());
            // The text is centred horizontally by its measured width, and a baseline a third of
            // the line height below centerY sets the digits about mid-height.
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 3, textPaint);
        }
    }

    /**
     * Locale.US symbols fix the separator to a dot, and the pattern rounds to one decimal: 37.46
     * becomes "37.5" and 0.04 becomes ".0", which Float.parseFloat reads as 0.
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

    private void updateProgress(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        String valueStr = percentFormat.format(value);
        // Some locales format with a comma as the decimal separator
        float fixedValue = Float.parseFloat(valueStr.contains(",") ? valueStr.replaceAll(",", ".") : valueStr);
        // Frames whose rounded value matches the shown one cause no redraw. startProgress follows
        // each change, so a restarted run begins from what is on screen.
        if (progress != fixedValue) {
            startProgress = fixedValue;
            progress = fixedValue;
            postInvalidate();
        }
    }

    private float startProgress;
    private float targetProgress;

    private boolean ready = true;
    /**
     * Set when an accepted target is 100 or more and cleared when a lower one is accepted, so one
     * such target gets through setProgress even mid-run.
     */
    private boolean reachedFull;
    private int trackColor;
    private float baseStrokeWidth;
    Paint dotPaint = new Paint();
    Paint glowPaint = new Paint();

    private void startAnimation() {
        if (animator != null) {
            // Cancelling reports to the listener below, which sets ready to true, so it is cleared
            // again for the new run.
            animator.cancel();
            ready = false;
            // The new run starts from the last shown value rather than the old target, and the
            // duration and listeners set at creation carry over.
            animator.setFloatValues(startProgress, targetProgress);
        } else {
            animator = ValueAnimator.ofFloat(startProgress, targetProgress);
            animator.setDuration(500);
            animator.addUpdateListener(CircleOtaProgressView.this::updateProgress);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    ready = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ready = true;
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            animator.cancel();
            // Cancelling fires the listener, which sets ready, so the next setProgress is accepted
            // and builds a fresh animator.
            animator = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Without focus, ordinary setProgress calls are dropped until focus returns, but a first
        // target of 100 or more still passes.
        ready = hasWindowFocus;
    }

    public void setProgress(float progress) {
        // && binds tighter than ||, so a call passes when ready or when it first reaches 100.
        // While animating to 40, setProgress(60) is dropped, but setProgress(100) cancels the run
        // and animates on from the shown value.
        if (ready || progress >= 100 && !reachedFull) {
            if (targetProgress != progress) {
                targetProgress = progress;
                reachedFull = progress >= 100;
                ready = false;
                startAnimation();
            }
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        dotPaint.setColor(this.progressColor);
        postInvalidate();

    }


    public void setProgressNotAnim(float progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Truncates, so 42.9 is drawn as 42.
        this.progress = (int) progress;
        postInvalidate();
    }

}
