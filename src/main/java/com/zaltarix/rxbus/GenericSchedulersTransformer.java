package com.zaltarix.rxbus;

import i7.a_2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * file description :使用Transformer把整个流的线程进行改变
 */
public class GenericSchedulersTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(b8.a_2.b())
                .observeOn(a_2.a());
    }
}
