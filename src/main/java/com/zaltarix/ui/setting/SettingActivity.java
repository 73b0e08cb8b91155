/*
 * Shows the settings list and opens a separate screen for each row tapped: account, language,
 * feedback, about and account cancellation. initViews wires all five rows to this activity as
 * their click listener, and onClick picks the screen from the tapped view's id.
 */
package com.zaltarix.ui.setting;

import android.content.Intent;
import android.view.View;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.setting.account.CancelAccountActivity;

/**
 * Settings: one row for each screen that has no other way in (account, language, feedback, about, cancel account).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.setting));
        // Passing this works because the activity itself is the click listener, so each row's taps
        // end in onClick below.
        findView(R.id.tv_setting_account).setOnClickListener(this);
        findView(R.id.tv_setting_language).setOnClickListener(this);
        findView(R.id.tv_setting_feedback).setOnClickListener(this);
        findView(R.id.tv_setting_about).setOnClickListener(this);
        findView(R.id.tv_setting_cancel_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts one screen and leaves this one on the back stack, so Back returns here;
        // ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_setting_account:
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case R.id.tv_setting_language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.tv_setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.tv_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_setting_cancel_account:
                startActivity(new Intent(this, CancelAccountActivity.class));
                break;
            default:
                break;
        }
    }
}
