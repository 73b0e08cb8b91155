/*
 * Gives screens a shared setup sequence. onCreate applies the stored language, adds the activity
 * to a shared stack, and then runs these steps in order: init, setContentView with getLayoutId,
 * initToolbar, initViews, initData and initListeners. Toolbar widgets are looked up only when
 * hasToolbar returns true, and each toolbar setter does nothing when its view was not found.
 * Runtime permissions come from getRequiredPermissions and are requested in onPostCreate. A denial
 * in the result callback shows a snackbar, and onResume reports any later change through
 * onPermissionResult. onDestroy releases subscriptions and removes the activity from the stack.
 */
package com.zaltarix.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zaltarix.R;
import com.umeng.analytics.MobclickAgent;

import app.rx3.DisposableGroup;
import app.util3.ActivityStack;
import app.util3.AndroidUtils;
import app.util3.InputMethodLeakFixer;
import app.util3.LocaleUtils;
import app.util3.RxSubscriptionHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Last known all-granted state. onResume compares it with a fresh check so that
     * onPermissionResult fires only on a change, and a full grant in onRequestPermissionsResult
     * sets it to true.
     */
    private boolean permissionsGranted;
    /**
     * Cached from getRequiredPermissions at the end of onCreate. Null means nothing is required,
     * and every check then treats the screen as fully granted.
     */
    private String[] permissions;
    private Toolbar toolbar;

    private TextView actionText;
    private TextView tipView;
    private ImageView iconView;

    /**
     * Snackbar text override. While it is null, getSnackbarMessage falls back to the
     * permission_rationale string.
     */
    private String message;

    private View headerView;

    private TextView toolbarTitle;

    /**
     * Set at the very start of onDestroy, before subscriptions are released, so subclass code can
     * test it and skip work on a destroyed screen.
     */
    protected boolean destroyed;

    /**
     * Never created here. A subclass that assigns it gets it disposed in onDestroy.
     */
    protected DisposableGroup disposables;

    private String getSnackbarMessage() {
        if (null == message) {
            return getString(R.string.permission_rationale);
        } else
            return message;
    }

    /**
     * Draws content under a transparent status bar. The two layout flags keep the insets stable
     * while the layout extends to full screen, so a header needs applyHeaderMargin to clear the
     * bar.
     */
    private void setTransparentStatusBar() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Subclasses return false to stop onPostCreate from asking automatically. onResume still
     * checks the state and reports changes.
     */
    public boolean shouldRequestPermission() {
        return true;
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected int getPrimaryColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Override to list the runtime permissions the screen needs. The result is read once, after
     * all the init hooks have run.
     */
    protected String[] getRequiredPermissions() {
        return null;
    }

    protected View getRootView() {
        return getWindow().getDecorView();
    }

    /**
     * Checks the array passed in rather than the cached one. Below API 23, or for a null array,
     * the answer is true; otherwise the first missing permission returns false.
     */
    protected boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != permissions) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 是否拥有所有权限
     * <p>
     * true有
     * false没有
     */
    protected boolean hasAllPermissions() {
        // Reads the cached array, so a call made during the init hooks, before onCreate assigns
        // it, sees null and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != permissions) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 是否拥有该权限
     */
    protected boolean hasPermission(String permission) {
        // API 23 is the first level with runtime permissions. Below it, or for a null name, this
        // returns true without asking the system.
        return (Build.VERSION.SDK_INT < 23) || (permission == null) || (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Inflated after init() and before initToolbar, so the toolbar ids must live in this layout.
     */
    protected abstract int getLayoutId();

    /**
     * Called before views are initialized, if we need to prepare some data, override this method.
     */
    public void init() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    /**
     * When hasToolbar is true the toolbar view must exist, because it is used without a null
     * check. The title, tip, header, action and icon views may be missing and then stay null. The
     * built-in title is blanked so that only tv_toolbar_title shows text.
     */
    protected void initToolbar() {
        if (hasToolbar()) {
            toolbar = findView(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbarTitle = findView(R.id.tv_toolbar_title);
            toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
            tipView = findView(R.id.tv_action_tip);
            headerView = findView(R.id.header);
            actionText = findView(R.id.tv_toolbar_action);
            if (null != tipView) {
                // The tip starts hidden unless a subclass overrides isTipVisible to return true.
                tipView.setVisibility(isTipVisible() ? View.VISIBLE : View.GONE);
            }
            iconView = findView(R.id.iv_toolbar_icon);
        }
    }

    protected boolean hasToolbar() {
        return false;
    }

    protected boolean isTipVisible() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void goBack() {
        finish();
    }

    /**
     * Receives true after a full grant in the request callback. On API 23 and above it also
     * receives the new state from onResume whenever that state differs from the cached one.
     */
    protected void onPermissionResult(boolean allGranted) {

    }

    /**
     * Uses the same request code, 1200, as requestRequiredPermissions, so its outcome also goes
     * through onRequestPermissionsResult and its snackbar handling.
     */
    protected void requestPermissionsIfNeeded(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != permissions) {
                ActivityCompat.requestPermissions(this, permissions, 1200);
            }
        }
    }

    protected void requestRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != permissions) {
                ActivityCompat.requestPermissions(this, this.permissions,
                        1200);
            }
        }
    }

    protected void setTipBackground(@ColorInt int colorRes) {
        if (null != tipView) {
            tipView.setBackgroundColor(colorRes);
        }
    }

    /**
     * Applied only on API 29 and above; earlier devices keep the navigation bar color from the
     * theme.
     */
    protected void setNavigationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            window.setNavigationBarColor(getPrimaryColor());
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected void setSnackbarMessage(String message) {
        this.message = message;
    }

    protected void setToolbarBackground(@ColorInt int colorRes) {
        if (null != toolbar)
            toolbar.setBackgroundColor(colorRes);

    }

    protected void setTipText(String text) {
        if (null != tipView)
            tipView.setText(text);
    }

    protected void setIconResource(int resId) {
        if (null != iconView)
            iconView.setImageResource(resId);
    }

    protected void setTitleText(String text) {
        if (null != toolbarTitle) {
            toolbarTitle.setText(text);
        }
    }

    protected void setNavigationIcon(@DrawableRes int resId) {
        if (null != toolbar) {
            toolbar.setNavigationIcon(resId);
        }
    }

    protected void setNavigationIconDrawable(Drawable drawable) {
        if (null != toolbar) {
            toolbar.setNavigationIcon(drawable);
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected void setSubtitleText(String subtitle) {
        if (null != toolbar) {
            toolbar.setSubtitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            toolbar.setSubtitle(subtitle);
        }
    }

    /**
     * Pushes the header down by the status bar height so it is not covered when the status bar is
     * transparent. Only LinearLayout and RelativeLayout parents are handled; under any other
     * parent the header stays as it is. Call it after initToolbar, because headerView is found
     * there.
     */
    protected void applyHeaderMargin() {
        if (null != headerView) {
            ViewParent viewParent = headerView.getParent();
            if (null != viewParent) {
                if (viewParent instanceof LinearLayout) {
                    LinearLayout.LayoutParams linearLayoutParams =
                            (LinearLayout.LayoutParams) headerView.getLayoutParams();
                    linearLayoutParams.topMargin = AndroidUtils.getStatusBarHeightOrDefault(getApplicationContext());
                    headerView.setLayoutParams(linearLayoutParams);
                } else if (viewParent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams relativeLayoutParams =
                            (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                    relativeLayoutParams.topMargin = AndroidUtils.getStatusBarHeightOrDefault(getApplicationContext());
                    headerView.setLayoutParams(relativeLayoutParams);
                }
            }
        }
    }

    /**
     * Makes the action view visible and routes its clicks to onClick, which subclasses override to
     * react.
     */
    protected void setActionText(String text) {
        if (null != actionText) {
            actionText.setText(text);
            actionText.setVisibility(View.VISIBLE);
            actionText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在创建界面之前应用语言设置
        String language = LocaleUtils.getLanguage(getApplicationContext());
        applyLanguage(language);
        super.onCreate(savedInstanceState);
        setNavigationBarColor();
        // Paired with finishActivity in onDestroy, so the stack holds only live screens.
        ActivityStack.getInstance().pushActivity(this);
        // Applied only on API 26 and below.
        if (Build.VERSION.SDK_INT <= 26) {
            InputMethodLeakFixer.clearInputMethodReferences(getApplicationContext());
        }
        // init runs before the layout exists, so it may prepare data but must not look up views.
        init();
        setContentView(getLayoutId());
        // Set after setContentView, once the decor view has its content.
        if (isFullScreen())
            setTransparentStatusBar();
        initToolbar();
        initViews();
        initData();
        initListeners();
        // Assigned only after the init hooks, so hooks that check permissions see no required set.
        permissions = getRequiredPermissions();
        permissionsGranted = hasAllPermissions();
        // Resets the snackbar text to the default. This runs after every init hook, so text set
        // through setSnackbarMessage inside those hooks is cleared here.
        setSnackbarMessage(null);
    }

    @Override
    protected void onDestroy() {
        // Raised before RxSubscriptionHelper and disposables are released, so callbacks racing
        // with teardown can see it.
        destroyed = true;
        RxSubscriptionHelper.unsubscribe(this);
        if (null != disposables) {
            disposables.dispose();
        }
        super.onDestroy();
        // Called after super.onDestroy, mirroring the push in onCreate.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow arrives as android.R.id.home and is routed to goBack, which
        // subclasses may override instead of simply finishing.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Asks only when something is missing and the subclass allows the request.
        if (!hasAllPermissions()) {
            //没有对应的权限
            if (shouldRequestPermission())
                requestRequiredPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to super and ignored here.
        if (requestCode == 1200) {
            boolean allGranted = grantResults.length > 0;
            // Only the first denied result shows a snackbar, then the loop stops. An empty
            // grantResults, as on an interrupted request, leaves allGranted false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // If the system will still show its dialog, the snackbar action asks again.
                    // Otherwise further requests would not show a dialog, so the action opens this
                    // app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[i])) {
                        Snackbar.make(getRootView(), getSnackbarMessage(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.req_permission
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //再次请求所有必要权限
                                                requestRequiredPermissions();
                                            }
                                        }).setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)).show();
                    } else {
                        Snackbar.make(getRootView(), getSnackbarMessage(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.go_to_set, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到APP设置界面
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package" URI naming this app makes the settings
                                        // screen open on this app's details.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }).setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)).show();
                    }
                    allGranted = false;
                    break;
                }
            }
            // Only a full grant updates the cached state and calls onPermissionResult from here.
            if (allGranted) {
                permissionsGranted = true;
                onPermissionResult(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Picks up grants or revocations made in the settings screen while this activity was
        // paused.
        boolean granted = hasAllPermissions();
        if (granted != permissionsGranted) {
            permissionsGranted = granted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                onPermissionResult(granted);
            }
        }
    }

    /**
     * 选择语言
     *
     * @param language 所选语言
     */
    protected void applyLanguage(String language) {
        // Delegates to LocaleUtils with this activity's resources and the application context;
        // onCreate calls it before super.onCreate.
        LocaleUtils.setLanguage(language, getResources(), getApplicationContext());
    }

}
