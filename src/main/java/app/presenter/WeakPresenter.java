/*
 * Presenter that holds its view through a WeakReference, so the view can still be
 * garbage-collected while attached. Callers attach with attachView and later read the view through
 * getView or isViewAttached.
 */
package app.presenter;

import java.lang.ref.WeakReference;

public class WeakPresenter<V extends BaseView> implements Presenter<V> {

    private WeakReference<V> view;

    @Override
    public void detachView() {
        if (view != null) {
            this.view.clear();
            this.view = null;
        }
    }

    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Returns null when no view was attached, after detachView, or once the referenced view has
     * been collected.
     */
    protected synchronized V getView() {
        if (view != null) {
            V mView = this.view.get();
            if (mView != null) {
                return mView;
            }
        }
        return null;
    }

    protected synchronized boolean isViewAttached() {
        return view != null && view.get() != null;
    }
}
