/*
 * Runs one app-wide 60-second countdown and passes each tick and the finish to every registered
 * listener. startCountdown builds an RxJava interval on the io scheduler and delivers its values
 * on the Android main thread, so listener callbacks and the running flag change there. The running
 * flag blocks a second start while a timer is live. Completion, error or disposal clears the flag,
 * and each of these reports finish once. Listeners join and leave through addListener and
 * removeListener, and the list exists only while it has members.
 */
package com.zaltarix.ui.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CountdownManager {

    /**
     * Handle of the live interval; it is null before the first start and after disposeTimer.
     */
    private Disposable timerDisposable;

    private boolean running;

    /**
     * Created lazily with room for two and set back to null when the last listener leaves, which
     * is why both dispatch methods check for null.
     */
    private List<CountdownListener> listeners;

    private CountdownManager() {
    }

    /**
     * 单例持有者
     */
    private static final class InstanceHolder {
        static final CountdownManager INSTANCE = new CountdownManager();
    }

    /**
     * 获取单例
     *
     * @return 倒计时管理器
     */
    public static CountdownManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 回调计时变化
     *
     * @param seconds 秒
     */
    private void dispatchTick(long seconds) {
        if (listeners != null) {
            for (CountdownListener listener : listeners) {
                listener.onTick(seconds);
            }
        }
    }

    /**
     * 回调计时完成
     */
    private void dispatchFinish() {
        if (listeners != null) {
            for (CountdownListener listener : listeners) {
                listener.onFinish();
            }
        }
    }

    private void disposeTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * 开启计时，60秒内每秒回调剩余秒数
     */
    public void startCountdown() {
        if (isRunning()) {
            return;
        }
        disposeTimer();
        running = true;
        // intervalRange emits 0 through 59, the first at once and then one per second, so
        // onTimerTick reports 60, 59, … 1 and completion follows the value 59.
        timerDisposable = Observable.intervalRange(0L, 60L,
                0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onTimerFinally())
                .subscribe((Long seconds) -> onTimerTick(seconds),
                        (Throwable throwable) -> onTimerError(throwable),
                        () -> onTimerComplete());
    }

    /**
     * doFinally also runs when the timer is disposed; completion and error have already cleared
     * running, so the check stops a second onFinish.
     */
    private void onTimerFinally() throws Exception {
        if (running) {
            running = false;
            dispatchFinish();
        }
    }

    private void onTimerTick(Long seconds) throws Exception {
        dispatchTick(60L - seconds);
    }

    private void onTimerError(Throwable throwable) throws Exception {
        running = false;
        dispatchFinish();
    }

    private void onTimerComplete() throws Exception {
        running = false;
        dispatchFinish();
    }

    public void addListener(CountdownListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>(2);
        }
        // Duplicate adds are ignored, so a listener gets each callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CountdownListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public interface CountdownListener {
        void onTick(long seconds);

        void onFinish();
    }
}
