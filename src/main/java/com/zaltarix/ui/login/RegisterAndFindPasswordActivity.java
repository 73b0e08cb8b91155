/*
 * Drives one screen that either registers an account or sets a new password, by phone number or
 * email address, with a verification code. Text watchers validate the account, password and code
 * fields and keep the send and submit buttons enabled only while their inputs pass, and boolean
 * flags mirror those button states. Sending a code starts a 60-second lockout. In phone mode the
 * code is sent after a captcha and the lockout uses the shared CountdownManager, whose ticks reach
 * onTick and onFinish. In email mode the lockout counts down with messages on countdownHandler.
 * Requests go through AccountManager, and their outcomes arrive as RxBus events that close the
 * screen on success or show an error.
 */
package com.zaltarix.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltarix.R;
import com.zaltarix.data.AccountParam;
import com.zaltarix.data.SmsCaptchaResult;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.AccountEvent;
import com.zaltarix.rxbus.event.RegisterEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.html.WebViewActivity;

import altitude.config.AppConfig;

import app.account.AccountManager;

import app.dialog.LoadingDialog;
import app.dialog.SmsCaptchaDialogFragment;

import app.prefs.PrefsHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import app.util3.AndroidUtils;
import app.util3.AppInfoUtils;
import app.util3.ClickThrottle;
import app.util3.CountryUtils;
import app.util3.LocaleUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

/**
 * 注册和找回密码
 */
public class RegisterAndFindPasswordActivity extends BaseActivity implements CountdownManager.CountdownListener {
    //账号
    private String account;
    //密码
    private String password;
    //是否获取验证码
    private boolean codeSending;
    /**
     * Value 1 selects registration and any other value password recovery when a code is requested
     * or the form is submitted; readIntentExtras takes it from ACTION_TYPE with 1 as the default.
     */
    private int actionType = 1;
    private LoadingDialog loadingDialog;
    private LinearLayout contentLayout;
    private RelativeLayout countryLayout;
    private View countryDivider;
    private TextView countryCodeText;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private ImageView clearAccountButton;
    private TextView sendCodeButton;
    private ImageView togglePasswordButton;
    private TextView switchModeText;
    private TextView submitButton;
    private String countryName;
    private String countryCode;
    //按钮是否可用
    private boolean submitEnabled;
    /**
     * This flag and submitEnabled hold the state last applied by setSendEnabled and
     * setSubmitEnabled, whose early return relies on them, so any direct change to those buttons
     * must also update the flags, as resetInputs does.
     */
    private boolean sendEnabled;
    //密码是否可见
    private boolean passwordVisible;
    //注册事件订阅
    private Disposable eventSubscription;
    //日志
    private TagLogger logger = new TagLogger("RegisterAndFindPasswordActivity");
    //是否为手机号模式
    private boolean phoneMode = true;
    //倒计时(秒)
    private int countdownSeconds = 60;
    //是否有效账户
    private boolean accountValid;
    /**
     * True once the password field holds at least six characters; together with accountValid and
     * verifyCodeFilled it decides the submit button.
     */
    private boolean passwordValid;
    /**
     * Set from the code field's watcher whenever that field is non-empty; the code's content is
     * not checked here.
     */
    private boolean verifyCodeFilled;
    //处理倒计时
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after the destroyed flag is set are dropped.
            if (destroyed) {
                return;
            }
            //手机模式的倒计时由CountdownManager处理
            if (phoneMode) {
                return;
            }
            // Each message 1000 lowers countdownSeconds by one and queues the next a second later.
            // Starting from 60 the button shows 59 down to 1, and the step that reaches 0 calls
            // resetCountdown instead, about 59 seconds after the first message.
            if (msg.what == 1000) {
                --countdownSeconds;
                if (countdownSeconds == 0) {
                    resetCountdown();
                } else {
                    showCountdown(countdownSeconds);
                    sendEmptyMessageDelayed(1000, 1000L);
                }
            }
        }
    };

    /**
     * 检测账号
     */
    private final TextWatcher accountWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the account field has text.
            if (s.length() > 0) {
                clearAccountButton.setVisibility(View.VISIBLE);
            } else {
                clearAccountButton.setVisibility(View.GONE);
            }
            // Every edit revalidates the account, which updates the send and submit buttons and
            // stores the text in account for later requests.
            String acc = s.toString();
            validateAccount(acc);
        }
    };
    //检测Password
    private final TextWatcher passwordWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                togglePasswordButton.setVisibility(View.VISIBLE);
            } else {
                togglePasswordButton.setVisibility(View.GONE);
            }
            // This local shadows the field; validatePassword copies it into the password field,
            // which the submit methods and the find-password result use.
            String password = s.toString();
            validatePassword(password);
        }
    };
    /**
     * 检测验证码
     */
    private final TextWatcher verifyCodeWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty code enables submit only when the account and password already pass;
            // emptying the field always disables submit.
            if (s.length() > 0) {
                verifyCodeFilled = true;
                if (accountValid && passwordValid) {
                    setSubmitEnabled(true);
                }
            } else {
                verifyCodeFilled = false;
                setSubmitEnabled(false);
            }
        }
    };

    /**
     * 检测密码有效性
     *
     * @param password 密码
     */
    private void validatePassword(String password) {
        // The minimum length is 6. An empty string fails.
        passwordValid = !TextUtils.isEmpty(password) && password.length() >= 6;

        // Submit needs all three checks, so a later edit to any one field can take it away again.
        boolean canSubmit = accountValid && passwordValid && verifyCodeFilled;
        if (canSubmit) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
        this.password = password;
    }

    /**
     * 检测用户名(手机号或邮箱)
     *
     * @param acc 账号
     */
    private void validateAccount(String acc) {
        //手机号只做非空检测
        accountValid = !TextUtils.isEmpty(acc);
        //邮箱需符合邮箱格式
        if (!phoneMode) {
            // In email mode the non-empty result is replaced, so AndroidUtils.isEmail alone
            // decides validity.
            accountValid = AndroidUtils.isEmail(acc);
        }
        // The send button follows account validity, but setSendEnabled ignores this while a code
        // request is pending.
        setSendEnabled(accountValid);

        boolean canSubmit = accountValid && passwordValid && verifyCodeFilled;
        if (canSubmit) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
        this.account = acc;
    }

    /**
     * 根据当前模式更新界面
     */
    private void updateUiForMode() {
        // Only actionType 1 and 2 set a label; any other value leaves switchModeText unchanged.
        switch (actionType) {
            case 1:
                if (phoneMode) {
                    switchModeText.setText(getString(R.string.string_reg_for_phone_reg));
                } else {
                    switchModeText.setText(getString(R.string.string_reg_for_mail_reg));
                }
                break;
            case 2:
                updateSwitchLabel();
                break;
            default:
                break;
        }
        if (phoneMode) {
            // 仅有数字
            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            countryLayout.setVisibility(View.VISIBLE);
            countryDivider.setVisibility(View.VISIBLE);
        } else {
            countryLayout.setVisibility(View.GONE);
            countryDivider.setVisibility(View.GONE);
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // Fields are cleared before resetCountdown runs, and resetCountdown re-enables send only
        // if accountValid is still true at that point.
        resetInputs();
        updateHints();
        resetCountdown();
    }

    @SuppressLint("StringFormatInvalid")
    private void updateHints() {
        // The two modes differ only in the account hint. The code field gets the same hint in
        // both, and each hint is drawn at 13 dip because the span's second argument marks the size
        // as dip.
        if (phoneMode) {
            SpannableString userHint = new SpannableString(getString(R.string.string_reg_phone_num_hint));
            // The argument 6 is the length of the verification code that the field takes.
            SpannableString passwordHint = new SpannableString(getString(R.string.string_forget_password_hint, 6));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            passwordHint.setSpan(ass, 0, passwordHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userHint.setSpan(ass, 0, userHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            accountInput.setHint(userHint);
            verifyCodeInput.setHint(passwordHint);
        } else {
            SpannableString userHint = new SpannableString(getString(R.string.string_forget_mail_hint));
            SpannableString passwordHint = new SpannableString(getString(R.string.string_forget_password_hint, 6));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            passwordHint.setSpan(ass, 0, passwordHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userHint.setSpan(ass, 0, userHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            accountInput.setHint(userHint);
            verifyCodeInput.setHint(passwordHint);
        }
    }

    private void updateSwitchLabel() {
        if (phoneMode) {
            switchModeText.setText(getString(R.string.string_forget_for_phone_forget));
        } else {
            switchModeText.setText(getString(R.string.string_forget_for_mail_forget));
        }
    }

    /**
     * 倒计时显示
     *
     * @param seconds 秒
     */
    private void showCountdown(long seconds) {
        // Greys the button and shows the remaining seconds through the resend string's format
        // argument.
        sendCodeButton.setTextColor(getResources().getColor(R.color.color_submit_disable));
        sendCodeButton.setText(getString(R.string.string_reg_for_resend, seconds));
    }

    /**
     * Setting empty text fires any attached watchers. The flags are then forced to false so that
     * later calls to setSendEnabled(true) or setSubmitEnabled(true) are not skipped by their
     * equality checks.
     */
    private void resetInputs() {
        accountInput.setText("");
        passwordInput.setText("");
        verifyCodeInput.setText("");

        submitButton.setEnabled(false);
        sendEnabled = false;
        submitEnabled = false;
        submitButton.setTextColor(getResources().getColor(R.color.color_submit_disable));

        disableSendButton();
    }

    /**
     * 禁用发送验证码按钮
     */
    private void disableSendButton() {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.color_submit_disable));
    }

    /**
     * 显示加载框，15秒后自动关闭
     */
    public void showLoading() {
        // Each call creates a new non-cancelable dialog and queues dismissLoading on
        // countdownHandler 15 seconds later; onDestroy clears that pending runnable, and the null
        // check covers calls after onDestroy has nulled the handler.
        loadingDialog = LoadingDialog.newInstance(null);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        if (countdownHandler != null) {
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    dismissLoading();
                }
            }, 15 * 1000L);
        }
    }

    private void dismissLoading() {
        // Nulling the reference makes a second dismiss, such as the 15-second timeout after an
        // event already closed the dialog, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void togglePasswordVisibility() {
        // After the input type changes the cursor is moved to the end of the text in both states.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            togglePasswordButton.setImageResource(R.drawable.icon_visible);
            AndroidUtils.setPasswordVisible(passwordInput, true);
            passwordInput.setSelection(passwordInput.length());
        } else {
            togglePasswordButton.setImageResource(R.drawable.icon_invisible);
            AndroidUtils.setPasswordVisible(passwordInput, false);
            passwordInput.setSelection(passwordInput.length());
        }
    }

    /**
     * 提交注册
     */
    private void submitRegistration() {
        // Builds the request from the last validated account and password and the current country;
        // the reply returns as a RegisterEvent handled in subscribeEvents. If the app version
        // cannot be read, nothing is sent and an API error toast is shown.
        try {
            AccountParam accountParam = new AccountParam();
            accountParam.account = account;
            accountParam.zone = countryCode;
            accountParam.password = password;
            accountParam.verifyCode = verifyCodeInput.getText().toString();
            accountParam.mobileKey = "YOUR_MOBILE_KEY";
            accountParam.version = AppInfoUtils.getAppVersion(getApplicationContext());
            accountParam.language = LocaleUtils.getCurrentLanguage(getApplicationContext());
            accountParam.region = countryName;
            // loginType 2 means phone and 3 means email; submitNewPassword uses the same mapping.
            if (phoneMode) {
                accountParam.loginType = 2;
            } else {
                accountParam.loginType = 3;
            }
            AccountManager.getInstance().register(accountParam);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), getString(R.string.error_api));
        }
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        try {
            // Uses the same fields as registration except region; the outcome returns as an
            // AccountEvent of type REQ_FIND_PASSWORD_EVENT. If the version lookup throws, only the
            // stack trace is printed and the loading dialog stays until its 15-second timeout.
            AccountParam param = new AccountParam();
            param.account = account;
            param.zone = countryCode;
            param.password = password;
            param.verifyCode = verifyCodeInput.getText().toString();
            param.mobileKey = "YOUR_MOBILE_KEY";
            param.version = AppInfoUtils.getAppVersion(getApplicationContext());
            param.language = LocaleUtils.getCurrentLanguage(getApplicationContext());
            if (phoneMode) {
                param.loginType = 2;
            } else {
                param.loginType = 3;
            }
            AccountManager.getInstance().findPassword(param);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析国家码+国家
     *
     * @param settings 数据
     */
    private void parseCountrySetting(String settings) {
        // Expects "name,code": for "Chile,56" countryName becomes "Chile" and countryCode becomes
        // "56"; empty input or input without a comma leaves both unchanged.
        if (TextUtils.isEmpty(settings)) {
            return;
        }
        String[] info = settings.split(",");
        if (info.length < 2) {
            return;
        }
        countryName = info[0];
        // The first entry after the name that CountryUtils.isNumeric accepts is used. If no entry
        // passes, countryName is still set but countryCode keeps its previous value.
        for (int i = 1; i < info.length; i++) {
            String s = info[i];
            if (CountryUtils.isNumeric(s)) {
                countryCode = s;
                break;
            }
        }
    }

    /**
     * 获取传递的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extras are missing, the screen opens as phone registration.
            actionType = intent.getIntExtra("ACTION_TYPE", 1);
            phoneMode = intent.getBooleanExtra("KEY_PHONE_ACTION", true);
        }
    }

    private void showCaptchaDialog() {
        SmsCaptchaDialogFragment smsCaptchaDialogFragment = SmsCaptchaDialogFragment.newInstance();
        smsCaptchaDialogFragment.setOnCaptchaResultListener(new SmsCaptchaDialogFragment.OnCaptchaResultListener() {
            @Override
            public void onCaptchaResult(SmsCaptchaResult smsCaptchaResult) {
                smsCaptchaDialogFragment.dismiss();
                // A non-zero ret counts as a failed captcha and no code is requested; on success
                // randstr and ticket are passed on with an empty second argument.
                if (smsCaptchaResult.ret != 0) {
                    ToastUtils.showToast(RegisterAndFindPasswordActivity.this, getString(R.string.string_captcha_fail));
                    return;
                }
                requestVerifyCode(smsCaptchaResult.randstr, "", smsCaptchaResult.ticket);
            }
        });
        smsCaptchaDialogFragment.show(getSupportFragmentManager(), "SmsCaptchaDialogFragment");
    }

    /**
     * Both send paths end here: phone mode after a passed captcha, email mode with empty captcha
     * values. actionType picks the code type, and phoneMode picks which countdown starts.
     */
    private void requestVerifyCode(String randStr, String debugTag, String ticket) {
        LocaleUtils.setLanguage(LocaleUtils.getLanguage(this), this.getResources(), this);
        AccountParam accountParam = new AccountParam();
        accountParam.randomStr = randStr;
        accountParam.ticket = ticket;
        accountParam.account = account;
        accountParam.zone = countryCode;
        String language = LocaleUtils.getCurrentLanguage(getApplicationContext());
        try {
            // The version is read before anything starts, so if the lookup throws, no countdown
            // begins and the send button stays as it was.
            String version = AppInfoUtils.getAppVersion(getApplicationContext());
            accountParam.language = language;
            accountParam.version = version;
            // 1为注册
            if (actionType == 1) {
                accountParam.type = AccountParam.VERIFY_CODE_REGISTER_TYPE;
            } else {
                // 2为找回密码
                accountParam.type = AccountParam.VERIFY_CODE_FIND_PWD_TYPE;
            }
            //如果是手机模式
            if (phoneMode) {
                //开启倒计时
                CountdownManager.getInstance().startCountdown();
                //请求数据
                AccountManager.getInstance().requestCodeWithTicket(accountParam);
            } else {
                //发送邮箱倒计时
                countdownHandler.sendEmptyMessage(1000);
                AccountManager.getInstance().requestEmailCode(accountParam);
            }
            // Disabling send and setting codeSending makes setSendEnabled ignore account edits
            // until resetCountdown or onFinish clears the flag.
            sendCodeButton.setEnabled(false);
            codeSending = true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), getString(R.string.url_faild));
        }
    }

    private void subscribeEvents() {
        // Receives every RxEvent but acts only on RegisterEvent and AccountEvent; the returned
        // handle is disposed in onDestroy.
        eventSubscription = RxBus.get().doSubscribe(RxEvent.class,
                new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        //系统注册事件
                        if (rxEvent instanceof RegisterEvent) {
                            switch (rxEvent.code) {
                                case RxEvent.REQUEST_SUCCESS:
                                    ToastUtils.showToast(getApplicationContext(), getString(R.string.string_register_ok));
                                    finish();
                                    break;
                                case RxEvent.REQUEST_FAIL:
                                    dismissLoading();
                                    // An errorCode of -1 gets the generic API message; any other
                                    // code is mapped to a message by
                                    // CountryUtils.getErrorStringRes.
                                    if (rxEvent.errorCode != -1) {
                                        ToastUtils.showToast(getApplicationContext(), getString(CountryUtils.getErrorStringRes(rxEvent.errorCode)));
                                    } else {
                                        ToastUtils.showToast(getApplicationContext(), getString(R.string.error_api));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            //修改账户或者获取验证码
                        } else if (rxEvent instanceof AccountEvent) {
                            AccountEvent event = (AccountEvent) rxEvent;
                            switch (event.type) {
                                case AccountEvent.REQ_FIND_PASSWORD_EVENT:
                                    switch (rxEvent.code) {
                                        case RxEvent.REQUEST_SUCCESS:
                                            ToastUtils.showToast(getApplicationContext(), getString(R.string.string_account_update_ok));
                                            Intent intent = new Intent();
                                            // The calling screen receives the new password under
                                            // KEY_NEW_PASSWORD together with RESULT_OK.
                                            intent.putExtra("KEY_NEW_PASSWORD", password);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            break;
                                        case RxEvent.REQUEST_FAIL:
                                            dismissLoading();
                                            ToastUtils.showToast(getApplicationContext(), getString(CountryUtils.getErrorStringRes(rxEvent.errorCode)));
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case AccountEvent.REQ_VERIFY_CODE_EVENT:
                                    if (rxEvent.code == RxEvent.REQUEST_SUCCESS) {
                                        ToastUtils.showToast(getApplicationContext(), getString(R.string.string_account_update_ok));
                                    } else {
                                        // The resetCountdown below stops only the email countdown.
                                        // A running phone countdown continues, and resetCountdown
                                        // keeps send disabled while it runs.
                                        dismissLoading();
                                        ToastUtils.showToast(getApplicationContext()
                                                , getString(CountryUtils.getErrorStringRes(rxEvent.errorCode)));
                                        //倒计时重置
                                        resetCountdown();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the bus are only logged, and only in debug builds according
                        // to the logger method's name.
                        logger.errorIfDebug("throwable ==" + throwable.getMessage());
                    }
                });
    }

    /**
     * 注册按钮是否可用
     *
     * @param enabled 是否可用
     */
    private void setSubmitEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing, which is why submitEnabled must match the
        // button's real state.
        if (submitEnabled == enabled) {
            return;
        }
        if (enabled) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.color_submit_enable));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.color_submit_disable));
        }
        submitEnabled = enabled;
    }

    /**
     * 设置发送按钮是否可用
     *
     * @param enabled 是否可用
     */
    private void setSendEnabled(boolean enabled) {
        if (sendEnabled == enabled) {
            return;
        }
        // While codeSending is true the call returns without updating sendEnabled; once the
        // lockout ends, resetCountdown and onFinish restore the button from accountValid.
        if (codeSending) {
            return;
        }
        if (enabled) {
            // A running phone countdown keeps the button disabled even though sendEnabled is
            // recorded as true.
            if (phoneMode && CountdownManager.getInstance().isRunning()) {
                disableSendButton();
            } else {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_submit_enable));
            }
        } else {
            disableSendButton();
        }
        sendEnabled = enabled;
    }

    /**
     * Stops the email countdown, restores its counter to 60 and clears codeSending. The send label
     * is restored here only in email mode, because onFinish restores it in phone mode.
     */
    private void resetCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1000);
        }
        codeSending = false;
        countdownSeconds = 60;
        if (!phoneMode) {
            sendCodeButton.setText(getString(R.string.string_reg_for_send));
        }
        //账号有效时恢复发送按钮
        if (accountValid) {
            // The shared phone countdown may still be running after an error or a mode switch, so
            // send stays disabled until onFinish.
            if (phoneMode && CountdownManager.getInstance().isRunning()) {
                disableSendButton();
            } else {
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_submit_enable));
                sendCodeButton.setEnabled(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        // Full screen applies only from API 23, the level that added the light status bar flag set
        // in onCreate.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onTick(long seconds) {
        // The shared countdown also ticks while this screen is in email mode, and those ticks are
        // ignored; seconds runs from 60 down to 1.
        if (!phoneMode) {
            return;
        }
        if (!isFinishing()) {
            showCountdown(seconds);
        }
    }

    @Override
    public void onFinish() {
        if (!phoneMode) {
            return;
        }
        if (!isFinishing()) {
            // Ends the phone lockout: clears codeSending and restores the label; the button is
            // re-enabled only for a valid account.
            codeSending = false;
            sendCodeButton.setText(getString(R.string.string_reg_for_send));
            //如果账号有效，将发送按钮重置
            if (accountValid) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_submit_enable));
            }
        }
    }

    @Override
    public void initData() {
        //如果当前在计时中
        if (CountdownManager.getInstance().isRunning() && phoneMode) {
            setSendEnabled(false);
        }
        // Registering while a countdown is already running lets this instance show its remaining
        // ticks; onDestroy removes the listener again.
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    public void initListeners() {
        countryLayout.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        switchModeText.setOnClickListener(this);

        accountInput.addTextChangedListener(accountWatcherListener);
        passwordInput.addTextChangedListener(passwordWatcherListener);
        verifyCodeInput.addTextChangedListener(verifyCodeWatcherListener);
        // The subscription is made here and disposed in onDestroy.
        subscribeEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the country picker started in onClick; the name and code are taken only
            // when both keys are present.
            case 100:
                if (RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        if (extras.containsKey("COUNTRY_NAME") && extras.containsKey("COUNTRY_CODE")) {
                            String name = data.getStringExtra("COUNTRY_NAME");
                            String code = data.getStringExtra("COUNTRY_CODE");
                            countryName = name;
                            countryCode = code;
                            countryCodeText.setText(countryName + "+" + countryCode);
                            logger.errorIfDebug("onActivityResult == name ==" + name + "; code ==" + code);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        // Mode and action come from the launching intent after the base initialisation.
        readIntentExtras();
    }

    @Override
    public void initViews() {
        setToolbarBackground(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        setSubtitleText(getString(R.string.string_login));
        setNavigationIcon(R.drawable.back_ico);
        contentLayout = findView(R.id.content_layout);
        countryLayout = findView(R.id.country_menu_layout);
        countryDivider = findView(R.id.country_divider_view);
        countryCodeText = findView(R.id.country_code_text);
        accountInput = findView(R.id.input_account);
        passwordInput = findView(R.id.input_password);
        verifyCodeInput = findView(R.id.input_verify_code);
        sendCodeButton = findView(R.id.send_verify_code_button);
        clearAccountButton = findView(R.id.clear_btn);
        togglePasswordButton = findView(R.id.visible_btn);
        switchModeText = findView(R.id.switch_mode_text);
        submitButton = findView(R.id.submit_button);
        TextView readProxoyButton = findView(R.id.read_protocol_text_view);
        // Password recovery labels the submit button as save.
        if (actionType == 2) {
            submitButton.setText(getString(R.string.do_save));
        }
        initCountry();

        SpannableString passwordHint = new SpannableString(getString(R.string.string_reg_password_hint));
        switch (actionType) {
            case 1:
                readProxoyButton.setVisibility(View.VISIBLE);
                readProxoyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The agreement page opens only when a network is available;
                        // AppConfig.debugMode decides which page is shown.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            String privacyAgreement = "https://resources.vendor.example/html/skiing_en.v0.1.html";
                            if (!AppConfig.debugMode) {
                                privacyAgreement = "https://resources.vendor.example/html/skiing_privacy.v0.1.html";
                            }
                            WebViewActivity.startCommWebView(privacyAgreement,
                                    RegisterAndFindPasswordActivity.this);
                        } else {
                            ToastUtils.showToast(RegisterAndFindPasswordActivity.this,
                                    getString(R.string.disconnected));
                        }
                    }
                });
                break;
            case 2:
                // INVISIBLE hides the agreement text but keeps its space in the layout.
                readProxoyButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        passwordHint.setSpan(ass, 0, passwordHint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(passwordHint);

        // Applies the mode-specific labels, input type, country row, hints and countdown state.
        updateUiForMode();
    }

    /**
     * 对国家区号进行设置
     */
    private void initCountry() {
        /**
         * 从首选项中获取国家配置
         */
        countryName = PrefsHelper.getStringPref(getApplicationContext(), "KeyLoginInitCountry", "");
        countryCode = PrefsHelper.getStringPref(getApplicationContext(), "KeyLoginInitCountryCode", "");
        /**
         * 如果没有从首选项中获取到配置的国家，则通过SIM卡运营商获取国家配置，格式为：国家,区号
         */
        if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryCode)) {
            parseCountrySetting(CountryUtils.getCountryBySim(getApplicationContext()));
        }
        /**
         * 如果运营商也没有获取到国家，则通过本机设置来指定国家
         */
        if (TextUtils.isEmpty(countryName)) {
            // This fallback checks only the name, so a name found in preferences or from the SIM
            // with an empty code keeps that empty code.
            countryCode = CountryUtils.getCountryCallingCode(getApplicationContext());
            countryName = CountryUtils.getCountryName(getApplicationContext());
        }
        // The label joins name and code, for example "Chile+56".
        countryCodeText.setText(countryName + "+" + countryCode);
    }

    /**
     * 按钮点击事件
     *
     * @param v 点击view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        //如果多次点击
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.country_menu_layout:
                Intent intent = new Intent(getApplicationContext(), NationalAreaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("COUNTRY_CODE", countryCode);
                intent.putExtras(bundle);
                // The picker receives the current code, and its answer returns to onActivityResult
                // under request code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.clear_btn:
                // Clearing the text lets the account watcher hide this button and mark the account
                // invalid.
                accountInput.setText("");
                break;
            case R.id.send_verify_code_button:
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.disconnected);
                    return;
                }
                // Phone mode needs a captcha before the code request; email mode requests the code
                // directly.
                if (phoneMode) {
                    showCaptchaDialog();
                } else {
                    requestVerifyCode("", "", "");
                }
                break;
            case R.id.switch_mode_text:
                // Switching mode clears all inputs and resets the countdown through
                // updateUiForMode.
                phoneMode = !phoneMode;
                updateUiForMode();
                break;
            case R.id.visible_btn:
                togglePasswordVisibility();
                break;
            case R.id.submit_button:
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.disconnected);
                    return;
                }
                //显示加载中
                showLoading();
                // Any actionType other than 1 submits a new password.
                if (actionType == 1) {
                    submitRegistration();
                } else {
                    submitNewPassword();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only from API 23, matching isFullScreen.
        if (isFullScreen()) {
            applyHeaderMargin();
            View decor = getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(ui);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton outlives this activity, so without this call it would keep calling onTick
        // and onFinish on the destroyed screen.
        CountdownManager.getInstance().removeListener(this);
        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
        countdownHandler.removeMessages(1000);
        //移除监听
        passwordInput.removeTextChangedListener(passwordWatcherListener);
        accountInput.removeTextChangedListener(accountWatcherListener);
        verifyCodeInput.removeTextChangedListener(verifyCodeWatcherListener);
        // Also removes the pending 15-second loading dismissal; the handler is then nulled, which
        // showLoading checks before queueing.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
        //移除全部view集合
        contentLayout.removeAllViews();
    }
}
