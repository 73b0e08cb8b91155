/*
 * Draws a vertical index of A to Z plus #, one equal-height row per entry, and turns touches on it
 * into letter selections. Each touch's y position is scaled to a row. When that row differs from
 * the last chosen one and lies inside the list, the listener gets the letter, the optional
 * TextView shows it, and the bar redraws. Releasing hides the TextView but keeps the chosen row,
 * which onDraw marks with a filled circle and white bold text while highlighting is on.
 */
package com.zaltarix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltarix.R;

import app.util3.AndroidUtils;

public class ContactSideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    // 索引字母
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no row is chosen; any value outside 0 to 26 marks no row.
     */
    private int chosenIndex = -1;
    private Paint paint = new Paint();
    private TextView textView; // 这个用来显示当前的slidbar选中的字母
    /**
     * Only the two-argument constructor reads this from XML, and 0 falls back to 10 sp in onDraw.
     */
    private int textSizePixel;
    /**
     * When non-zero, this sp size set through setTextSize overrides both the XML size and the
     * default.
     */
    private float textSize;
    private boolean highlight = true;
    private boolean hasBackground;

    public ContactSideBar(Context context) {
        super(context);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactSideBar);
        textSizePixel = ta.getDimensionPixelSize(R.styleable.ContactSideBar_sideBarTextSize, 0);
        ta.recycle();
    }

    public ContactSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取高度
        int height = getHeight();
        // 获取宽度
        int width = getWidth();
        // 获得单个字母平均的高度
        int averageHeightOfSingleLetter = height / LETTERS.length;
        // Rows use integer division of the height: with height 550 each row is 20 px, the last 10
        // px stay empty, and letter i has its baseline at 20 * (i + 1).
        for (int i = 0; i < LETTERS.length; i++) {
            // Every setting is reapplied on each pass, because the paint is reset after each
            // letter, which also clears the chosen row's white colour and fake bold.
            paint.setColor(getResources().getColor(R.color.color_main));
            // 设置文字的字体
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // 设置抗锯齿
            paint.setAntiAlias(true);
            // 设置字体的大小
            if (textSizePixel != 0) {
                paint.setTextSize(textSizePixel);
            } else {
                paint.setTextSize(AndroidUtils.spToPx(getContext(), 10));
            }
            if (textSize != 0) {
                paint.setTextSize(AndroidUtils.spToPx(getContext(), textSize));
            }

            // 获得字母X坐标
            float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // 获得字母Y坐标
            float y = averageHeightOfSingleLetter * i + averageHeightOfSingleLetter;
            // The circle is centred horizontally, raised by half the letter's width above the
            // baseline, with a radius of a quarter of the bar width plus a quarter of the width of
            // A.
            if (i == chosenIndex) {
                if (highlight) {
                    paint.setColor(Color.parseColor("#50d2fa"));
                    // x,y,r
                    canvas.drawCircle(width / 2, y - paint.measureText(LETTERS[i]) / 2, width / 4 + (paint.measureText(LETTERS[0]) * 1 / 4), paint);
                    paint.setColor(Color.parseColor("#ffffff"));
                    paint.setFakeBoldText(true);
                }

            }
            canvas.drawText(LETTERS[i], x, y, paint);
            // 画完图重置paint
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();

        final OnTouchingLetterChangedListener listener = this.listener;

        // 被选中的索引
        final int index = (int) ((y / getHeight()) * LETTERS.length);

        // The index is the touch's share of the height times 27, truncated toward zero: height 540
        // and y = 100 give 5 (F). A drag to y = -10 gives -0.5, which truncates to 0 (A), while y
        // = -30 gives -1 and is ignored.
        switch (action) {
            // On release chosenIndex is kept, so the last row stays marked.
            case MotionEvent.ACTION_UP:
                if (hasBackground) {
                    setBackground(new ColorDrawable(0x10fefefe));
                }
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            // Down, move and every other action select a row, and repeated events on the same row
            // do nothing.
            default:
                if (hasBackground) {
                    setBackground(new ColorDrawable(0x10fefefe));
                }
                // 如果前一个chosen和后一个chosen不同
                // 也就是选中第一次是字母A,第二次不是
                if (chosenIndex != index) {
                    if (index >= 0 && index < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[index]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        // 重新设置chosen
                        chosenIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true for every action keeps the bar receiving the whole gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    // 设置当前选中的是哪一个
    public void setChoosedPosition(int position) {
        // No invalidate here, so the new choice shows on the next draw.
        chosenIndex = position;
    }

    // 当前选中的背景需不需要高亮显示
    public void setChooseLight(boolean isLight) {
        highlight = isLight;
    }

    public void setTextSize(float vTextSize) {
        textSize = vTextSize;
        invalidate();
    }

    // 显示当前选择的字母
    public void setTextView(TextView textView) {
        // With null, no floating letter is shown, but touches still reach the listener.
        this.textView = textView;
    }

}
