/*
 * Lets subclasses skip start and repeat callbacks; they still implement end and cancel.
 */
package app.util3;

import android.animation.Animator;

public abstract class EmptyAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
