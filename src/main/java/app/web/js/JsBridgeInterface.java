package app.web.js;

import android.webkit.WebView;

/**
 * Receives the messages a web page posts to the app (a JSON text naming call_method, params and
 * callback_method).
 */
public interface JsBridgeInterface {

    void onMessage(WebView view, String message);
}
