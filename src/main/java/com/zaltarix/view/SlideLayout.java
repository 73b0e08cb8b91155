/*
 * Lets the user drag the first child horizontally with a ViewDragHelper, from its laid-out
 * position toward the right edge. When the child is released near that edge, it stays there and
 * the CancelListener is notified; otherwise it settles back. onSizeChanged and onLayout record the
 * width, origin and drag range that the DragCallback reads. computeScroll advances the settle
 * animation frame by frame.
 */
package com.zaltarix.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SlideLayout extends RelativeLayout {

    private Point origin = new Point();
    private CancelListener cancelListener;
    private ViewDragHelper dragHelper;
    /**
     * Set only in onFinishInflate, so the layout must be inflated from XML with at least one child
     * before onLayout runs.
     */
    private View contentView;
    private int width;
    /**
     * Half of the free width beside the child; it is reported as the horizontal drag range.
     */
    private int maxDragOffset;

    public SlideLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // A fling must reach 400 dp per second to count as a fling, converted to pixels by the
        // screen density.
        float velocity = 400 * getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(velocity);
    }

    @Override
    public void computeScroll() {
        // Keeps posting animation frames until the helper reports that settling has finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Ends any drag in progress when the gesture ends, so a later gesture starts clean.
            dragHelper.cancel();
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        origin.x = contentView.getLeft();
        origin.y = contentView.getTop();
        // For example, with width 1080 and a content width of 800, the offset is (1080 - 800) / 2
        // = 140.
        maxDragOffset = (width - contentView.getWidth()) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes run before the layout pass that follows them, so onLayout sees the current
        // width.
        this.width = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consumes the event so the helper receives the whole gesture.
        return true;
    }

    public void setOnCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public interface CancelListener {

        void cancel();
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child can be dragged.
            return child == contentView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = origin.x;
            final int rightBound = width - contentView.getWidth();
            // Keeps the child between its home position and the point where its right side meets
            // the layout's right edge. With width 1080 and child width 800, the right bound is
            // 280.
            return Math.min(Math.max(left, leftBound), rightBound);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return maxDragOffset;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            // The left position is taken as a fraction of the total free width. With a free width
            // of 280, a release at left 270 gives about 0.964.
            float percent = left * 1.0f / (width - contentView.getWidth());
            // Releasing at 95% or more, without moving left, leaves the child where it is and
            // reports a cancel; otherwise it goes back to its origin.
            if (percent >= 0.95f && xvel >= 0) {
                dragHelper.settleCapturedViewAt(left, origin.y);
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
            } else {
                dragHelper.settleCapturedViewAt(origin.x, origin.y);
            }
            // Starts the redraws that make computeScroll run the settle animation.
            invalidate();
        }
    }
}
