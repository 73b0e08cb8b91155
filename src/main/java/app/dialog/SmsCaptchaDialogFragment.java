package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zaltarix.data.SmsCaptchaResult;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiHost;

/**
 * The captcha asked before an SMS code is sent: a web page (files/captcha.html on the server)
 * that reports through window.JsBridge.postMessage a message with call_method "captchaCallback"
 * and the result (ret, ticket, randstr) as params.
 */
public class SmsCaptchaDialogFragment extends BaseDialogFragment {

    private OnCaptchaResultListener listener;
    private WebView webView;

    public interface OnCaptchaResultListener {
        void onCaptchaResult(SmsCaptchaResult result);
    }

    public static SmsCaptchaDialogFragment newInstance() {
        return new SmsCaptchaDialogFragment();
    }

    public void setOnCaptchaResultListener(OnCaptchaResultListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JsBridge");
        webView.loadUrl(ApiHost.getBaseUrl() + "files/captcha.html");
        return webView;
    }

    /**
     * Called by the page; the result reaches the listener on the main thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!"captchaCallback".equals(json.optString("call_method"))) return;
            SmsCaptchaResult result = new Gson().fromJson(json.getString("params"), SmsCaptchaResult.class);
            webView.post(() -> {
                if (listener != null) listener.onCaptchaResult(result);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }
}
