/*
 * Plays a view animation on the target's view without changing its drawable.
 */
package app.transition;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimationTransition<R> implements ResourceTransition<R> {
  private final AnimationBuilder animationBuilder;

  ViewAnimationTransition(AnimationBuilder animationBuilder) {
    this.animationBuilder = animationBuilder;
  }

  @Override
  public boolean transition(R resource, TransitionTarget transitionTarget) {
    View view = transitionTarget.getView();
    // A null view is skipped. Otherwise any running animation is cleared first so the new one
    // starts from its beginning. The result is false in every case.
    if (view != null) {
      view.clearAnimation();
      Animation animation = animationBuilder.build();
      view.startAnimation(animation);
    }
    return false;
  }

  interface AnimationBuilder{
    Animation build();
  }
}
