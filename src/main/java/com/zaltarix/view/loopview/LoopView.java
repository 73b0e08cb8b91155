/*
 * Draws a vertical list of strings around a centre row from one scroll offset, scrollY, from which
 * both drawing and the selected index follow. The gesture detector turns drags into direct scrollY
 * changes and flings into an OverScroller run that computeScroll steps through frame by frame.
 * When the finger lifts with no fling running, or when a fling ends, settle rounds scrollY to the
 * nearest item and reports that index. Text size sets the row height, and offset sets how many
 * rows show on each side.
 */
package com.zaltarix.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import app.listener.WheelListener;

/**
 * A wheel of text items: offset items show above and below the selected one in the middle.
 * Dragging or flinging scrolls it; when it settles on an item the listener is told its index.
 */
public class LoopView extends View {
    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector detector;
    private WheelListener listener;
    private LoopGestureDetector.GestureCallback gestureCallback;
    private int offset = 1;
    private int position;
    private int minWidth;
    private float itemHeight;
    /** The scroll in pixels; position * itemHeight when settled. */
    private float scrollY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling at once, so the lift that follows settles in
                // onTouchEvent instead of in computeScroll.
                scroller.forceFinished(true);
                if (gestureCallback != null) gestureCallback.onDown(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so dragging up moves toward
                // later items; scrollTo keeps the result between 0 and maxScroll.
                scrollTo(scrollY + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureCallback != null) gestureCallback.onFling(e1, e2, velocityX, velocityY);
                // Velocity is negated so that a downward fling moves toward earlier items; the end
                // bounds hold the run within 0 to maxScroll.
                scroller.fling(0, (int) scrollY, 0, (int) -velocityY, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }
        });
        initDefaults();
    }

    /** Grey outer items, a dark selected one, text size 16sp. */
    public void initDefaults() {
        outerPaint.setColor(Color.GRAY);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /** The size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        // Each row is twice the text size in pixels, and scrollY is recomputed from position so
        // the selection stays centred at the new size.
        itemHeight = px * 2;
        scrollY = position * itemHeight;
        requestLayout();
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        requestLayout();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setArrayList(List<String> list) {
        items.clear();
        items.addAll(list);
        // Clamps the old selection into the new list: with 3 items and position 5 it becomes 2,
        // and an empty list gives 0.
        setPosition(Math.min(position, Math.max(0, items.size() - 1)));
    }

    public void setPosition(int position) {
        this.position = position;
        scrollY = position * itemHeight;
        invalidate();
    }

    public int getSelectedItem() {
        return position;
    }

    public void setListener(WheelListener listener) {
        this.listener = listener;
    }

    public void setGestureListenerCallBack(LoopGestureDetector.GestureCallback callback) {
        this.gestureCallback = callback;
    }

    private float maxScroll() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private void scrollTo(float y) {
        scrollY = Math.max(0, Math.min(maxScroll(), y));
        invalidate();
    }

    /** Snaps to the nearest item and reports it. */
    private void settle() {
        if (items.isEmpty()) return;
        // Rounding picks the nearest row: scrollY 130 with itemHeight 80 gives 1.625, so position
        // 2 and scrollY 160.
        position = Math.round(scrollY / itemHeight);
        scrollY = position * itemHeight;
        invalidate();
        if (listener != null) listener.onSelected(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settles here only when no fling is running; a fling started by this lift settles later
        // in computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames until the scroller stops, then settles once.
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) settle();
            else postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(minWidth, getSuggestedMinimumWidth());
        // Room for the centre row plus offset rows above and below: offset 1 and itemHeight 80 ask
        // for 240 pixels.
        int height = (int) (itemHeight * (offset * 2 + 1));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - scrollY;
            // Rows more than one row beyond either edge are skipped, since they cannot show.
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // Only the row within half an item of the centre gets the selected paint; shifting the
            // baseline by half of ascent plus descent centres the text on y.
            canvas.drawText(items.get(i), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
