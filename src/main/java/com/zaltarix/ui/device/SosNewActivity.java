/*
 * Shows a full-screen SOS countdown whose timing and state live in the SosKit singleton rather
 * than in this screen. startSosCountdown first reads the current SosKit state, so a countdown
 * already under way is reflected, then registers a listener whose callbacks update the remaining
 * time, switch to the result layout, or close the screen. Cancelling by slide or by tapping the
 * result label tells SosKit to cancel before finishing, and the listener is cleared in onDestroy.
 * The screen stays on and the back key is swallowed.
 */
package com.zaltarix.ui.device;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.account.UserProfileManager;
import app.channel.SosKit;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.database.contentprovide.SkiContentProvide;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.view.CircleSosView;
import com.zaltarix.view.CustomFontTextView;
import com.zaltarix.view.SlideLayout;

public class SosNewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private TagLogger logger = new TagLogger("SosActivity");
    private TextView smsLabelView, line1View, line2View;
    private CircleSosView sosCircleView;
    private SlideLayout slideLayout;
    private CustomFontTextView timeView;
    private TextView countdownView;

    public static void launch(Context context, boolean notify) {
        Intent intent = new Intent(context, SosNewActivity.class);
        // NEW_TASK allows a start from a non-activity context, and CLEAR_TOP with SINGLE_TOP
        // reuses an instance already at the top instead of stacking a second SOS screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void cancelSos() {
        // User cancels go through SosKit first; closeSos alone is used when SosKit already ended
        // the SOS, so no cancel is sent back.
        SosKit.getInstance().cancelSos();
        closeSos();
    }

    private void closeSos() {
        finish();
        overridePendingTransition(0, R.anim.normal_exit_anim);
    }

    private void handleNoContacts() {

    }

    private void startSosCountdown() {
        // 根据当前SOS状态刷新界面
        int state = SosKit.getInstance().getState();
        // States 1 and 3 jump straight to the result layout and 6 closes the screen; any other
        // state leaves the countdown layout in place.
        switch (state) {
            case 1:
            case 3:
                showSosResult();
                break;
            case 6:
                closeSos();
                break;
            default:
                break;
        }
        // Listener callbacks update views, so they must be cleared before the views go away, which
        // onDestroy does.
        SosKit.getInstance().setListener(new SosKit.SosListener() {
            @Override
            public void onRequesting() {
                showSosResult();
            }

            @Override
            public void onCountdownFinished() {
                showSosResult();
            }

            @Override
            public void onCountdownTick(float duration, int max) {
                // Shows 60 minus whole elapsed seconds: a duration of 12.7 truncates to 12 and
                // shows "48 s".
                String time = 60 - (int) duration + " s";
                timeView.setText(time);
            }

            @Override
            public void onSosSent() {
                showSosResult();
            }

            @Override
            public void onSosFailed() {

            }

            @Override
            public void onDeviceCancel() {
                closeSos();
            }
        });
    }

    private void showSosResult() {
        // The visibility check means only the first of several callbacks changes the layout; later
        // calls do nothing.
        if (smsLabelView.getVisibility() != View.VISIBLE) {
            sosCircleView.setVisibility(View.GONE);
            line1View.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            line2View.setVisibility(View.VISIBLE);
            slideLayout.setVisibility(View.INVISIBLE);
            smsLabelView.setVisibility(View.VISIBLE);
            smsLabelView.setText(getString(R.string.sos_contact_reminder));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sos;
    }

    @Override
    public void initData() {
        // Tapping the result label cancels through SosKit, the same as sliding the cancel control.
        smsLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSos();
            }
        });

        // The contacts query runs only with a network token; 200 is the loader id handled in
        // onCreateLoader.
        if (UserProfileManager.getInstance().hasNetToken()) {
            // 查询紧急联系人
            LoaderManager.getInstance(this).initLoader(200, null, this);
        } else {
            handleNoContacts();
        }

        startSosCountdown();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String userId = UserProfileManager.getInstance().getUserId();
        // Selects emergency rows whose el_user_id equals the current user id.
        return new CursorLoader(getApplicationContext(), SkiContentProvide.emergencyUri, null, "el_user_id = ?", new String[]{userId}, null);
    }

    @Override
    public void initViews() {
        smsLabelView = findView(R.id.tv_label_sms);
        smsLabelView.setVisibility(View.GONE);
        line1View = findView(R.id.tv_line1);
        line2View = findView(R.id.tv_line2);
        sosCircleView = findView(R.id.sos_circle);
        slideLayout = findViewById(R.id.sl);
        // Sliding cancels the SOS in SosKit and then closes the screen.
        slideLayout.setOnCancelListener(new SlideLayout.CancelListener() {
            @Override
            public void cancel() {
                cancelSos();
            }
        });

        timeView = findView(R.id.tv_time);
        countdownView = findViewById(R.id.tv_countdown);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during the countdown; the transparent status bar and layout
        // flags let content draw behind the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops SosKit from calling back into this destroyed activity's
        // views.
        SosKit.getInstance().setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true without reaching super, so it never closes the screen; other keys keep
        // default handling.
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor means the user has no stored emergency contacts.
        if (cursor == null || cursor.getCount() <= 0) {
            handleNoContacts();
        }
    }
}
