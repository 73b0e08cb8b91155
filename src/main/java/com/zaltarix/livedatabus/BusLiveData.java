/*
 * Provides a named MutableLiveData channel that counts setValue calls so its wrapped observers
 * skip values set before they subscribed. Each caller's Observer is wrapped once in a
 * VersionedObserver held in observerMap, which removeObserver uses to find the wrapper to
 * unregister.
 */
package com.zaltarix.livedatabus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import app.thread.ExecutorManager;

import java.util.HashMap;
import java.util.Map;

public class BusLiveData<T> extends MutableLiveData<T> {

    /**
     * Starts at -1 and rises by one per setValue. After a first value it is 0; a wrapper created
     * then stores 0 and ignores dispatch until a second setValue brings it to 1.
     */
    private int version;
    /**
     * Keyed by the caller's Observer. This is a plain HashMap, relying on LiveData's main-thread
     * requirement for observe and removeObserver.
     */
    private Map<Observer<? super T>, VersionedObserver<? super T>> observerMap = new HashMap<>();
    private String name;

    BusLiveData(String name){
        this.name = name;
        version = -1;
    }

    private void dispatchValue(Object object){
        setValue((T) object);
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Reusing the existing wrapper keeps its version and hands super.observe the same object.
        // LiveData throws IllegalArgumentException if that object is later bound to a different
        // owner.
        VersionedObserver<? super T> versionedObserver = observerMap.get(observer);
        if (versionedObserver == null){
            BusLifecycleObserver<T> lifecycleObserver = new BusLifecycleObserver<>(observer, this, owner);
            versionedObserver = lifecycleObserver;
            observerMap.put(observer, versionedObserver);
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
        super.observe(owner, versionedObserver);
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        VersionedObserver<? super T> versionedObserver = observerMap.get(observer);
        if (versionedObserver == null){
            versionedObserver = new ForeverObserver<>(observer, this);
            observerMap.put(observer, versionedObserver);
        }
        super.observeForever(versionedObserver);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // When hasObservers() is false after this callback, the channel is dropped. A later getChannel with
        // that name builds a fresh instance at version -1.
        if (!hasObservers()) {
            LiveDataBus.getInstance().buses.remove(name);
        }
    }

    @Override
    public void postValue(final T value) {
        // Each value is queued separately, so setValue always runs on the executor from getMainExecutor.
        ExecutorManager.getInstance().getMainExecutor().execute(() ->{
            dispatchValue(value);
        });
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        VersionedObserver<? super T> versionedObserver = observerMap.remove(observer);
        if (versionedObserver != null){
            super.removeObserver(versionedObserver);
        }else {
            // When no wrapper is mapped, the argument is passed on to LiveData unchanged.
            super.removeObserver(observer);
        }
    }

    @Override
    public void setValue(T value) {
        // Bumped before super.setValue so each wrapper, dispatched inside that call, sees a
        // version newer than its own.
        version ++;
        super.setValue(value);
    }

    int getVersion() {
        return version;
    }
}
