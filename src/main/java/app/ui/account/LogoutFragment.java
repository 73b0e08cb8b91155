/*
 * Final step of account cancellation. It shows the current user id and, after a confirm dialog,
 * sends the authorize token from its arguments together with the net token to the cancel endpoint.
 * On success the user is logged out locally, the clip cache is cleared and the app restarts. An
 * error code shows a mapped toast and a thrown error a generic one, while tapping the root view
 * closes the activity.
 */
package app.ui.account;

import app.api.request.CancelAccountRequest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.rxbus.GenericSchedulersSingleTransformer;

import app.user.api.UserApi;
import app.base.BaseFragment;
import app.cache.ClipDataManager;
import app.account.AccountManager;
import app.account.UserProfileManager;
import app.util3.AppInfoUtils;
import app.util3.CountryUtils;
import app.util3.DialogUtils;
import app.util3.SafeClickListener;
import app.util3.ToastUtils;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

import api.ApiClient;

import response.ApiResponse;

public class LogoutFragment extends BaseFragment {

    /**
     * Read in initArgs from the "token" argument set by newInstance, and sent as the authorize
     * field of the cancel request.
     */
    private String token;

    private void showLogoutDialog() {
        DialogUtils.showTwoButtonDialog(requireContext(), getString(R.string.tips),
                getString(R.string.logout_tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first button only closes the dialog; no request is sent.
                        dialog.dismiss();

                    }
                }, getString(R.string.nav_confirm_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoading(true);
                        CancelAccountRequest cancelAccountRequest = (CancelAccountRequest) new UserApi(ApiClient.getConfig()).cancelAccount()
                                .setAuthorize(token)
                                .setNetToken(UserProfileManager.getInstance().getNetToken());

                        disposables.add(Single.fromObservable(cancelAccountRequest.cancelAccount())
                                .compose(new GenericSchedulersSingleTransformer<>())
                                .subscribe(new Consumer<ApiResponse>() {
                                    @Override
                                    public void accept(ApiResponse response) {
                                        dismissLoading();

                                        // Logout and clip cleanup run before the restart, which
                                        // goes through the application instance rather than this
                                        // fragment's context.
                                        if (response.isSuccess()) {
                                            AccountManager.getInstance().logout();
                                            ClipDataManager.getInstance().clearClip();
                                            AppInfoUtils.restartApp(SkiApplication.instance);
                                        } else {
                                            ToastUtils.showErrorToast(requireContext(), CountryUtils.getMessageResId(response.getCode()));
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        dismissLoading();
                                        ToastUtils.showToast(requireContext(),
                                                getString(R.string.http_request_fail));
                                    }
                                }));
                    }
                });
    }

    /**
     * The token may be empty. It is kept in the arguments bundle, so it is restored when the
     * fragment is recreated.
     */
    public static LogoutFragment newInstance(String token) {
        Bundle args = new Bundle();
        args.putString("token", token);
        LogoutFragment fragment = new LogoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_logout;
    }

    @Override
    public void initArgs() {
        super.initArgs();
        // Requires creation through newInstance, which always sets the arguments this line reads.
        token = getArguments().getString("token");
    }

    @Override
    public void initListener() {
        super.initListener();
        TextView tvAccountContent = (TextView) findView(R.id.tv_account_content);
        // The account tip is filled with the user id, not the phone number or email.
        tvAccountContent.setText(getString(R.string.current_account_tip, UserProfileManager.getInstance().getUserId()));

        TextView tvLogout = (TextView) findView(R.id.tv_logout);
        tvLogout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                showLogoutDialog();
            }
        });

        // A tap on the root, outside child views that take the click, closes the whole activity.
        View root = findView(R.id.root);
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                requireActivity().finish();
            }
        });
    }
}
