/*
 * Lists the user's saved records above a statistics summary, with loading and deletion driven by
 * RecordListPresenter through the RecordListView callbacks. initPresenter creates the presenter
 * and binds this view. initData then hands it the recycler and refresh layout and observes the
 * statistics LiveData, whose updates arrive in onChanged. Deleting goes through a confirmation
 * dialog, a non-cancelable loading dialog and the presenter's deleteRecord, ending in
 * onRecordDeleted, which dismisses the loading dialog and shows the result. openRecordDetail
 * starts RecordActivity with the record id extra it requires.
 */
package com.zaltarix.ui.record;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.ExerciseStatisticsBean;
import com.zaltarix.data.RecordItemBean;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.view.CustomSwipeRefreshLayout;

import app.dialog.BaseDialogFragment;
import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import recordlist.RecordListPresenter;
import recordlist.RecordListView;
import app.account.ExerciseStatisticsManager;
import app.util3.LocaleUtils;
import app.util3.NumberUtils;
import app.util3.TagLogger;
import app.util3.TimeFormatUtils;
import app.util3.ToastUtils;

public class RecordListActivity extends BasePresentActivity<RecordListPresenter, RecordListView>
        implements RecordListView, BaseDialogFragment.CancelListener, Observer<ExerciseStatisticsBean> {
    private RecyclerView recordList;
    private TextView emptyView;
    private TextView statisticsView;
    private LoadingDialog loadingDialog;
    private CustomSwipeRefreshLayout refreshLayout;
    private TagLogger log = new TagLogger("RecordListActivity");

    /**
     * Fills the same statistics_tip string with its arguments in a language-dependent order. The
     * cn and tw strings get distance first; all other languages get count first, with the drop and
     * total count also swapped.
     */
    private void showStatistics(ExerciseStatisticsBean bean) {
        String language = LocaleUtils.getLanguage(getApplicationContext());
        // Total time is parsed as a long, for example "3600" gives 3600, and unparsable text falls
        // back to 0 before formatting.
        long dt = NumberUtils.parseLongOrDefault(bean.act_total_time, 0L);
        String time = TimeFormatUtils.formatDuration(dt);
        String statistics;
        if (language.equalsIgnoreCase("cn") || language.equalsIgnoreCase("tw")) {
            statistics = getString(R.string.statistics_tip, bean.act_total_distance,
                    time, bean.act_total_count, bean.act_max_drop, bean.act_total_nums);
        } else {
            statistics = getString(R.string.statistics_tip, bean.act_total_count, time,
                    bean.act_total_distance, bean.act_total_nums, bean.act_max_drop);
        }
        statisticsView.setText(statistics);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    public void initData() {
        // This second attach passes the list and refresh widgets, so initViews must have found
        // them before this runs.
        presenter.attachView(this, recordList, refreshLayout);
        // Bound to this activity's lifecycle, so onChanged is delivered only while the activity is
        // active and stops on destroy.
        ExerciseStatisticsManager.getInstance().getStatisticsLiveData().observe(this, this);
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.record_list_title));
        setIconResource(R.drawable.ic_back_green);
        statisticsView = findView(R.id.tv_statistics);
        // Hidden until onChanged delivers statistics with a non-zero total time.
        statisticsView.setVisibility(View.GONE);
        refreshLayout = findView(R.id.refreshLayout);
        recordList = findView(R.id.recyclerView);
        emptyView = findView(R.id.emptyView);
    }

    @Override
    public void hideProgress() {
        // The null guard lets this run even when no loading dialog is showing, and clearing the
        // field keeps a second call harmless.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isTipVisible() {
        return true;
    }

    @Override
    public void updateEmptyView(boolean show) {
        // true shows the list and hides the empty view; false does the reverse.
        recordList.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRecordDeleted(boolean result) {
        // Closes the loading dialog opened in the delete confirmation before reporting the
        // outcome.
        hideProgress();
        ToastUtils.showMessage(getApplicationContext(), result ? R.string.delete_succ :
                R.string.delete_falid);
    }

    @Override
    public void openRecordDetail(long recordId) {
        Intent intent = new Intent(getApplicationContext(), RecordActivity.class);
        intent.putExtra("KEY_HISTORY_TRACK_RECORD_ID", recordId);
        startActivity(intent);
    }

    @Override
    public void onCancel() {
        presenter.cancelRequests();
    }

    @Override
    public void showProgress() {
        // Each call builds a new dialog and overwrites the field. setCancelable(false) keeps back
        // presses from closing it, so only hideProgress removes it.
        loadingDialog = LoadingDialog.newInstance(null);
        loadingDialog.setCancelListener(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    @Override
    protected void initPresenter() {
        presenter = new RecordListPresenter(getApplicationContext());
        presenter.attachView(this);
    }

    @Override
    public void showRecordMenu(RecordItemBean bean) {
        // Confirmation before deletion, with the destructive OK button coloured red.
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setCancelColor(R.color.main_color);
        dialog.setOkColor(R.color.red);
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkText(getString(R.string.ok));
        dialog.setMessage(getString(R.string.delete_record_message));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                // The loading dialog stays up until onRecordDeleted dismisses it.
                dialog.dismiss();
                showProgress();
                // The bean itself is passed along, and completion comes back through
                // onRecordDeleted.
                presenter.deleteRecord(bean);
            }
        });
        dialog.show(getSupportFragmentManager(), "DeleteRecordDialog");
    }

    @Override
    public void setDetailLoading(boolean success) {
        // Only failures are reported; a successful detail load shows nothing here.
        if (!success) {
            ToastUtils.showMessage(getApplicationContext(), R.string.export_track_failed);
        }
    }

    @Override
    public void onChanged(ExerciseStatisticsBean statisticsBean) {
        log.errorIfDebug("onChanged ==" + statisticsBean);
        // Only the exact text "0" counts as no activity; null statistics also hide the view.
        if (statisticsBean != null && !"0".equals(statisticsBean.act_total_time)) {
            statisticsView.setVisibility(View.VISIBLE);
            showStatistics(statisticsBean);
        } else {
            statisticsView.setVisibility(View.GONE);
        }
    }
}
