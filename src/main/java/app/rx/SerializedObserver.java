/*
 * Turns onSubscribe, onNext, onError and onComplete calls arriving from several threads into one
 * ordered sequence for the wrapped ObservableBase. The first thread to find no emission running
 * sets emitting and calls downstream itself. Other threads store a NotificationLite form in the
 * queue and return. The emitting thread then runs drainLoop, which replays queued items until none
 * remain. Subscribers of the wrapper are subscribed directly to downstream.
 */
package app.rx;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.util.NotificationLite;
import io.reactivex.Observer;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

final class SerializedObserver<T> extends ObservableBase<T>
        implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

    final ObservableBase<T> downstream;

    /**
     * emitting and queue are read and written only while holding this object's monitor. done is
     * volatile so the fast paths can check it without locking.
     */
    boolean emitting;
    AppendOnlyLinkedArrayList<Object> queue;

    volatile boolean done;

    SerializedObserver(ObservableBase<T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public boolean hasObservers() {
        return downstream.hasObservers();
    }

    @Override
    public void onSubscribe(Disposable d) {
        boolean needDispose = false;
        // After a terminal event, an incoming Disposable is disposed instead of being forwarded.
        if (!done) {
            synchronized (this) {
                if (!done) {
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<Object>(4);
                            queue = q;
                        }
                        // Delivered later by acceptFull, which turns it back into an onSubscribe
                        // call on downstream.
                        q.add(NotificationLite.disposable(d));
                        return;
                    }
                    emitting = true;
                } else {
                    needDispose = true;
                }
            }
        } else {
            needDispose = true;
        }

        if (needDispose) {
            d.dispose();
        } else {
            downstream.onSubscribe(d);
            // Delivers anything other threads queued while downstream.onSubscribe was running.
            drainLoop();
        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        downstream.subscribe(observer);
    }

    @Override
    public void onNext(T t) {
        // Unlocked fast path; the check is repeated under the lock because another thread may
        // finish in between.
        if (done) {
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            // A second terminal goes to the global RxJavaPlugins handler instead of downstream, so
            // downstream receives at most one terminal event.
            RxJavaPlugins.onError(t);
            return;
        }

        boolean reportError;

        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<Object>(4);
                        queue = q;
                    }
                    // The error takes the first slot instead of being appended, so the drain meets
                    // it first. acceptFull returns true for a terminal, which stops the iteration.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                reportError = false;
                emitting = true;
            }
        }

        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }

        downstream.onComplete();
    }

    /**
     * The queue is swapped out under the lock, and emitting is cleared in that same block only
     * when the queue is empty. An item queued concurrently is therefore either drained here or
     * finds emitting false and is emitted by its own thread.
     */
    void drainLoop() {
        for (;;) {
            AppendOnlyLinkedArrayList<Object> q;

            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // Stops early once test returns true, which happens on a terminal notification.
            q.forEachWhile(this);
        }
    }

    @Override
    public boolean test(Object o) {
        // acceptFull calls the matching downstream method for the item's kind and returns true for
        // complete or error.
        return NotificationLite.acceptFull(o, downstream);
    }
}
