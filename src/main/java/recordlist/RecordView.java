package recordlist;

import app.presenter.BaseView;

/**
 * The ride detail screen as RecordPresenter drives it.
 */
public interface RecordView extends BaseView {

    void showRecordData(RecordPresenter.TrackEvent trackData);

    void showNameUpdate(boolean success, String feelings);
}
