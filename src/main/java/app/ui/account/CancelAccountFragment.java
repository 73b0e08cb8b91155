/*
 * Drives the verification step of cancelling the account. It reads the saved login type and
 * account from preferences, then shows a code form for phone or mail logins, or a platform row for
 * any other type. Phone users pass a captcha dialog before a code is requested, and their resend
 * timer comes from the shared CountdownManager through onTick and onFinish; mail users use the
 * local countdownHandler. Send-code results arrive as an AccountEvent on RxBus and go to
 * handleSendCodeResult. A six-digit code is submitted by requestCancelAccount, whose authorize
 * value is handed to the activity's logout step; onViewReady relies on the views bound in
 * initListener.
 */
package app.ui.account;

import app.api.request.CancelAccountRequest;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.AccountParam;
import com.zaltarix.data.CancelAccountBean;
import com.zaltarix.data.SmsCaptchaResult;
import com.zaltarix.rxbus.GenericSchedulersSingleTransformer;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.AccountEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.ui.login.CountdownManager;
import com.zaltarix.ui.setting.account.CancelAccountActivity;

import app.account.AccountManager;
import app.account.UserProfileManager;
import app.base.BaseFragment;
import app.dialog.SmsCaptchaDialogFragment;
import app.prefs.PrefsHelper;
import io.reactivex.disposables.Disposable;
import app.user.api.UserApi;
import app.util3.AppInfoUtils;
import app.util3.CountryUtils;
import app.util3.DialogUtils;
import app.util3.LocaleUtils;
import app.util3.SafeClickListener;
import app.util3.ToastUtils;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

import api.ApiClient;

import response.ApiResponse;

/**
 * 注销账户
 */

public class CancelAccountFragment extends BaseFragment implements CountdownManager.CountdownListener {
    private EditText codeInput;
    /**
     * 倒数计数
     */
    private int countdown = 60;
    /**
     * RxBus subscription opened in onViewReady and disposed in onDestroyView, separately from
     * disposables.
     */
    private Disposable subscription;
    private ImageView loginTypeIcon;
    private TextView cancelHintView;
    private TextView sendCodeButton;
    private RelativeLayout otherLoginLayout;
    private RelativeLayout phoneLayout;
    private TextView maskedAccountView;
    private TextView loginTypeLabel;
    /**
     * Read from the LOGIN_TYPE pref in onViewReady, with -1 if the pref is absent. Value 2 is a
     * phone login (see isPhoneLogin), and value 3 loads the mail account.
     */
    private int loginType;
    /**
     * Raw phone number or email. Only login types 2 and 3 assign it, so it stays null for every
     * other type.
     */
    private String account;
    /**
     * Set only for phone logins. It is sent as the zone of both the code request and the cancel
     * request.
     */
    private String countryCode;

    /**
     * Mail-only countdown. Each message 1000 decrements countdown and reposts itself 1000 ms
     * later, so starting from 60 the button shows 59s down to 1s and is reset on the tick that
     * reaches 0. Phone logins return early because CountdownManager drives their timer.
     */
    @SuppressLint("HandlerLeak")
    private final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stops ticking once the fragment is marked destroyed, so no view is updated after
            // that.
            if (destroyed)
                return;

            if (isPhoneLogin()) {
                return;
            }

            if (msg.what == 1000) {
                countdown--;
                if (countdown == 0) {
                    resetCountdown();
                } else {
                    showCountdown(countdown);
                    sendEmptyMessageDelayed(1000, 1000);
                }
            }
        }
    };

    /**
     * Sends the entered code with the net token, adding mobile and zone for a phone login or email
     * otherwise. On success, the returned authorize string goes to the activity's logout step. An
     * error code shows a toast mapped through CountryUtils, and a thrown error shows the generic
     * failure toast; loading is dismissed on every path.
     */
    private void requestCancelAccount(String verifyCode) {
        showLoading(false);
        CancelAccountRequest cancelAccountRequest = new UserApi(ApiClient.getConfig()).cancelAccount()
                .setCode(verifyCode);

        cancelAccountRequest.setNetToken(UserProfileManager.getInstance().getNetToken());

        if (isPhoneLogin()) {
            cancelAccountRequest.setMobile(account)
                    .setZone(countryCode);
        } else {
            cancelAccountRequest.setEmail(account);
        }

        disposables.add(Single.fromObservable(cancelAccountRequest.verifyCode())
                .compose(new GenericSchedulersSingleTransformer<>())
                .subscribe(new Consumer<ApiResponse<CancelAccountBean>>() {
                    @Override
                    public void accept(ApiResponse<CancelAccountBean> response) {
                        dismissLoading();

                        if (response.isSuccess()) {
                            // A success response is expected to carry data, because authorize is
                            // read from it directly.
                            String authorize = response.getData().authorize;
                            FragmentActivity activity = requireActivity();
                            if (activity instanceof CancelAccountActivity) {
                                ((CancelAccountActivity) activity).showLogoutFragment(authorize);
                            }
                        } else {
                            Log.d("CancelFragment", response.toString());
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

    /**
     * Disables the button. It differs from setSendButtonGrayStyle only in its text colour.
     */
    private void setSendButtonDisabledStyle() {
        sendCodeButton.setTextColor(getResources().getColor(R.color.c_40000000));
        sendCodeButton.setEnabled(false);
    }

    private void setSendButtonGrayStyle() {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.c_98000000));
    }

    private String getMaskedAccount() {
        String middleSection = this.account;
        if (isPhoneLogin()) {
            int length = this.account.length();
            int half = length / 2;

            if (length == 11) {
                middleSection = this.account.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } else {
                // 保留前半部分，隐藏后半部分
                String backHalf = account.substring(half);
                middleSection = this.account.replaceAll(backHalf, "****");
            }

        } else {
            //邮箱：隐藏@之后的部分
            if (this.account.contains("@")) {
                int index = account.indexOf("@");
                String endHalf = account.substring(index + 1);
                middleSection = this.account.replaceAll(endHalf, "****");
            }
        }

        return middleSection;
    }

    /**
     * Every SMS-versus-mail branch goes through this check; only login type 2 counts as a phone
     * login.
     */
    private boolean isPhoneLogin() {
        return loginType == 2;
    }

    public static CancelAccountFragment newInstance() {
        Bundle args = new Bundle();
        CancelAccountFragment fragment = new CancelAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills an AccountParam with the captcha answer and ticket (both empty for mail), the account,
     * zone, language, app version and type 7. It then starts the matching timer and asks
     * AccountManager for the code; the outcome arrives later as an RxBus AccountEvent. If the app
     * version cannot be read, nothing is sent and the button is re-enabled.
     */
    private void sendVerifyCode(String captcha, String tempStr, String ticket) {
        // The button is disabled before anything is sent, so repeated taps do not start a second
        // request.
        setSendButtonDisabledStyle();
        codeInput.requestFocus();
        final AccountParam accountParam = new AccountParam();
        accountParam.randomStr = captcha;
        accountParam.ticket = ticket;
        accountParam.account = account;
        accountParam.zone = countryCode;
        String language = LocaleUtils.getCurrentLanguage(getContext());
        String version;
        try {
            version = AppInfoUtils.getAppVersion(getContext());
            accountParam.language = language;
            accountParam.version = version;
            accountParam.type = 7;

            if (isPhoneLogin()) {
                // The phone timer is shared through getInstance, and onViewReady checks isRunning
                // when the view is rebuilt. Its ticks come back through onTick and onFinish.
                CountdownManager.getInstance().startCountdown();
                AccountManager.getInstance().requestCodeWithTicket(accountParam);
            } else {
                // sendEmptyMessage delivers at once, so the first tick shows 59s right away.
                countdownHandler.sendEmptyMessage(1000);
                AccountManager.getInstance().requestEmailCode(accountParam);
            }
            sendCodeButton.setEnabled(false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sendCodeButton.setEnabled(true);
            ToastUtils.showToast(requireContext(), getString(R.string.verification_code_request_fail));
        }
    }

    /**
     * Runs when the mail timer reaches zero and when a send fails. It drops queued ticks and
     * restores 60. A phone login whose shared countdown is still running keeps a grey, disabled
     * button; otherwise the button turns white and clickable.
     */
    private void resetCountdown() {
        countdownHandler.removeMessages(1000);
        countdown = 60;
        if (!isPhoneLogin()) {
            sendCodeButton.setText(getString(R.string.resend_verification_code));
        }
        if (isPhoneLogin() && CountdownManager.getInstance().isRunning()) {
            setSendButtonGrayStyle();
        } else {
            sendCodeButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * Only a result whose ret is 0 continues to sendVerifyCode with its randstr and ticket; any
     * other value shows the failure toast. The dialog is dismissed in both cases.
     */
    private void showCaptchaDialog() {
        SmsCaptchaDialogFragment dialog = SmsCaptchaDialogFragment.newInstance();
        dialog.setOnCaptchaResultListener(new SmsCaptchaDialogFragment.OnCaptchaResultListener() {
            @Override
            public void onCaptchaResult(SmsCaptchaResult result) {
                dialog.dismiss();
                if (result.ret != 0) {
                    ToastUtils.showToast(requireActivity(), getString(R.string.http_request_fail));
                } else {
                    sendVerifyCode(result.randstr, "", result.ticket);
                }
            }
        });

        dialog.show(getChildFragmentManager(), "SmsCaptchaDialogFragment");
    }

    /**
     * Types 4 to 8 each get their own icon, and any other value hides the icon.
     */
    private void showLoginTypeIcon(int accountType) {
        loginTypeIcon.setVisibility(View.VISIBLE);
        switch (accountType) {
            case 4:
                loginTypeIcon.setImageResource(R.mipmap.account_req);
                break;
            case 5:
                loginTypeIcon.setImageResource(R.mipmap.wechat_req);
                break;
            case 6:
                loginTypeIcon.setImageResource(R.mipmap.facebook_req);
                break;
            case 7:
                loginTypeIcon.setImageResource(R.mipmap.apple_req);
                break;
            case 8:
                loginTypeIcon.setImageResource(R.mipmap.line_req);
                break;
            default:
                loginTypeIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cancel_account;
    }

    private void showMessageDialog(String text) {
        DialogUtils.showSimpleDialog(getContext(), text);
    }

    private void showCountdown(long second) {
        sendCodeButton.setTextColor(getResources().getColor(R.color.c_98000000));
        sendCodeButton.setText(second + "s");
    }

    /**
     * A running phone countdown takes precedence over buttonEnabled and keeps the button disabled.
     */
    private void updateSendButtonState(boolean buttonEnabled) {
        if (CountdownManager.getInstance().isRunning() && isPhoneLogin()) {
            setSendButtonDisabledStyle();
        } else {
            if (buttonEnabled) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
            } else {
                setSendButtonDisabledStyle();
            }
        }
    }

    /**
     * Only the text changes here; the button was already disabled when the countdown started.
     */
    @Override
    public void onTick(long remainingSeconds) {
        sendCodeButton.setText(remainingSeconds + "s");
    }

    /**
     * Mail logins skip this, because resetCountdown restores their button from countdownHandler.
     */
    @Override
    public void onFinish() {
        if (isPhoneLogin()) {
            sendCodeButton.setText(getString(R.string.resend_verification_code));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.c_FFFFFF));
        }
    }

    /**
     * Releases what is tied to the view: the RxBus subscription, queued countdown messages and the
     * CountdownManager listener. The shared countdown itself is not stopped here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.dispose();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        CountdownManager.getInstance().removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 处理注销结果
     */
    public void handleSendCodeResult(boolean isSuccess, int code, String message) {
        if (isSuccess) {
            if (!TextUtils.isEmpty(message)) {
                showMessageDialog(message);
            } else {
                ToastUtils.showToast(requireContext(),
                        getString(R.string.cancel_account_success));

                maskedAccountView.setVisibility(View.VISIBLE);
                String account = getMaskedAccount();
                maskedAccountView.setText(getString(R.string.cancel_account_has_account, account));

                return;
            }

            return;
        }

        if (code != 135) {
            message = null;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(CountryUtils.getMessageResId(code));
        }

        showMessageDialog(message);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The default of -1 falls into the branch for non-phone, non-mail logins below.
        loginType = PrefsHelper.getIntPref(requireContext(),
                "LOGIN_TYPE", -1);
        Log.d("CancelFragment", "mLoginType ==" + loginType);
        if (loginType == 2) {
            account = PrefsHelper.getStringPref(SkiApplication.instance,
                    "KeyLoginInitPhone", "");
        } else if (loginType == 3) {
            account = PrefsHelper.getStringPref(SkiApplication.instance,
                    "KeyLoginInitMail", "");
        }

        if (loginType == 2
                || loginType == 3) {
            if (loginType == 2) {
                countryCode = PrefsHelper.getStringPref(getContext(),
                        "KeyLoginInitCountryCode", "");
            }

            findView(R.id.tv_confirm_cancel).setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            maskedAccountView.setVisibility(View.VISIBLE);
            String accountString = getMaskedAccount();

            String tipString = getString(R.string.cancel_account_phone_tip, accountString);
            maskedAccountView.setText(tipString);
            otherLoginLayout.setVisibility(View.GONE);

            // Picks the SMS or mail label for the hint text.
            String usec = loginType == 2 ?
                    getString(R.string.sms) : getString(R.string.mail);
            cancelHintView.setText(getString(R.string.cancel_account_hint, usec));

        } else {
            // These login types get no code form. Tapping the platform row goes straight to the
            // logout step with an empty authorize value.
            findView(R.id.tv_confirm_cancel).setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            otherLoginLayout.setVisibility(View.VISIBLE);
            String account = CountryUtils.getPlatformName(loginType, getResources());
            loginTypeLabel.setText(account);

            maskedAccountView.setVisibility(View.VISIBLE);
            showLoginTypeIcon(loginType);
            cancelHintView.setText(getString(R.string.cancel_account_other_hint));

            otherLoginLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onViewClick(View v) {
                    FragmentActivity activity = requireActivity();
                    if (activity instanceof CancelAccountActivity) {
                        ((CancelAccountActivity) activity).showLogoutFragment("");
                    }
                }
            });
        }

        // When the view is rebuilt during a running phone countdown, the button starts disabled
        // instead of waiting for the next tick.
        if (CountdownManager.getInstance().isRunning() && isPhoneLogin()) {
            updateSendButtonState(false);
        }
        // 注册倒计时监听
        CountdownManager.getInstance().addListener(this);

        // Only an AccountEvent of type 1 is handled. Code 1 counts as success; any other code
        // fails with errorCode and resets the timer so the user can send again.
        subscription = RxBus.get().doSubscribe(RxEvent.class, new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent rxEvent) {
                if (rxEvent instanceof AccountEvent
                        && ((AccountEvent) rxEvent).type == 1) {
                    if (rxEvent.code == 1) {
                        handleSendCodeResult(true, -1, null);
                    } else {
                        handleSendCodeResult(false, rxEvent.errorCode, null);
                        resetCountdown();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // 忽略订阅中的异常
            }
        });
    }

    /**
     * Binds the views that onViewReady and the countdown callbacks later read through these
     * fields.
     */
    @Override
    public void initListener() {
        super.initListener();
        loginTypeIcon = (ImageView) findView(R.id.iv_login_type);
        cancelHintView = (TextView) findView(R.id.tv_cancel_hint);
        maskedAccountView = (TextView) findView(R.id.tv_account);
        loginTypeLabel = (TextView) findView(R.id.tv_other_login_type);
        otherLoginLayout = (RelativeLayout) findView(R.id.vg_other_login);
        phoneLayout = (RelativeLayout) findView(R.id.vg_cancel_account_phone);
        codeInput = (EditText) findView(R.id.et_code);
        // The hint is the max-length text for 6 digits, set to 13dp by AbsoluteSizeSpan with dip
        // true.
        SpannableString span = new SpannableString(getString(R.string.captcha_max_length, 6));
        span.setSpan(new AbsoluteSizeSpan(13, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeInput.setHint(span);

        sendCodeButton = (TextView) findView(R.id.tv_verification_code);
        View tvNextStep = findView(R.id.tv_confirm_cancel);
        tvNextStep.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                String verifyCode = codeInput.getText().toString();
                // Only exactly six digits pass. Any other input is dropped with no message.
                if (TextUtils.isEmpty(verifyCode) || !verifyCode.matches("^[0-9]{6}$")) {
                    return;
                }

                requestCancelAccount(verifyCode);
            }
        });

        sendCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                // Phone logins go through the captcha first; mail sends at once with an empty
                // captcha and ticket.
                if (isPhoneLogin()) {
                    showCaptchaDialog();
                } else {
                    sendVerifyCode("", "", "");
                }
            }
        });
    }
}
