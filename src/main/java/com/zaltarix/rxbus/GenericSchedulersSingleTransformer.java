package com.zaltarix.rxbus;

import i7.a_2;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * file description :使用Transformer把整个流的线程进行改变
 */
public class GenericSchedulersSingleTransformer<T> implements SingleTransformer<T, T> {
    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.k(b8.a_2.b())
                .h(a_2.a());
    }
}
