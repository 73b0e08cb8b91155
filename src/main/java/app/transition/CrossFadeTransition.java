/*
 * Fades from the drawable a target already shows to a new one, and hands the new drawable to a
 * fallback transition when the target shows nothing.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition<T extends Drawable> implements ResourceTransition<T> {
  private final int duration;
  private final ResourceTransition<T> fallback;

  public CrossFadeTransition(ResourceTransition<T> fallback, int duration) {
    this.fallback = fallback;
    this.duration = duration;
  }

  @Override
  public boolean transition(T current, TransitionTarget view) {
    Drawable previous = view.getCurrentDrawable();
    // Returns true when it set the drawable itself; the fallback branch returns false and ignores
    // the fallback's own result.
    if (previous != null) {
      final TransitionDrawable transitionDrawable = new TransitionDrawable(
          new Drawable[] { previous, current });
      transitionDrawable.setCrossFadeEnabled(true);
      transitionDrawable.startTransition(duration);
      view.setDrawable(transitionDrawable);
      return true;
    } else {
      fallback.transition(current, view);
      return false;
    }
  }
}
