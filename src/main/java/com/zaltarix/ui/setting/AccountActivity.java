/*
 * Shows the account screen and marks which login method is in use. Every login icon is hidden
 * first, then the one matching the stored LOGIN_TYPE preference (2 to 8) is shown. The screen uses
 * its own toolbar with a separate title view and back icon, and the home item closes it.
 */
package com.zaltarix.ui.setting;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;

import app.prefs.PrefsHelper;

public class AccountActivity extends BaseActivity {

    private RelativeLayout layoutType2;
    private ImageView iconType2;
    private RelativeLayout layoutType3;
    private ImageView iconType3;
    private RelativeLayout layoutType4;
    private ImageView iconType4;
    private RelativeLayout layoutType5;
    private ImageView iconType5;
    private ImageView iconType6;
    private ImageView iconType7;
    private ImageView iconType8;

    /**
     * Hides all seven icons, so after initViews at most one is visible.
     */
    private void hideAllLoginIcons() {
        iconType2.setVisibility(View.GONE);
        iconType3.setVisibility(View.GONE);
        iconType4.setVisibility(View.GONE);
        iconType5.setVisibility(View.GONE);
        iconType6.setVisibility(View.GONE);
        iconType7.setVisibility(View.GONE);
        iconType8.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        // The toolbar's own title is blanked so the text shows only in the tv_title view set
        // below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = findView(R.id.tv_title);
        titleView.setText(getString(R.string.my_account));
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public void initViews() {
        layoutType2 = findView(R.id.layout_type2);
        iconType2 = findView(R.id.iv_type2);
        layoutType3 = findView(R.id.layout_type3);
        iconType3 = findView(R.id.iv_type3);
        layoutType4 = findView(R.id.layout_type4);
        iconType4 = findView(R.id.iv_type4);
        layoutType5 = findView(R.id.layout_type5);
        iconType5 = findView(R.id.iv_type5);
        RelativeLayout layoutType6 = findView(R.id.layout_type6);
        iconType6 = findView(R.id.iv_type6);
        RelativeLayout layoutType7 = findView(R.id.layout_type7);
        iconType7 = findView(R.id.iv_type7);
        RelativeLayout layoutType8 = findView(R.id.layout_type8);
        iconType8 = findView(R.id.iv_type8);
        //隐藏所有图标
        hideAllLoginIcons();
        //显示登陆图标
        int type = PrefsHelper.getIntPref(getApplicationContext(), "LOGIN_TYPE", -1);
        // The preference defaults to -1 when never stored; -1 or any value outside 2 to 8 hits
        // default and leaves every icon hidden. For example, a stored 5 shows only iconType5.
        switch (type) {
            case 2:
                iconType2.setVisibility(View.VISIBLE);
                break;
            case 3:
                iconType3.setVisibility(View.VISIBLE);
                break;
            case 4:
                iconType4.setVisibility(View.VISIBLE);
                break;
            case 5:
                iconType5.setVisibility(View.VISIBLE);
                break;
            case 6:
                iconType6.setVisibility(View.VISIBLE);
                break;
            case 7:
                iconType7.setVisibility(View.VISIBLE);
                break;
            case 8:
                iconType8.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon arrives as android.R.id.home and closes the screen; other
        // items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
