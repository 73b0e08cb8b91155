/*
 * Builds a WebView in code, loads the subclass's URL once the view exists, and forwards three
 * WebView callbacks to hooks: page finished to onPageReady, title to setTitle and JavaScript
 * messages to the handler set by setJsBridgeHandler. The view is destroyed and dropped together
 * with the fragment's view, so back navigation checks it for null.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.web.bridge.JsBridgeHandler;

/**
 * Base of the web pages: one WebView that loads getLoadUrl, reports the finished page and the
 * page title to subclasses, and hands the page's bridge messages (window.JsBridge.postMessage) to
 * the JsBridgeHandler.
 */
public class BaseFragment extends Fragment {
    protected String url;
    private WebView webView;
    private JsBridgeHandler jsBridgeHandler;

    protected void onPageReady() {
    }

    protected void setTitle(String title) {
    }

    protected String getLoadUrl() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void setJsBridgeHandler(JsBridgeHandler handler) {
        this.jsBridgeHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // JavaScript has to be on for the page to reach the bridge object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageReady();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                if (jsBridgeHandler != null) {
                    jsBridgeHandler.onMessage(webView, message);
                }
            }
        }, "JsBridge");
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String loadUrl = getLoadUrl();
        // A null URL leaves the WebView without a page.
        if (loadUrl != null) {
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying frees the WebView; nulling it makes canGoBack report false and goBack do
        // nothing until a new view is made.
        webView.destroy();
        webView = null;
    }
}
