package app.transition;

/**
 * Animates the view only for a first resource that is not from the memory cache (Glide 3's
 * ViewAnimationFactory); the animated transition is built once and reused.
 */
public class ViewAnimationFactory<T> implements TransitionFactory<T> {
  private final ViewAnimationTransition.AnimationBuilder animationBuilder;
  private ResourceTransition<T> transition;

  ViewAnimationFactory(ViewAnimationTransition.AnimationBuilder animationBuilder) {
    this.animationBuilder = animationBuilder;
  }

  @Override
  public ResourceTransition<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
    if (isFromMemoryCache || !isFirstResource) {
      return ViewTransitionBuilder.get();
    }
    if (transition == null) {
      transition = new ViewAnimationTransition<>(animationBuilder);
    }
    return transition;
  }
}
