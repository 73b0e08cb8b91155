package app.transition;

/**
 * Picks the transition for a loaded resource (Glide 3's GlideAnimationFactory).
 */
public interface TransitionFactory<T> {
  ResourceTransition<T> build(boolean isFromMemoryCache, boolean isFirstResource);
}
