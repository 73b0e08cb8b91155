package com.zaltarix.ui.setting.account;

import androidx.fragment.app.Fragment;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;

import app.ui.account.CancelAccountConfirmFragment;
import app.ui.account.CancelAccountFragment;
import app.ui.account.LogoutFragment;

/**
 * Cancels the account in three steps: the notice to agree to (CancelAccountConfirmFragment), the
 * account check by verification code (CancelAccountFragment), then the final confirmation that
 * sends the cancel request (LogoutFragment).
 */
public class CancelAccountActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancel_account;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void initViews() {
        showFragment(CancelAccountConfirmFragment.newInstance());
    }

    public void showCancelAccountFragment() {
        showFragment(CancelAccountFragment.newInstance());
    }

    /**
     * The authorize value from the code check goes out with the cancel request.
     */
    public void showLogoutFragment(String authorize) {
        showFragment(LogoutFragment.newInstance(authorize));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
