package errors;

import callback.ErrorCallback;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Where errors that no subscriber takes (RxJava's undeliverable errors) end up.
 */
public final class HttpErrorHandler {
    private HttpErrorHandler() {
    }

    public static void setErrorCallback(ErrorCallback callback) {
        RxJavaPlugins.setErrorHandler(callback);
    }
}
