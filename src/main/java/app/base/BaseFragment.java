/*
 * Base fragment that runs a fixed set of overridable hooks for subclasses. onCreate runs initArgs
 * and then initData, and onCreateView inflates the layout from getLayoutId. onViewCreated stores
 * the root view and runs initView, initListener, initObserver and onViewReady in that order.
 * onFirstVisible runs at most once, from whichever of onViewCreated or setUserVisibleHint first
 * sees both a created view and a visible hint. onDestroy disposes the shared disposable group and
 * unsubscribes this fragment from RxSubscriptionHelper, while onResume and onPause report to the
 * MobclickAgent analytics library.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import app.dialog.LoadingDialog;
import app.rx3.DisposableGroup;
import app.util3.RxSubscriptionHelper;

/**
 * BaseFragment类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only after all view hooks have run, so a visibility hint that arrives earlier does not
     * trigger onFirstVisible.
     */
    private boolean viewCreated;
    private LoadingDialog loadingDialog;
    protected DisposableGroup disposables = new DisposableGroup();
    protected View rootView;
    /**
     * Latch for onFirstVisible; nothing here resets it, so the hook fires once per fragment
     * instance.
     */
    protected boolean dataLoaded;
    /**
     * 该fragment是否已destroy
     */
    protected boolean destroyed;

    public void initData() {

    }

    /** 初始化参数 */
    protected void initArgs() {
    }

    protected void onFirstVisible() {

    }

    /**
     * Dismisses any previous dialog first, so at most one loading dialog is tracked; the new one
     * is shown on the child fragment manager.
     */
    protected void showLoading(boolean cancelable) {
        dismissLoading();
        loadingDialog = LoadingDialog.newInstance(null);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show(getChildFragmentManager(), "LoadingDialogFragment");
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** 初始化布局 */
    protected abstract int getLayoutId();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (disposables != null) {
            disposables.dispose();
        }
        RxSubscriptionHelper.unsubscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initView();
        initListener();
        initObserver();
        onViewReady();
        viewCreated = true;
        if (getUserVisibleHint() && !dataLoaded) {
            dataLoaded = true;
            onFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated && !dataLoaded) {
            dataLoaded = true;
            onFirstVisible();
        }
    }

    /**
     * Reads from rootView, which is null until onViewCreated, so calling this earlier throws a
     * NullPointerException.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void initView() {
    }

    public void initListener() {
    }

    public void onViewReady() {
    }

    public void initObserver() {
    }
}
