/*
 * Adds dividers between the items of a RecyclerView, taking the drawable and its thickness from
 * the theme's listDivider by default. getItemOffsets reserves a right gap of the divider's width
 * and a bottom gap of its height for each item. In grid and staggered-grid layouts it leaves out
 * one of the two gaps when the item's adapter position falls in the last row or column. onDraw
 * then paints a horizontal strip under every visible child and a vertical strip to its right,
 * inside those gaps.
 */
package app.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util3.AndroidUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * Kept so that setDivider can convert dp to pixels.
     */
    private Context context;
    private int dividerWidth;
    private int dividerHeight;

    public DividerItemDecoration(Context context) {
        this.context = context;
        // Reads the theme's listDivider drawable. Its intrinsic width and height become the
        // divider thickness.
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.dividerWidth = this.divider.getIntrinsicWidth();
        this.dividerHeight = this.divider.getIntrinsicHeight();
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // Widened by the divider width so that the horizontal strip also covers the corner
            // where it meets the vertical strip to the right.
            int right = child.getRight() + params.rightMargin + this.dividerWidth;
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.dividerHeight;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }

    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + this.dividerWidth;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }

    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 for any other layout manager, such as a linear one. The row and column checks
        // then return false without using it.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }

        return spanCount;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // An item ends a grid row when its one-based position is a multiple of the span count:
            // with 3 spans, positions 2, 5 and 8.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
                return true;
            }
        }

        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 10 items and 3 spans, only position 9 counts as the last row; with 9 items,
            // positions 6 to 8 do.
            if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
                    return true;
                }
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = this.getSpanCount(parent);
        // Uses the adapter's item count, not the number of children attached, so position checks
        // work against the whole data set.
        int childCount = parent.getAdapter().getItemCount();
        int itemPos = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // In a GridLayoutManager the last row gets only a right gap. This branch wins even for the
        // item that is also in the last column. Layout managers without spans fail both checks and
        // get both gaps.
        if (this.isLastRow(parent, itemPos, spanCount, childCount) && layoutManager instanceof GridLayoutManager) {
            outRect.set(0, 0, this.dividerWidth, 0);
        } else if (this.isLastColumn(parent, itemPos, spanCount, childCount)) {
            outRect.set(0, 0, 0, this.dividerHeight);
        } else {
            outRect.set(0, 0, this.dividerWidth, this.dividerHeight);
        }

    }

    public void setDivider(Drawable drawable) {
        this.divider = drawable;
        // A custom drawable always gets a 1 dp thickness in both directions; its intrinsic size is
        // not used.
        this.dividerWidth = AndroidUtils.dpToPx(this.context, 1.0F);
        this.dividerHeight = AndroidUtils.dpToPx(this.context, 1.0F);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Saves and restores the canvas around both passes, keeping the canvas state the same
        // before and after drawing.
        c.save();
        this.drawVertical(c, parent);
        this.drawHorizontal(c, parent);
        c.restore();
    }
}
