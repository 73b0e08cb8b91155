/*
 * Fragment base for a presenter-based design: initData, run from onCreate, delegates to loadData,
 * and onDestroy detaches the presenter after the base cleanup.
 */
package app.base;

import app.presenter.BaseView;
import app.presenter.Presenter;

public abstract class BaseMvpFragment<P extends Presenter<V>, V extends BaseView> extends BasePermissionFragment {
    protected P presenter;

    @Override
    public void initData() {
        loadData();
    }

    /** load data */
    protected abstract void loadData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.detachView();
        }
    }
}
