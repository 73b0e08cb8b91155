/*
 * Picks the transition for a drawable load. Memory-cache hits get ViewTransitionBuilder.get(), and
 * other loads get a cross-fade whose fallback is a fade-in animation. build chooses between these
 * by its two flags. Each of the two cross-fade variants is created on first use and then reused
 * for later builds.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class DrawableCrossFadeFactory<T extends Drawable> implements TransitionFactory<T> {
  private final int durationMillis;
  private final ViewAnimationFactory<T> animationFactory;
  private CrossFadeTransition<T> defaultTransition;
  private CrossFadeTransition<T> firstResourceTransition;

  public DrawableCrossFadeFactory() {
    // The default fade lasts 300 ms, the unit both setDuration and startTransition use.
    this(300);
  }

  public DrawableCrossFadeFactory(int durationMillis) {
    this(
        new ViewAnimationFactory<T>(new FadeInAnimationFactory(durationMillis)), durationMillis);
  }

  DrawableCrossFadeFactory(ViewAnimationFactory<T> factory, int durationMillis) {
    this.animationFactory = factory;
    this.durationMillis = durationMillis;
  }

  @Override
  public ResourceTransition<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
    // The memory-cache check comes before isFirstResource, so a cached first resource also gets
    // ViewTransitionBuilder.get().
    if (isFromMemoryCache){
      return ViewTransitionBuilder.get();
    }else if (isFirstResource){
      return getFirstResourceTransition();
    }else {
      return getDefaultTransition();
    }
  }

  private ResourceTransition<T> getFirstResourceTransition() {
    // Built once with animationFactory.build(false, true); every later first-resource build
    // returns the same instance.
    if (firstResourceTransition == null) {
      ResourceTransition<T> animation = animationFactory.build(false, true);
      firstResourceTransition = new CrossFadeTransition<>(animation, durationMillis);
    }
    return firstResourceTransition;
  }

  private ResourceTransition<T> getDefaultTransition() {
    if (defaultTransition == null) {
      ResourceTransition<T> animation = animationFactory.build(false, false);
      defaultTransition = new CrossFadeTransition<>(animation, durationMillis);
    }
    return defaultTransition;
  }

  private static class FadeInAnimationFactory implements ViewAnimationTransition.AnimationBuilder {
    private final int durationMillis;

    FadeInAnimationFactory(int durationMillis) {
      this.durationMillis = durationMillis;
    }

    /**
     * A fresh AlphaAnimation from fully transparent to opaque is made per call, so each view gets
     * its own animation object.
     */
    @Override
    public Animation build() {
      Animation result = new AlphaAnimation(0f, 1f);
      result.setDuration(durationMillis);
      return result;
    }
  }
}
