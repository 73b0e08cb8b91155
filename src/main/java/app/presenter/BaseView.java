package app.presenter;

/**
 * Marker for the views that presenters are bound to.
 */
public interface BaseView {
}
