/*
 * The Observable version of the Single transformer: applied with compose, it subscribes upstream
 * on the IO pool and delivers every item on the Android main thread.
 */
package com.zaltarix.rxbus;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * file description :使用Transformer把整个流的线程进行改变
 */
public class GenericSchedulersTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // The order matters: subscribeOn moves upstream work to the IO pool, and observeOn moves
        // each emission downstream to the main thread.
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
