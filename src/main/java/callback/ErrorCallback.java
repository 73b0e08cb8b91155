package callback;

import easyhttp.exception.ApiException;
import io.reactivex.functions.Consumer;

/**
 * The error half of a subscription: hands on the error's message (the server's message when the
 * server answered with a failure code).
 */
public abstract class ErrorCallback implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        onError(ApiException.handleException(throwable).getMessage());
    }

    public abstract void onError(String message) throws Exception;
}
