/*
 * Marker type for presenters bound to a BaseView subtype; it exposes only view detachment.
 */
package app.presenter;

public interface Presenter<V extends BaseView> {

    void detachView();
}
