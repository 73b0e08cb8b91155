/*
 * Shows a web page in a CommWebViewFragment and connects it to the app. initData reads the url and
 * flags from the Intent and builds a jsBridgeLoad call that carries the network token and a
 * language of cn or en. It may extend the url with the language and the token or params, then
 * attaches the fragment with this activity as PageCallback and jsBridgeCallback as bridge handler.
 * After each load the script is injected only if the WebView's page shares scheme, host and port
 * with url. Back presses walk web history with a title stack, or call a JavaScript function the
 * page registered.
 */
package com.zaltarix.ui.html;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zaltarix.R;
import com.zaltarix.ui.base.BaseActivity;

import app.util3.LocaleUtils;
import app.util3.TagLogger;

import app.account.UserProfileManager;

import app.dialog.ConfirmDialog2;

import app.web.bridge.JsBridgeHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements CommWebViewFragment.PageCallback {
    private TagLogger logger = new TagLogger("WebViewActivity");
    /**
     * Built in initData from the three fields below as jsBridgeLoad({token:'...',lang:'...'}). The
     * typeof guard makes it do nothing on pages that define no jsBridgeLoad function.
     */
    private String jsInjectScript = "";
    private String jsPrefix = "typeof jsBridgeLoad === 'function' && jsBridgeLoad({token:'";
    private String jsLangSeparator = "',lang:'";
    private String jsSuffix = "'});";
    /**
     * The starting url after initData's path additions. handleBack compares the WebView's current
     * url with it to decide when to finish. The isSameOrigin checks use it as the reference
     * origin.
     */
    private String url;
    private boolean addLogin;
    private boolean startFromWebView;
    private CommWebViewFragment webFragment;
    // 是否拦截返回按钮事件
    private boolean backClickIntercepted;
    // 返回按钮事件执行函数（点击后让js执行该函数或者该函数内容）
    private String backClickMethod;

    private boolean commUrl;

    /**
     * Set only in onWindowFocusChanged when focus is gained. Until then it is null, and handleBack
     * simply finishes while onLoadFinished injects nothing.
     */
    private WebView webView;

    /**
     * Every title the page reports, in order. handleBack drops the last entry on each web back
     * step and shows the new last one. onDestroy sets it to null, which is why handleBack checks
     * for null.
     */
    private ArrayList<String> titleHistory = new ArrayList<>();

    /**
     * Sets comm_url to true so that initData leaves the url unchanged, whatever add_lg and
     * KEY_START_FROM_WEB_VIEW hold.
     */
    public static void startCommWebView(String url, Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("comm_url", true);
        context.startActivity(intent);
    }

    /**
     * Without interception, finishes when the WebView shows exactly the starting url. Otherwise it
     * steps back in web history if it can, or finishes if it cannot. With interception, it calls
     * the page's backClickMethod function instead and never finishes the activity itself.
     */
    private void handleBack() {
        if (webView == null) {
            finish();
            return;
        }
        // 如果没拦截，执行原有返回行为
        if (!backClickIntercepted) {
            // An exact string compare: a page whose url differs even slightly from the start, such
            // as after a redirect, falls through to the history branch.
            if (url.equals(webView.getUrl())) {
                finish();
            } else {
                if (webFragment.canGoBack()) {
                    webFragment.goBack();
                    // Example: with titles [A, B, C], going back removes C and shows B. With just
                    // [A], A is removed, the list is empty and the toolbar keeps its current
                    // title.
                    if (titleHistory != null && titleHistory.size() != 0) {
                        titleHistory.remove(titleHistory.size() - 1);
                        if (titleHistory.size() > 0) {
                            setTitleText(titleHistory.get(titleHistory.size() - 1));
                        }
                    }
                } else {
                    finish();
                }
            }
        } else {
            // js中的返回键
            final String script = "javascript:" + backClickMethod + "()";
            logger.infoIfDebug("运行js中的back:" + script);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    private static boolean isSameOrigin(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        return ua.getHost() != null && ua.getScheme() != null
                && ua.getScheme().equalsIgnoreCase(ub.getScheme())
                && ua.getHost().equalsIgnoreCase(ub.getHost())
                && ua.getPort() == ub.getPort();
    }

    private String getUrlExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("url");
        }
        return null;
    }

    /**
     * The final url reaches the fragment through its arguments. The callback and bridge handler
     * are set before the commit. replace removes any fragment already in web_fragment_layout.
     */
    private void showWebFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webFragment = CommWebViewFragment.newInstance(bundle);
        webFragment.setCallback(this);
        webFragment.setJsBridgeHandler(jsBridgeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.web_fragment_layout, webFragment, "CommWebViewFragment").commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view_layout;
    }

    @Override
    public void initData() {
        super.initData();
        url = getUrlExtra();
        // Without a url there is nothing to show, so the activity closes before any token,
        // language or fragment setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String params = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults when an extra is missing: add_lg true, KEY_START_FROM_WEB_VIEW true,
            // comm_url false. With no Intent the three booleans keep their field default of false.
            addLogin = intent.getBooleanExtra("add_lg", true);
            startFromWebView = intent.getBooleanExtra("KEY_START_FROM_WEB_VIEW", true);
            params = intent.getStringExtra("KEY_PARAMS");
            commUrl = intent.getBooleanExtra("comm_url", false);
        }
        String netToken = UserProfileManager.getInstance().getNetToken();
        String lang = LocaleUtils.getCurrentLanguage(getApplicationContext());
        // Any language other than cn becomes en, so both the injected script and the url only ever
        // carry these two values.
        if (!"cn".equals(lang)) {
            lang = "en";
        }
        jsInjectScript = jsPrefix + netToken + jsLangSeparator + lang + jsSuffix;
        if (addLogin) {
            if (!startFromWebView) {
                if (!commUrl) {
                    url = url + "/" + lang + "/" + netToken;
                }
            } else {
                if (!commUrl) {
                    if (!TextUtils.isEmpty(params)) {
                        url = url + "/" + lang + "/" + params;
                    } else {
                        url = url + "/" + lang;
                    }
                }
            }
        }
        showWebFragment();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void goBack() {
        handleBack();
    }

    /**
     * Runs after each page load. The token script goes in only while the current page has the same
     * origin as url, so a page on another origin never receives the token.
     */
    @Override
    public void onLoadFinished() {
        logger.errorIfDebug("onLoadFinished ==" + Thread.currentThread().getName());
        if (webView != null && isSameOrigin(webView.getUrl(), url)) {
            webView.loadUrl("javascript:" + jsInjectScript);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, titleHistory is null; setTitle must not run later, because it adds to the
        // list without a null check.
        titleHistory.clear();
        titleHistory = null;
    }

    /**
     * The back key is always consumed here, so the default finish only happens through
     * handleBack's own decisions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //也可以在此处通过webView加载js代码调用js里的方法
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action_browser) {
            return super.onOptionsItemSelected(item);
        }
        showSelectDialog();
        return true;
    }

    /**
     * Refreshes webView from the fragment each time focus is gained. This is the only place the
     * activity obtains the fragment's WebView.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            webView = webFragment.getWebView();
        }
    }

    /**
     * On confirm, opens the fragment's load url in an external app. That url is the starting url,
     * not the page currently shown. An empty url is ignored.
     */
    private void showSelectDialog() {
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance(null);
        dialog.setListener(new ConfirmDialog2.ActionListener() {
            @Override
            public void onConfirm() {
                if (webFragment != null) {
                    String currentUrl = webFragment.getUrl();
                    if (!TextUtils.isEmpty(currentUrl)) {
                        openInBrowser(currentUrl);
                    }
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "SelectedItemDialogFragment");
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed url, so the system picks which installed app
     * shows it.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Each title shown is also pushed onto titleHistory, so handleBack can restore the previous
     * one after going back in web history.
     */
    @Override
    public void setTitle(String text) {
        logger.errorIfDebug("setTitle ==" + text + "; ==" + Thread.currentThread().getName());
        setTitleText(text);
        titleHistory.add(text);
    }

    /**
     * JsBridge调用处理
     */
    private final JsBridgeHandler jsBridgeCallback = new JsBridgeHandler() {
        // Expects JSON such as {"clickMethod":"onBack"}. If the JSON cannot be parsed or the key
        // is missing, the exception is printed and the interception state stays as it was.
        @Override
        public void backClickChange(String json) {
            logger.infoIfDebug("backClickChange" + json);
            // 拦截前端内返回键事件
            try {
                JSONObject jsonObject = new JSONObject(json);
                backClickMethod = jsonObject.getString("clickMethod");
                backClickIntercepted = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Clears only the flag. backClickMethod keeps its last value but goes unused until
        // backClickChange turns interception on again.
        @Override
        public void backClickRestore() {
            logger.infoIfDebug("backClickRestore");
            // 恢复前端内返回键事件
            backClickIntercepted = false;
        }

        @Override
        public void closeWebView() {
            // This handler, like the others below whose body is a single logger call, does nothing
            // beyond debug logging.
            logger.infoIfDebug("closeWebView");
        }

        @Override
        public void countDown(String msg) {
            logger.infoIfDebug("countDown" + msg);
        }

        @Override
        public void getCadence() {
            logger.infoIfDebug("getCadence");
        }

        @Override
        protected void getGps() {
            logger.infoIfDebug("getGPS");
        }

        @Override
        protected void goFeedback() {
            logger.infoIfDebug("goFeedback");
        }

        @Override
        protected void goLogin() {
            logger.infoIfDebug("goLogin");
        }

        @Override
        public void goRidingByRoadbook(String json) {
            logger.infoIfDebug("goRidingByRoadbook");
        }

        @Override
        public void hideProgress() {
            logger.infoIfDebug("hideProgress");
        }

        @Override
        public void hideShareBtn() {
            logger.infoIfDebug("hideShareBtn");
        }

        @Override
        public void hideToolsbar() {
            logger.infoIfDebug("hideToolsbar");
        }

        @Override
        public void openWebView(String json) {
            logger.infoIfDebug("openWebView--" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String url = jsonObject.getString("url");
                if (!isSameOrigin(url, WebViewActivity.this.url)) {
                    openInBrowser(url);
                    return;
                }
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("KEY_START_FROM_WEB_VIEW", true);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void payWithAlipay(String tradeOrderType) {
            logger.infoIfDebug("alipay");
        }

        @Override
        public void payWithWechat(String wejson) {
            logger.infoIfDebug("weChatPay");
        }

        @Override
        public void share(String json) {
            logger.infoIfDebug("share" + json);
        }

        @Override
        protected void addButton(String data) {
            logger.infoIfDebug("addButton" + data);
        }

        @Override
        protected void removeButton(String data) {
            logger.infoIfDebug("removeButton" + data);
        }

        @Override
        protected void phoneCall(String phoneNum) {
            logger.infoIfDebug("phoneCall" + phoneNum);
        }

        // Hands video_url from the JSON to an external app through openInBrowser. Empty input, an
        // empty video_url or unparsable JSON opens nothing.
        @Override
        protected void playVideo(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String videoUrl = jsonObject.getString("video_url");
                    if (!TextUtils.isEmpty(videoUrl)) {
                        openInBrowser(videoUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void showProgress(String data) {
            logger.infoIfDebug("showProgress");
        }

        @Override
        protected void showMsg(String msg) {
            logger.infoIfDebug("showMsg" + msg);
        }

        @Override
        protected void showMsgBox(String msg) {
            logger.infoIfDebug("msgBox" + msg);
        }

        @Override
        public void showShareBtn(String json) {
            logger.infoIfDebug("showShareBtn" + json);
        }

        @Override
        public void showToolsbar() {
            logger.infoIfDebug("showToolsbar");
        }

        @Override
        protected void goTalk(String item) {
            logger.infoIfDebug("goTalk" + item);
        }

        @Override
        protected void scan() {
            logger.infoIfDebug("scan");
        }
    };
}
