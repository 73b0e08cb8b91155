/*
 * A launch screen that decides where the app starts. With a saved net token it hides the login
 * button and moves to the home screen; otherwise it shows the button, which opens login. Both
 * paths finish this activity. A tap on the privacy text opens the privacy page in a web view when
 * the network is available.
 */
package com.zaltarix.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import altitude.config.AppConfig;

import app.account.UserProfileManager;
import app.util3.NetworkUtils;
import app.util3.PrivacySettings;
import app.util3.ToastUtils;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.home.HomeActivity;
import com.zaltarix.ui.html.WebViewActivity;
import com.zaltarix.ui.login.LoginActivity;

/**
 *   启动页
 */
public class SplashActivity extends BaseActivity {

    private TextView loginButton;
    private ImageView splashImage;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean privacyAccepted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return null;
    }

    @Override
    protected void onPermissionResult(boolean granted) {
    }

    @Override
    public void initViews() {
        // When this activity is not the root of its task, it closes at once and none of the setup
        // below runs.
        if (!isTaskRoot()){
            finish();
            return;
        }

        privacyAccepted = PrivacySettings.getInstance().isPrivacyAgreementEnabled();

        loginButton = findView(R.id.login_btn);
        splashImage = findView(R.id.startup_bg);
        View privacyContent = findViewById(R.id.privacy_content);

        privacyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    String privacyAgreement;
                    // Debug builds open a different page than release builds; both need a network
                    // connection, otherwise a toast is shown.
                    if (AppConfig.debugMode) {
                        privacyAgreement = "https://resources.app.example/html/skiing_en.v0.1.html";
                    } else {
                        privacyAgreement = "https://resources.app.example/html/skiing_privacy.v0.1.html";
                    }
                    WebViewActivity.startCommWebView(privacyAgreement, SplashActivity.this);
                }else{
                    ToastUtils.showToast(SplashActivity.this, getString(R.string.network_error_prompt));
                }
            }
        });

        checkLoginAndNavigate();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void checkLoginAndNavigate() {
        if (UserProfileManager.getInstance().hasNetToken()) {
            loginButton.setVisibility(View.GONE);
            // A zero delay still defers goHome to a later pass of the main looper, after initViews
            // has returned.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, 0);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goLogin(v);
                }
            });
        }
    }


    private void goLogin(View view) {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        // finish removes the splash screen, so Back from login or home does not return to it.
        finish();
    }

    private void goHome() {
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initViews assigned the view, as when the
        // activity finished early for not being the task root.
        if (splashImage != null) splashImage.setImageBitmap(null);

        if (mainHandler != null) {
            // Drops a goHome post that is still pending, so a splash screen destroyed before it
            // ran does not launch the home screen afterwards.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }
}
