/*
 * Login screen that shows two LoginFragment instances, phone (type 2) and email (type 3), in one
 * container and starts third-party authorization. Outside debugMode, a social button first needs a
 * ticked agreement box, the platform app installed where one is checked, and a network. It then
 * remembers the platform, registers AuthResultReceiver and launches ThirdPlatformActivity. A
 * success broadcast with openid and nickname goes to the phone fragment's loginWithCredentials.
 * Login results come back as LoginEvent on RxBus: success opens HomeActivity and finishes, failure
 * shows a toast. A Handler shows the loading dialog after a delay (message 200) and dismisses it
 * after a timeout (message 100).
 */
package com.zaltarix.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zaltarix.R;
import com.zaltarix.broadcast.SafeBroadcastReceiver;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.LoginEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.home.HomeActivity;
import com.zaltarix.ui.thirdplatform.ThirdPlatformActivity;
import com.xiwi.shareauth.ShareAuthPlatformType;

import app.util3.ClickThrottle;
import app.util3.CountryUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.dialog.LoadingDialog;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import app.login.fragment.LoginFragment;

import altitude.config.AppConfig;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private TagLogger logger = new TagLogger("LoginActivity");

    private RelativeLayout registerLayout;
    private LinearLayout thirdPartyLayout;
    private LinearLayout wechatButton;
    private LinearLayout qqButton;
    private LinearLayout weiboButton;
    /**
     * Guards registerLoginListener so one activity holds at most one RxBus subscription. onDestroy
     * resets it to false.
     */
    private boolean loginListenerRegistered;
    private Disposable rxSubscription;
    /**
     * Set in startThirdPlatformAuth before the auth activity starts. AuthResultReceiver reads it
     * on success to tell loginWithCredentials which platform authorized.
     */
    private ShareAuthPlatformType authPlatform;
    private LoadingDialog loadingDialog;
    private AuthResultReceiver authReceiver;
    /**
     * Only this fragment receives third-party credentials, and only it is added in initData. The
     * email fragment is added on the first switch to email mode.
     */
    private LoginFragment phoneLoginFragment;
    private LoginFragment emailLoginFragment;
    /**
     * Message 200 shows the loading dialog and 100 dismisses it. Messages that arrive after
     * destroyed is set are dropped, so no dialog is touched once the activity is gone.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 100:
                    dismissLoadingDialog();
                    break;
                case 200:
                    showLoadingDialog();
                    break;
            }
        }
    };
    /**
     * Starts true to match initData, which adds only the phone fragment to the container.
     */
    private boolean phoneLoginMode = true;

    private void loginWithFacebook() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startThirdPlatformAuth(ShareAuthPlatformType.Facebook);
        } else {
            ToastUtils.showToastRes(getApplicationContext(), R.string.network_exception);
        }
    }

    /**
     * The installation check comes first, so a missing QQ app shows its own hint even when
     * offline.
     */
    private void loginWithQq() {
        boolean installed = CountryUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mobileqq");
        if (!installed) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.sharesdk_app_tencent_question);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.network_exception);
        } else {
            startThirdPlatformAuth(ShareAuthPlatformType.QQ);
        }
    }

    /**
     * Either of two Weibo package names counts as installed. Only when both are absent does the
     * hint toast appear.
     */
    private void loginWithWeibo() {
        if (!CountryUtils.isPackageInstalled(this, "com.sina.weibo")
                && !CountryUtils.isPackageInstalled(getApplicationContext(), "com.sina.weibog3")) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.sharesdk_app_weibo_question);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.network_exception);
        } else {
            startThirdPlatformAuth(ShareAuthPlatformType.Sina);
        }
    }

    private void loginWithTwitter() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startThirdPlatformAuth(ShareAuthPlatformType.Twitter);
        } else {
            ToastUtils.showToastRes(getApplicationContext(), R.string.network_exception);
        }
    }

    private void loginWithWechat() {
        logger.errorIfDebug("loginByWechat---" + CountryUtils.isPackageInstalled(this, "com.tencent.mm"));
        if (!CountryUtils.isPackageInstalled(this, "com.tencent.mm")) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.sharesdk_app_wechat_question);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startThirdPlatformAuth(ShareAuthPlatformType.Wechat);
        } else {
            ToastUtils.showToastRes(getApplicationContext(), R.string.network_exception);
        }
    }

    /**
     * Registers on the application context only once and stays registered until onDestroy, so
     * repeated auth attempts share one receiver.
     */
    private void registerAuthReceiver() {
        if (authReceiver == null) {
            authReceiver = new AuthResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltarix.AUTH_CANCEL_ACTION");
            filter.addAction("com.zaltarix.AUTH_LOGIN_SUCCESS_ACTION");
            filter.addAction("com.zaltarix.AUTH_FAILED_ACTION");
            authReceiver.registerBroadcastReceiver(getApplicationContext(), filter);
        }
    }

    private void unregisterAuthReceiver() {
        if (authReceiver != null) {
            authReceiver.unregisterBroadcastReceiver(getApplicationContext());
            authReceiver = null;
        }
    }

    /**
     * Removes both pending messages first, so a queued delayed show cannot reopen the dialog after
     * dismissal and an old 15-second timeout cannot fire.
     */
    private void dismissLoadingDialog() {
        logger.errorIfDebug("dismissLoadingDialog===");
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(200);
        }
        if (loadingDialog != null) {
            logger.errorIfDebug("dismissLoadingDialog===");
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 返回协议是否已勾选
     *
     * @return true or false
     */
    private boolean checkAgreementChecked() {
        // The email box is checked first, then the phone box; either one ticked is enough. If
        // neither is ticked, the read_user_protocol toast is shown before returning false.
        if (emailLoginFragment != null && emailLoginFragment.agreementCheckBox.isChecked()) {
            return true;
        }
        if (phoneLoginFragment != null && phoneLoginFragment.agreementCheckBox.isChecked()) {
            return true;
        }
        ToastUtils.showToastRes(this, R.string.read_user_protocol);
        return false;
    }

    /**
     * The platform is stored and the receiver registered before the auth activity starts, so a
     * result broadcast cannot arrive before either is ready.
     */
    private void startThirdPlatformAuth(ShareAuthPlatformType type) {
        this.authPlatform = type;
        registerAuthReceiver();
        Intent intent = new Intent(this, ThirdPlatformActivity.class);
        intent.setAction("login_auth");
        intent.putExtra("SHARE_TYPE", type.getType());
        startActivity(intent);
    }

    /**
     * Only the first call subscribes. Every event handler returns early once the activity is
     * destroyed, and onDestroy disposes the subscription.
     */
    public void registerLoginListener() {
        if (loginListenerRegistered) {
            return;
        }
        loginListenerRegistered = true;
        rxSubscription = RxBus.get().doSubscribe(LoginEvent.class,
                new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) throws Exception {
                        if (destroyed) {
                            return;
                        }
                        logger.errorIfDebug("registerLoginListener  ==" + loginEvent.code);
                        // Codes other than REQUEST_FAIL and REQUEST_SUCCESS are ignored, and the
                        // loading dialog stays up until its timeout.
                        switch (loginEvent.code) {
                            case RxEvent.REQUEST_FAIL:
                                logger.errorIfDebug("loginEvent.errorCode==" + loginEvent.errorCode);
                                dismissLoadingDialog();
                                // An errorCode of -1 gets the generic message. Any other code is
                                // mapped to a string resource by CountryUtils.getErrorStringRes.
                                if (loginEvent.errorCode != -1) {
                                    ToastUtils.showToast(getApplicationContext(), LoginActivity.this.getString(CountryUtils.getErrorStringRes(loginEvent.errorCode)));
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), LoginActivity.this.getString(R.string.login_error_please_try_again_later));
                                }
                                break;
                            case RxEvent.REQUEST_SUCCESS:
                                dismissLoadingDialog();
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.errorIfDebug("exception ===" + throwable.getMessage());
                        if (destroyed) {
                            return;
                        }
                        dismissLoadingDialog();
                        ToastUtils.showToast(getApplicationContext(), LoginActivity.this.getString(R.string.login_error_please_try_again_later));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * true queues message 200, so the dialog appears 500 ms later unless dismissLoadingDialog runs
     * first and removes it. false, or a null handler after onDestroy, shows the dialog at once.
     */
    public void showLoadingDelayed(boolean isShow) {
        if (handler != null && isShow) {
            handler.sendEmptyMessageDelayed(200, 500);
        } else {
            showLoadingDialog();
        }
    }

    /**
     * Returns the mode in effect afterwards, and does nothing if the requested mode is already
     * active. The third-party and register layouts are visible only in phone mode.
     */
    public boolean switchLoginType(boolean isPhoneLoginMode) {
        if (phoneLoginMode == isPhoneLoginMode) {
            logger.errorIfDebug("switchLoginType ====");
            return phoneLoginMode;
        }
        logger.errorIfDebug("switchLoginType ====" + isPhoneLoginMode);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isPhoneLoginMode) {
            transaction.hide(emailLoginFragment).show(phoneLoginFragment);
            thirdPartyLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.VISIBLE);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("emailLoginFragment");
            // The isAdded check and the tag lookup keep the email fragment from being added to the
            // container twice.
            if (!emailLoginFragment.isAdded() && fragment == null) {
                transaction.add(R.id.register_fragment_layout, emailLoginFragment, "emailLoginFragment");
            }
            transaction.hide(phoneLoginFragment).show(emailLoginFragment);
            thirdPartyLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
        }
        transaction.commit();
        phoneLoginMode = isPhoneLoginMode;
        return phoneLoginMode;
    }

    @Override
    public void initData() {
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_TYPE", 2);
        // After recreation the phone fragment is found again by its tag and reused, and it is
        // added only if it is not already in the container. The email fragment is always created
        // anew here.
        Fragment restoredPhone = getSupportFragmentManager().findFragmentByTag("phoneLoginFragment");
        phoneLoginFragment = restoredPhone instanceof LoginFragment ? (LoginFragment) restoredPhone : LoginFragment.newInstance(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("LOGIN_TYPE", 3);
        emailLoginFragment = LoginFragment.newInstance(bundle1);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!phoneLoginFragment.isAdded()) {
            transaction.add(R.id.register_fragment_layout, phoneLoginFragment, "phoneLoginFragment");
            transaction.commit();
        }
    }

    /**
     * Relies on initViews having already assigned the three button fields. The activity itself is
     * the click listener for all four views.
     */
    @Override
    public void initListeners() {
        registerLoginListener();

        findView(R.id.register_text_view).setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        setToolbarBackground(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        setNavigationIconDrawable(null);
        setActionText(getString(R.string.register));
        thirdPartyLayout = this.findView(R.id.third_party_login_layout);
        registerLayout = this.findView(R.id.register_layout);
        wechatButton = this.findView(R.id.wechat_button);
        qqButton = this.findView(R.id.qq_button);
        weiboButton = this.findView(R.id.weibo_button);
        ImageView logoImage = this.findView(R.id.logo_image);
        TextView logoText = this.findView(R.id.logo_text);
        ImageView iconImage = this.findView(R.id.icon_image);
        TextView iconText = this.findView(R.id.icon_text);
        // In debugMode the Weibo button is hidden and the two label pairs read Facebook and
        // Twitter. This matches onClick, where the wechat button starts Facebook and the qq button
        // starts Twitter.
        if (AppConfig.debugMode) {
            weiboButton.setVisibility(View.GONE);
            logoImage.setImageResource(R.drawable.facebook_write_icon);
            logoText.setText(getString(R.string.login_with_facebook));
            iconImage.setImageResource(R.drawable.twitter_write_icon);
            iconText.setText(getString(R.string.login_with_twitter));
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        // Tied to API 23 (M) because onCreate sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on full-screen
        // layouts, and that flag exists only from API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, so one tap cannot open two auth or register screens.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.register_text_view:
                startActivity(new Intent(getApplicationContext(), RegisterAndFindPasswordActivity.class));
                break;
            case R.id.qq_button:
                // The debugMode paths start Twitter or Facebook without the agreement check or an
                // app installation check.
                if (AppConfig.debugMode) {
                    loginWithTwitter();
                } else {
                    if (!checkAgreementChecked()) {
                        return;
                    }
                    loginWithQq();
                }
                break;
            case R.id.wechat_button:
                if (AppConfig.debugMode) {
                    loginWithFacebook();
                } else {
                    if (!checkAgreementChecked()) {
                        return;
                    }
                    loginWithWechat();
                }
                break;
            case R.id.weibo_button:
                if (!AppConfig.debugMode) {
                    if (!checkAgreementChecked()) {
                        return;
                    }
                    loginWithWeibo();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            applyHeaderMargin();
            View view = getWindow().getDecorView();
            if (view != null) {
                // ORs the flag into the existing value so other system UI flags are kept while the
                // status bar icons switch to the light-bar style.
                int flag = view.getSystemUiVisibility();
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(flag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered, the handler's queue cleared and the RxBus subscription
        // disposed, so no broadcast, delayed message or login event reaches this activity after it
        // is destroyed.
        unregisterAuthReceiver();
        loginListenerRegistered = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (rxSubscription != null) {
            rxSubscription.dispose();
            rxSubscription = null;
        }
        emailLoginFragment = null;
        phoneLoginFragment = null;
    }

    /**
     * Each call creates a new dialog and replaces the stored reference. It also queues message 100
     * to dismiss it after 15 seconds if no login event does so first.
     */
    public void showLoadingDialog() {
        this.loadingDialog = LoadingDialog.newInstance(null);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(100, 15000);
        }
    }

    /**
     * Receives the three auth result actions registered in registerAuthReceiver. A failure shows a
     * toast, a cancel is only logged, and a success is passed on to the phone fragment.
     */
    private final class AuthResultReceiver extends SafeBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.zaltarix.AUTH_FAILED_ACTION": // 授权失败
                            ToastUtils.showToastRes(getApplicationContext(), R.string.login_error_please_try_again_later);
                            break;
                        case "com.zaltarix.AUTH_CANCEL_ACTION": // 取消操作
                            logger.errorIfDebug("--AUTH_CANCEL_ACTION");
                            break;
                        case "com.zaltarix.AUTH_LOGIN_SUCCESS_ACTION":
                            String openId = intent.getStringExtra("AUTH_OPENID_KEY");
                            String nickname = intent.getStringExtra("AUTH_NICKNAME_KEY");
                            int platform = authPlatform.getType();
                            logger.errorIfDebug("--" + openId + "----" + nickname + "---" + platform);
                            // Both openid and nickname must be non-empty; if either is missing,
                            // the attempt counts as failed and only a toast is shown.
                            if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(openId)) {
                                ToastUtils.showToastRes(getApplicationContext(), R.string.login_error_please_try_again_later);
                            } else {
                                if (destroyed) {
                                    return;
                                }
                                if (phoneLoginFragment != null) {
                                    phoneLoginFragment.loginWithCredentials(openId, nickname, authPlatform.getType());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
}
