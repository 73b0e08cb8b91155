/*
 * Hosts one of two emergency-contact fragments, chosen by the KEY_ACTION extra: 1 shows
 * EmergencyContactFragment, and any other value shows UpdateEmergencyFragment built with the
 * contact and the from-page flag. readIntent loads those extras into fields, and the confirm menu
 * item then dispatches by the same action to open adding a contact or to save the update.
 * Permission results go only to the update fragment, and checkContactPermission lets fragments ask
 * for contact access.
 */
package com.zaltarix.ui.emergency;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.emergency.EmergencyContactFragment;
import app.emergency.UpdateEmergencyFragment;
import app.util3.PermissionUtils;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.ui.base.BaseActivity;

public class EmergencyActivity extends BaseActivity {
    private TagLogger logger = new TagLogger("EmergencyActivity");
    /**
     * Stays 1 when there is no intent or no KEY_ACTION extra, which selects the contact-list
     * fragment.
     */
    private int action = 1;
    private boolean fromEmergencyPage;
    private ContactData contactData;
    private MenuItem confirmMenuItem;
    private EmergencyContactFragment emergencyFragment;
    private UpdateEmergencyFragment updateEmergencyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_emergency_info;
    }


    /**
     * 读取意图数据
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only action 2 reads a contact; any other value other than 1 still shows the update
            // fragment, but with no contact.
            action = intent.getIntExtra("KEY_ACTION", 1);
            // Defaults to true when the extra is absent.
            fromEmergencyPage = intent.getBooleanExtra("KEY_FROM_EMERGENCY_PAGE", true);
            if (action == 2) {
                contactData = (ContactData) intent.getSerializableExtra("KEY_EMERGENCY_BEAN");
            }

        }
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.activity_my_emergency));
        setNavigationIcon(R.drawable.selector_back);
        logger.debug("isFromEmergencyPage ==" + fromEmergencyPage);
        // replace with a tag swaps whatever fragment is in the container rather than adding
        // another on top.
        if (action == 1) {
            emergencyFragment = EmergencyContactFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_emergency, emergencyFragment, "EmergencyFragment").commit();
        } else {
            Bundle bundle = new Bundle();
            // The contact is added only when one was read, so the update fragment can receive a
            // bundle holding just the flag.
            if (contactData != null) {
                bundle.putSerializable("KEY_EMERGENCY_BEAN", contactData);
            }
            bundle.putBoolean("KEY_FROM_EMERGENCY_PAGE", fromEmergencyPage);
            updateEmergencyFragment = UpdateEmergencyFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_emergency, updateEmergencyFragment, "UpdateEmergencyFragment").commit();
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
    protected void onPermissionResult(boolean hasPermissionsChanged) {
        logger.debug("onHasPermissionsChanged ===" + (updateEmergencyFragment != null));
        // Only the update fragment receives permission results; with the contact-list fragment
        // they are logged and dropped.
        if (updateEmergencyFragment != null) {
            updateEmergencyFragment.handlePermissionResult(hasPermissionsChanged);
        }
    }

    @Override
    public void init() {
        super.init();
        // The intent is read after the base init has run.
        readIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // readIntent reads getIntent() into the fields, and the fragment already shown is not
        // swapped here.
        readIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_confirm) {
            // The same action value that chose the fragment decides what confirm does, and each
            // call is skipped if that fragment was not created.
            if (action == 1) {
                if (emergencyFragment != null) {
                    emergencyFragment.openAddContact();
                }
            } else {
                if (updateEmergencyFragment != null) {
                    updateEmergencyFragment.updateEmergencyInfo();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置确认按钮是否可用
     */
    public void setConfirmEnabled(boolean isEnableConfirmBtn) {
        logger.debug("isEnableConfirmBtn ==" + isEnableConfirmBtn);
        // Does nothing while confirmMenuItem is null.
        if (confirmMenuItem != null) {
            if (isEnableConfirmBtn) {
                confirmMenuItem.setEnabled(true);
            } else {
                confirmMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * 检查读取通讯录权限
     */
    public boolean checkContactPermission() {
        String permission = Manifest.permission.READ_CONTACTS;
        // Returns true at once when access is granted; otherwise it starts the request and returns
        // false, so callers must not go on reading contacts yet.
        if (PermissionUtils.hasPermission(this, permission)) {
            return true;
        } else {
            requestPermissionsIfNeeded(new String[]{permission});
        }
        return false;
    }

}
