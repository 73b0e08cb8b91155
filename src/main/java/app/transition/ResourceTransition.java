/*
 * Contract for showing a loaded resource on a target that exposes its current drawable, a drawable
 * setter and its view.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ResourceTransition<R> {
  interface TransitionTarget{
    Drawable getCurrentDrawable();
    void setDrawable(Drawable drawable);
    View getView();
  }
  boolean transition(R resource, TransitionTarget transitionTarget);
}
