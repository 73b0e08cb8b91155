/*
 * An RxJava Single transformer, applied with compose, that subscribes upstream on the IO pool and
 * delivers its one result on the Android main thread.
 */
package com.zaltarix.rxbus;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * file description :使用Transformer把整个流的线程进行改变
 */
public class GenericSchedulersSingleTransformer<T> implements SingleTransformer<T, T> {
    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // subscribeOn moves the subscription work to the IO pool, and observeOn hands the result
        // to downstream consumers on the main thread, where they can touch views.
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
