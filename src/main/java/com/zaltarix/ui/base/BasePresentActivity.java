/*
 * Adds a presenter to the base screen: init creates it through initPresenter before the layout is
 * set, and onDestroy detaches its view after the base teardown.
 */
package com.zaltarix.ui.base;

import app.presenter.BaseView;
import app.presenter.Presenter;

public abstract class BasePresentActivity<P extends Presenter<V>, V extends BaseView> extends BaseActivity {

    protected P presenter;

    @Override
    public void init() {
        initPresenter();
    }

    protected abstract void initPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the detach when initPresenter left the presenter null.
        if (null != presenter) {
            presenter.detachView();
        }
    }
}
