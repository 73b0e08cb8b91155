package com.zaltarix.livedatabus;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleDeliveryLiveData<T> extends MutableLiveData<T> {

    /**
     * Cleared on each new value and claimed by the first wrapper that sees it.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // deliver each value to only one observer
                if (pending.compareAndSet(false, true)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void postValue(T value) {
        // On the main thread the value is set at once through setValue instead of going through super.postValue.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setValue(value);
        } else {
            super.postValue(value);
        }
    }

    @Override
    public void setValue(T value) {
        // Cleared before the parent call so exactly one later notification can win the
        // compareAndSet.
        pending.set(false);
        super.setValue(value);
    }
}
