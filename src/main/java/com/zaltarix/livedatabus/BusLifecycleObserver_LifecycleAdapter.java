/*
 * Implements GeneratedAdapter so androidx Lifecycle can call BusLifecycleObserver.onDestroy
 * directly on ON_DESTROY instead of finding the annotated method by reflection.
 */
package com.zaltarix.livedatabus;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BusLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {

    final BusLifecycleObserver observer;

    BusLifecycleObserver_LifecycleAdapter(BusLifecycleObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Nothing here handles ON_ANY, so the pass made for any-event handlers returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is present, approveCall decides whether onDestroy may run for this
            // event, so it is not invoked twice.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                observer.onDestroy();
            }
            return;
        }
    }
}
