/*
 * Serves as a retry handler: each error from the source is paired with an attempt number from 1 to
 * maxRetries + 1, and each pair either triggers a delayed resubscription or ends the stream with
 * that error. Only connection errors, timeouts and ApiException codes 1002 and 1005 are retried,
 * and only while the attempt number is at most maxRetries.
 */
package app.network.parse;

import easyhttp.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.util3.DebugLog;

/**
 * 连接失败后，进行重试。
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
    private int maxRetries;//重连次数
    private long delayMillis;//重试间搁时间
    private long increaseMillis;//叠加延迟

    public RetryWithDelay(int maxRetries, long delayMillis, long increaseMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.increaseMillis = increaseMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> throwable) throws Exception {
        // Zipping with the range pairs at most maxRetries + 1 errors. With maxRetries 3, errors 1
        // to 3 are delayed, and the fourth fails the count check below and is emitted.
        return throwable.zipWith(Observable.range(1, maxRetries + 1), new BiFunction<Throwable, Integer, RetryWithDelay.RetryAttempt>() {
            @Override
            public RetryWithDelay.RetryAttempt apply(Throwable error, Integer retryCount) throws Exception {
                return new RetryWithDelay.RetryAttempt(error, retryCount);
            }
        }).flatMap(new Function<RetryWithDelay.RetryAttempt, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(RetryWithDelay.RetryAttempt ra) throws Exception {
                if (ra.retryCount > 1) {
                    DebugLog.logDebug("重试次数：" + ra.retryCount);
                }
                // Errors that are not ApiException get code 0, which never matches the retried
                // codes.
                int code = 0;
                if (ra.throwable instanceof ApiException) {
                    code = ((ApiException) ra.throwable).getCode();
                }
                // 连接异常、超时或指定错误码时延迟重试
                if ((ra.throwable instanceof ConnectException
                        || ra.throwable instanceof SocketTimeoutException
                        || code == 1002
                        || code == 1005
                        || ra.throwable instanceof SocketTimeoutException
                        || ra.throwable instanceof TimeoutException)
                        && ra.retryCount < maxRetries + 1) {
                    // The delay grows linearly: with delayMillis 1000 and increaseMillis 500,
                    // attempts 1, 2 and 3 wait 1000, 1500 and 2000 ms. The timer's item is what
                    // signals the resubscription.
                    return Observable.timer(delayMillis + (ra.retryCount - 1) * increaseMillis, TimeUnit.MILLISECONDS);
                }
                // Any other error, or one past the last allowed attempt, is passed through and
                // ends the retries.
                return Observable.error(ra.throwable);
            }
        });
    }

    private class RetryAttempt {
        private Throwable throwable;
        private int retryCount;

        public RetryAttempt(Throwable throwable, int retryCount) {
            this.retryCount = retryCount;
            this.throwable = throwable;
        }
    }
}
