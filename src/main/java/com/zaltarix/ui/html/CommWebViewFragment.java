/*
 * Hosts a web page whose address comes from the fragment arguments under "url". onCreate copies
 * that value into the url field inherited from BaseFragment, and getLoadUrl hands it back.
 * Page-ready and title events from the base class go to one PageCallback, but only if one has been
 * set. executeJs runs script in the current WebView by loading it as a javascript: URL.
 */
package com.zaltarix.ui.html;

import android.os.Bundle;

import app.util3.TagLogger;

import fragment.BaseFragment;

public class CommWebViewFragment extends BaseFragment {
    private PageCallback callback;
    private TagLogger logger = new TagLogger("CommWebViewFragment");

    /**
     * args may be null; then no arguments are set and onCreate leaves url as it is.
     */
    public static CommWebViewFragment newInstance(Bundle args) {
        CommWebViewFragment fragment = new CommWebViewFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void onPageReady() {
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    @Override
    protected void setTitle(String text) {
        if (callback != null) {
            callback.setTitle(text);
        }
    }

    @Override
    protected String getLoadUrl() {
        // The logged and returned value is the url read from the arguments, not whatever page the
        // WebView shows now.
        logger.errorIfDebug("getLoadUrl ----" + url);
        return url;
    }

    public String getUrl() {
        return getLoadUrl();
    }

    /**
     * Does nothing while the fragment has no WebView yet, so scripts sent before the view exists
     * are dropped.
     */
    public void executeJs(String script) {
        if (getWebView() != null) {
            getWebView().loadUrl("javascript:" + script);
        }
    }

    public interface PageCallback {
        void onLoadFinished();

        /**
         * 页面标题
         * @param title 标题信息
         */
        void setTitle(String title);
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        url = null;
    }
}
