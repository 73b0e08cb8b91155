package com.zaltarix.view.loopview;

import android.view.MotionEvent;

/**
 * The touch events of a LoopView that its owner may listen to.
 */
public class LoopGestureDetector {

    public interface GestureCallback {
        void onDown(MotionEvent e);

        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
}
