/*
 * A process-wide event bus built on one serialized PublishSubject. postObj pushes any object in,
 * and toObservable, toFlowable or doSubscribe hand back a stream filtered by class, so a listener
 * only sees events posted after it subscribed. Subscribers hand each Disposable to
 * addSubscription, which groups them under a key made from the subscriber's class name and
 * identity hash. cancelSubscribe, given the same subscriber, disposes that group and drops it, so
 * these two calls should be paired across a page's or presenter's lifetime.
 */
package com.zaltarix.rxbus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.subjects.Subject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import app.rx3.DisposableGroup;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class RxBus {
    private final Subject<Object> mSubject;
    private Map<String, DisposableGroup> mSubscriptions;

    /**
     * The holder idiom creates the single RxBus only on the first get(), and JVM class
     * initialisation guarantees that one instance is built.
     */
    private static final class RxBusHolder {
        static final RxBus sRxBus = new RxBus();
    }

    public static RxBus get() {
        return RxBusHolder.sRxBus;
    }

    private RxBus() {
        // A plain PublishSubject needs its onNext calls serialized, so toSerialized lets postObj
        // be called from several threads at once.
        mSubject = PublishSubject.create().toSerialized();
    }

    public void postObj(Object object) {
        mSubject.onNext(object);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        // BUFFER keeps every event a slow subscriber has not requested yet, with no upper bound.
        return mSubject.toFlowable(BackpressureStrategy.BUFFER).ofType(eventType);
    }

    public boolean hasObservers() {
        return mSubject.hasObservers();
    }

    // 根据传递的 eventType 类型返回特定类型(eventType) 的 Observable
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mSubject.ofType(eventType);
    }

    /**
     * 添加订阅者进行统一管理，该方法应该放在订阅者的初始化方法中，比如Activity的onCreate、UI对象的构造函数或Presenter的构造函数中
     * @param subscriber
     *      订阅者，页面或presenter，最好用页面或者presenter做一个基类进行参数统一
     *      需要与cancelSubscribe一起使用
     * @param disposable
     *      订阅
     */
    public void addSubscription(Object subscriber, Disposable disposable) {
        // A null subscriber or disposable is ignored rather than stored.
        if (subscriber == null || disposable == null) {
            return;
        }
        // The map is created lazily and is a plain HashMap, so adding and cancelling are meant for
        // one thread.
        if (null == mSubscriptions) {
            mSubscriptions = new HashMap<>();
        }
        // The key ties the group to this exact object, so two instances of the same class get
        // separate groups, while one instance calling again adds to its existing group.
        String key = subscriber.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(subscriber));
        DisposableGroup disposableGroup = mSubscriptions.get(key);
        if (null != disposableGroup) {
            disposableGroup.add(disposable);
        } else {
            disposableGroup = new DisposableGroup();
            disposableGroup.add(disposable);
            mSubscriptions.put(key, disposableGroup);
        }
    }

    /**
     * 订阅，建议使用GenericSchedulersSingleTransformer,GenericSchedulersTransformer 先在其他地方配置好线程后再订阅
     * @param type
     *      订阅类型
     * @param onNext
     *      结果
     * @param onError
     *      错误
     * @param <T>
     *      泛型
     * @return
     *      订阅
     */
    public <T> Disposable doSubscribe(Class<T> type, Consumer<T> onNext, Consumer<Throwable> onError) {
        // The returned Disposable is not registered here, so the caller passes it to
        // addSubscription for cancelSubscribe to dispose it.
        return toFlowable(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    /**
     * 取消订阅
     * @param subscriber
     *    页面或者presenter
     */
    public void cancelSubscribe(Object subscriber) {
        // Cancelling before any subscription was added, or for an unknown subscriber, does
        // nothing.
        if (subscriber == null || null == mSubscriptions) {
            return;
        }
        String key = subscriber.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(subscriber));
        if (!mSubscriptions.containsKey(key)) {
            return;
        }
        DisposableGroup disposableGroup = mSubscriptions.get(key);
        if (null != disposableGroup) {
            disposableGroup.dispose();
        }
        mSubscriptions.remove(key);
    }
}
