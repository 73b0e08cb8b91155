/*
 * Wraps a caller's Observer and forwards a value only when the channel's version has passed the
 * last one seen, starting from the version at construction.
 */
package com.zaltarix.livedatabus;

import androidx.lifecycle.Observer;

public class VersionedObserver<T> implements Observer<T> {

    private int version;
    Observer<? super T> observer;

    BusLiveData<T> liveData;

    VersionedObserver(Observer<? super T> observer, BusLiveData<T> liveData) {
        this.observer = observer;
        this.liveData = liveData;
        version = liveData.getVersion();
    }

    @Override
    public void onChanged(T t) {
        // only deliver values posted after this observer was registered
        if (version >= liveData.getVersion()) {
            return;
        }
        version = liveData.getVersion();
        // Exceptions from the wrapped observer are printed and swallowed, so one failing observer
        // does not halt LiveData's dispatch to the rest.
        try {
            observer.onChanged(t);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
