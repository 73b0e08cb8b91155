/*
 * VersionedObserver for observeForever; it stays registered until removeObserver is called.
 */
package com.zaltarix.livedatabus;

import androidx.lifecycle.Observer;

class ForeverObserver<T> extends VersionedObserver<T> {

    ForeverObserver(Observer<? super T> observer, BusLiveData<T> liveData) {
        super(observer, liveData);
    }
}
