package recordlist;

import com.zaltarix.data.RecordItemBean;

import app.presenter.BaseView;

/**
 * The ride list screen as RecordListPresenter drives it.
 */
public interface RecordListView extends BaseView {

    void showProgress();

    void hideProgress();

    void updateEmptyView(boolean hasData);

    void onRecordDeleted(boolean success);

    void openRecordDetail(long recordId);

    /**
     * Called with false when a ride's track could not be fetched for its detail.
     */
    void setDetailLoading(boolean loading);

    void showRecordMenu(RecordItemBean item);
}
