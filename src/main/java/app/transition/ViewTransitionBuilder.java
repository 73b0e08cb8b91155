package app.transition;

/**
 * The transition that does nothing, so the target sets the resource itself (Glide 3's NoAnimation).
 */
public class ViewTransitionBuilder<R> implements ResourceTransition<R> {
  private static final ViewTransitionBuilder<?> NO_TRANSITION = new ViewTransitionBuilder<>();

  @SuppressWarnings("unchecked")
  public static <R> ResourceTransition<R> get() {
    return (ResourceTransition<R>) NO_TRANSITION;
  }

  @Override
  public boolean transition(R resource, TransitionTarget transitionTarget) {
    return false;
  }
}
