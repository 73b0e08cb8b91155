/*
 * Drives a phone-or-email password login screen inside LoginActivity. The login type comes from
 * the fragment arguments and selects the input type, hints, length limit, saved credentials and
 * validation rules. Text watchers keep account, password and their validity flags current, and the
 * login button is enabled only when both are valid. A tap on login checks the agreement box, then
 * the account, then the password, then the network, before passing an AccountParam to
 * AccountManager and asking the activity to show loading and listen for the result. The country
 * picker and the register/find-password screen return results through request codes 100 and 1000.
 */
package app.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.AccountParam;
import com.zaltarix.ui.login.LoginActivity;
import com.zaltarix.ui.login.NationalAreaActivity;
import com.zaltarix.ui.login.RegisterAndFindPasswordActivity;

import app.prefs.PrefsHelper;

import app.util3.AgreementSpan;
import app.util3.AppInfoUtils;
import app.util3.AndroidUtils;
import app.util3.ToastUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;
import app.util3.NetworkUtils;
import app.util3.CountryUtils;

import app.share3.ShareSdkInit;
import app.account.AccountManager;
import app.thread.ExecutorManager;
import altitude.config.AppConfig;

import app.base.BaseFragment;

import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面Fragment
 */
public class LoginFragment extends BaseFragment {

    /**
     * Debug-only logging through errorIfDebug, used to trace login parameters and country picker
     * results.
     */
    private TagLogger logger = new TagLogger("LoginFragment");

    private RelativeLayout countryLayout;
    private TextView agreementText;
    public AppCompatCheckBox agreementCheckBox;
    private TextView switchTypeButton;
    private TextView loginButton;
    private TextView registerButton;
    private ImageView clearAccountButton;
    private ImageView passwordToggleButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView countryText;
    /**
     * 登录类型
     */
    private int loginType = 2;
    /**
     * 国家code
     */
    private String countryCode;
    /**
     * 国家名称
     */
    private String countryName;
    /**
     * Holds the negation of the result of LoginActivity.switchLoginType. It is passed to the
     * register screen as KEY_PHONE_ACTION.
     */
    private boolean keyPhoneAction;
    private boolean passwordVisible;
    /**
     * Mirrors the login button's enabled state so setLoginEnabled can skip repeat calls. It starts
     * false to match the button being disabled in initListener.
     */
    private boolean loginEnabled;
    /**
     * Kept by the watchers so that a change in either field can recompute whether login is allowed
     * without re-reading the other field.
     */
    private boolean accountValid;
    private boolean passwordValid;
    private String account;
    private String password;

    /**
     * Shows the clear button only while the account field has text, then feeds the new text into
     * the validity check.
     */
    private final TextWatcher accountWatcher = new TextWatcher() { //账号输入变化监听.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearAccountButton.setVisibility(View.VISIBLE);
            } else {
                clearAccountButton.setVisibility(View.GONE);
            }
            onAccountInput(s.toString());
        }
    };

    /**
     * Shows the visibility toggle only while the password field has text, then feeds the new text
     * into the validity check.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() { //密码输入变化监听.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                passwordToggleButton.setVisibility(View.VISIBLE);
            } else {
                passwordToggleButton.setVisibility(View.GONE);
            }
            onPasswordInput(s.toString());
        }
    };

    private void onAccountInput(String value) {
        // For every type, a non-empty value counts as valid. For type 3 the result is replaced by
        // the email check, so non-empty text that is not an email still leaves login disabled.
        accountValid = !TextUtils.isEmpty(value);
        if (loginType == 3) {
            accountValid = AndroidUtils.isEmail(value);
        }
        if (accountValid && passwordValid) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
        // The value is stored even when invalid, because attemptLogin validates this cached copy
        // and does not re-read the field.
        account = value;
    }

    private void onPasswordInput(String value) {
        // Six characters is the threshold whatever the login type. "12345" leaves login disabled,
        // while "123456" enables it if the account is also valid.
        passwordValid = !TextUtils.isEmpty(value) && value.length() >= 6;
        if (accountValid && passwordValid) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
        password = value;
    }

    private void addTextWatchers() {
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * Parses a comma-separated country string: the first piece is the name and the first later
     * piece that CountryUtils.isNumeric accepts is the calling code. With "X,44", if "44" is
     * accepted, the result is name "X" and code "44". With fewer than two pieces nothing changes.
     * If no later piece is accepted, only the name is replaced and countryCode keeps its previous
     * value.
     */
    private void parseCountryCache(String currentCountry) {
        if (TextUtils.isEmpty(currentCountry)) {
            return;
        }
        String[] splits = currentCountry.split(",");
        if (splits.length < 2) {
            return;
        }
        countryName = splits[0];
        for (int i = 1; i < splits.length; i++) {
            String value = splits[i];
            if (CountryUtils.isNumeric(value)) {
                countryCode = value;
                break;
            }
        }
    }

    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment loginFragment = new LoginFragment();
        if (null != bundle) {
            loginFragment.setArguments(bundle);
        }
        return loginFragment;
    }

    /**
     * Colours each 《…》 title in the agreement string, brackets included, and attaches an
     * AgreementSpan numbered in order of appearance. The first title gets type 1 and the second
     * gets type 2.
     */
    private void setAgreementText() {
        String agreementTextString = getString(R.string.agreement);
        SpannableString content = new SpannableString(agreementTextString);
        Pattern pattern = Pattern.compile("《(.*?)》");
        Matcher matcher = pattern.matcher(agreementTextString);
        int urlType = 1;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
            AgreementSpan urlSpan = new AgreementSpan(urlType);
            content.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            urlType++;
        }
        agreementText.setText(content);
        // Without LinkMovementMethod, spans in a TextView receive no touch events, so the titles
        // could not be tapped.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Looks up the country in three steps: saved preferences first, then the SIM-derived string if
     * either saved value is empty, then the locale's calling code and name if the name is still
     * empty. The label is shown as name+code.
     */
    private void loadCountryInfo() {
        countryName = PrefsHelper.getStringPref(getContext(), "KeyLoginInitCountry", "");
        countryCode = PrefsHelper.getStringPref(getContext(), "KeyLoginInitCountryCode", "");
        if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryCode)) {
            String currentCountry = CountryUtils.getCountryBySim(getContext());
            parseCountryCache(currentCountry);
        }
        if (TextUtils.isEmpty(countryName)) {
            countryCode = CountryUtils.getCountryCallingCode(getContext().getApplicationContext());
            countryName = CountryUtils.getCountryName(getContext());
        }
        countryText.setText(countryName + "+" + countryCode);
    }

    private void setInputHints(String accountHint) {
        SpannableString accountHints = new SpannableString(accountHint);
        SpannableString passwordHint = new SpannableString(getString(R.string.login_input_password_hint));
        // A single 13 dip size span is applied to both hints, so they render at a fixed size
        // regardless of the fields' text size.
        AbsoluteSizeSpan abss = new AbsoluteSizeSpan(13, true);
        passwordHint.setSpan(abss, 0, passwordHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountHints.setSpan(abss, 0, accountHints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(passwordHint);
        accountInput.setHint(accountHints);
    }

    /**
     * Reads the phone pair of preferences for type 2 and the mail pair for type 3. Any other type
     * restores nothing. Each non-empty value is written into its field with the cursor at the end.
     */
    private void restoreSavedAccount() {
        String saveAccount = null;
        String savePassword = null;
        switch (loginType) {
            case 2:
                saveAccount = PrefsHelper.getStringPref(SkiApplication.instance, "KeyLoginInitPhone", "");
                savePassword = PrefsHelper.getStringPref(SkiApplication.instance, "KeyLoginInitPhonePwd", "");
                break;
            case 3:
                saveAccount = PrefsHelper.getStringPref(SkiApplication.instance, "KeyLoginInitMail", "");
                savePassword = PrefsHelper.getStringPref(SkiApplication.instance, "KeyLoginInitMailPwd", "");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(saveAccount)) {
            accountInput.setText(saveAccount);
            accountInput.setSelection(saveAccount.length());
        }
        if (!TextUtils.isEmpty(savePassword)) {
            passwordInput.setText(savePassword);
            passwordInput.setSelection(savePassword.length());
        }
    }

    private void prefetchData() {
        ShareSdkInit.init(getContext().getApplicationContext());
    }

    private void onAgreementChecked(CompoundButton compoundButton, boolean checked) {
        // The SDK prefetch is skipped in debug builds and on unchecking. Each non-debug check runs
        // it again on the shared pool executor, so it stays off the main thread.
        if (AppConfig.debugMode || !checked) {
            return;
        }
        Executor poolExecutor = ExecutorManager.getInstance().getPoolExecutor();
        poolExecutor.execute(this::prefetchData);
    }

    /**
     * Each validator returns true on failure after showing its own toast, so the first failure
     * stops the chain. The network check comes last, so an offline user still sees input errors
     * first.
     */
    private void attemptLogin() {
        if (validateAccount()) {
            return;
        }
        if (validatePassword()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            doLogin();
        } else {
            ToastUtils.showToastResource(getContext(), R.string.msg_network_unavailable);
        }
    }

    private void doLogin() {
        try {
            String appVersion = AppInfoUtils.getAppVersion(getContext().getApplicationContext());
            String currentLanguage = LocaleUtils.getCurrentLanguage(getContext().getApplicationContext());
            // The account, country code and password go in the first three slots and the two
            // following slots are empty. loginWithCredentials fills the opposite slots.
            AccountParam params = new AccountParam(account, countryCode, password, "", "", loginType, appVersion, currentLanguage, countryName);
            logger.errorIfDebug("loginAction ==" + params);
            AccountManager.getInstance().login(params);
            ((LoginActivity) getActivity()).showLoadingDelayed(false);
            ((LoginActivity) getActivity()).registerLoginListener();
        } catch (PackageManager.NameNotFoundException e) {
            // If the app version lookup throws, the request is never sent and no loading is shown.
            e.printStackTrace();
        }
    }

    /**
     * Flips the flag and swaps the icon and field visibility to match. The cursor is moved back to
     * the end after each switch so typing continues after the last character.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            passwordToggleButton.setImageResource(R.drawable.ic_password_visible);
            AndroidUtils.setPasswordVisible(passwordInput, true);
            passwordInput.setSelection(passwordInput.length());
        } else {
            passwordToggleButton.setImageResource(R.drawable.ic_password_invisible);
            AndroidUtils.setPasswordVisible(passwordInput, false);
            passwordInput.setSelection(passwordInput.length());
        }
    }

    private void refreshKeyPhoneAction() {
        // Passes true for any type other than 2, that is for non-phone login, and keeps the
        // inverse of the activity's answer for the register screen.
        keyPhoneAction = !((LoginActivity) getActivity()).switchLoginType(loginType != 2);
    }

    /**
     * Repeated calls with an unchanged state return early, so each keystroke does not reset the
     * button colour.
     */
    private void setLoginEnabled(boolean enabled) {
        if (loginEnabled == enabled) {
            return;
        }

        if (enabled) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.btn_disable));
        }
        loginEnabled = enabled;
    }

    /**
     * 账号验证
     *
     * @return true, 账号不合法; false, 账号合法
     */
    private boolean validateAccount() {
        // For type 2 the account must be digits only. Other types only need it to be non-empty
        // here, since the email check already gates the button.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getContext(), getString(R.string.input_account_hint));
            return true;
        } else {
            if (loginType == 2) {
                if (!TextUtils.isDigitsOnly(account)) {
                    ToastUtils.showToast(getContext(), getString(R.string.phone_input_error));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 密码验证
     *
     * @return true, 密码不合法; false, 密码合法
     */
    private boolean validatePassword() {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getContext(), getString(R.string.input_password_empty_hint));
            return true;
        } else if (loginType == 2 && password.length() < 6) {
            ToastUtils.showToast(getContext(), getString(R.string.input_password_hint));
            return true;
        }
        return false;
    }

    /**
     * Sends a login that carries only the externally supplied account and password in the fourth
     * and fifth slots, with empty own-account fields and country name. Loading is shown with true,
     * unlike the form login.
     */
    public void loginWithCredentials(String loginAccount, String loginPassword, int loginType) {
        try {
            String appVersion = AppInfoUtils.getAppVersion(getContext().getApplicationContext());
            String currentLanguage = LocaleUtils.getCurrentLanguage(getContext().getApplicationContext());
            AccountParam params = new AccountParam("", "", "", loginAccount, loginPassword, loginType, appVersion, currentLanguage, "");
            logger.errorIfDebug("loginAction ==" + params);
            AccountManager.getInstance().login(params);
            ((LoginActivity) getActivity()).showLoadingDelayed(true);
            ((LoginActivity) getActivity()).registerLoginListener();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 comes from the country picker started in onClick. Both extras must be present
        // before the label and cached country are updated.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("COUNTRY_NAME") && bundle.containsKey("COUNTRY_CODE")) {
                        String countryName = data.getStringExtra("COUNTRY_NAME");
                        String countryCode = data.getStringExtra("COUNTRY_CODE");
                        this.countryName = countryName;
                        this.countryCode = countryCode;
                        countryText.setText(this.countryName + "+" + this.countryCode);
                        logger.errorIfDebug("onActivityResult == name ==" + countryName + "; code ==" + countryCode);
                    }
                }
            }
        } else if (requestCode == 1000) {
            if (Activity.RESULT_OK == resultCode) {
                String password = data.getStringExtra("KEY_NEW_PASSWORD");
                if (!TextUtils.isEmpty(password)) {
                    passwordInput.setText(password);
                } else {
                    passwordInput.setText("");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Request codes 100 and 1000 started here must match those handled in onActivityResult.
        // The current country code is sent so the picker can start from it.
        switch (v.getId()) {
            case R.id.nation_country_layout:
                Intent intent = new Intent(getContext(), NationalAreaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("COUNTRY_CODE", countryCode);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;
            case R.id.clear_account_button:
                accountInput.setText("");
                break;
            case R.id.password_toggle_button:
                togglePasswordVisibility();
                break;
            case R.id.switch_login_type_button:
                refreshKeyPhoneAction();
                break;
            case R.id.login_button:
                // The agreement box gates login before any validation runs.
                if (agreementCheckBox.isChecked()) {
                    attemptLogin();
                } else {
                    ToastUtils.showToastResource(requireContext(), R.string.agree_to_read);
                }
                break;
            case R.id.register_button:
                Intent registerIntent = new Intent(getContext(), RegisterAndFindPasswordActivity.class);
                registerIntent.putExtra("ACTION_TYPE", 2);
                registerIntent.putExtra("KEY_PHONE_ACTION", keyPhoneAction);
                startActivityForResult(registerIntent, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If arguments exist but have no LOGIN_TYPE, getInt returns 0 and replaces the default
            // 2. No type-specific branch in initListener or restoreSavedAccount then matches.
            loginType = arguments.getInt("LOGIN_TYPE");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watchers that were added in initObserver.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every child of rootView's current parent, rootView included, so the view is no
        // longer attached to that container.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
            }
        }
    }

    @Override
    public void onViewReady() {
        // The country is loaded before the saved credentials, and both run after the views have
        // been bound.
        loadCountryInfo();
        restoreSavedAccount();
    }

    @Override
    public void initObserver() {
        // The fragment itself is the click listener for all six controls, and onClick routes each
        // tap by view id.
        countryLayout.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);
        switchTypeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        addTextWatchers();
    }

    @Override
    public void initListener() {
        // Binds every view field used elsewhere, so the other methods that touch views need this
        // to have run first.
        countryLayout = (RelativeLayout) findView(R.id.nation_country_layout);
        View below_layout = findView(R.id.below_layout);
        agreementText = (TextView) findView(R.id.agreement_text);
        agreementCheckBox = (AppCompatCheckBox) findView(R.id.agreement_checkbox);
        clearAccountButton = (ImageView) findView(R.id.clear_account_button);
        passwordToggleButton = (ImageView) findView(R.id.password_toggle_button);
        accountInput = (EditText) findView(R.id.username_edit_text);
        passwordInput = (EditText) findView(R.id.password_edit_text);
        loginButton = (TextView) findView(R.id.login_button);
        switchTypeButton = (TextView) findView(R.id.switch_login_type_button);
        registerButton = (TextView) findView(R.id.register_button);
        countryText = (TextView) findView(R.id.country_code_text);

        // Starts with both helper icons hidden and login disabled, matching empty fields and the
        // false loginEnabled flag.
        passwordToggleButton.setVisibility(View.GONE);
        clearAccountButton.setVisibility(View.GONE);
        loginButton.setEnabled(false);

        setAgreementText();
        String inputAccountHint = "";
        switch (loginType) {
            case 2:
                accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                switchTypeButton.setText(getString(R.string.e_mail_login));
                inputAccountHint = getString(R.string.input_phone_hint);
                // Phone input allows up to 20 characters of numeric input.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case 3:
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                switchTypeButton.setText(getString(R.string.phone_login));
                inputAccountHint = getString(R.string.input_e_mail_hint);
                // Email input allows up to 500 characters and hides the country selector and the
                // layout below it, since email login does not use a calling code.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                countryLayout.setVisibility(View.GONE);
                below_layout.setVisibility(View.GONE);
                break;
        }

        setInputHints(inputAccountHint);
        refreshKeyPhoneAction();
        // The listener is attached after the views are set up, so only user changes to the box
        // trigger the prefetch.
        agreementCheckBox.setOnCheckedChangeListener(this::onAgreementChecked);
    }
}
