package com.zaltarix.livedatabus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Wraps an owner-bound observer and keeps the owner so the wrapper can unregister itself.
 */
public class BusLifecycleObserver<T> extends VersionedObserver<T> implements LifecycleObserver {

    private LifecycleOwner owner;

    BusLifecycleObserver(Observer<? super T> observer, BusLiveData<T> liveData, LifecycleOwner owner) {
        super(observer, liveData);
        this.owner = owner;
    }
    /**
     * Passes the caller's observer because BusLiveData.removeObserver uses it as the key that removes this
     * wrapper's map entry.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        //回收资源
        liveData.removeObserver(observer);
        //移除生命周期监听
        owner.getLifecycle().removeObserver(this);
    }
}
