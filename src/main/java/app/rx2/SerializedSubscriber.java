/*
 * Lets signals from several threads reach the wrapped subscriber one at a time. A thread that
 * finds emitting false claims it under the lock, delivers directly, then drains anything queued in
 * the meantime. Threads that find emitting set append a NotificationLite entry to queue and
 * return. done refuses further signals once a terminal one is accepted. request and cancel forward
 * to upstream, so onSubscribe must run first.
 */
package app.rx2;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Serializes access to the onNext, onError and onComplete methods of another Subscriber.
 * <p>
 * Signals that arrive while another thread is emitting are queued and delivered
 * by the emitting thread before it clears the {@code emitting} flag.
 *
 * @param <T> the value type
 */
public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    final Subscriber<? super T> actual;
    final boolean delayError;

    Subscription upstream;

    boolean emitting;
    AppendOnlyLinkedArrayList<Object> queue;

    volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> actual) {
        this(actual, false);
    }

    public SerializedSubscriber(Subscriber<? super T> actual, boolean delayError) {
        this.actual = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // validate rejects any subscription after the first, so only the first one is kept and
        // passed downstream.
        if (SubscriptionHelper.validate(upstream, s)) {
            upstream = s;
            actual.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        // Unsynchronized fast path; done is volatile and is checked again under the lock.
        if (done) {
            return;
        }

        // A null item cancels upstream and becomes an error, which is serialized like any other
        // signal.
        if (t == null) {
            upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    // The queue is created only when first needed, with room for 4 entries per
                    // linked segment.
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }

            emitting = true;
        }

        actual.onNext(t);
        // After its own delivery, the emitting thread delivers whatever other threads queued
        // before it releases emitting.
        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        // An error after termination goes to the global RxJava error handler instead of being
        // dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean alreadyDone = false;
        synchronized (this) {
            if (done) {
                alreadyDone = true;
            } else {
                done = true;
                if (emitting) {

                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // With delayError the error waits behind queued items; otherwise setFirst puts
                    // it in the queue's first slot, so the drain meets it before any other queued
                    // entry and stops there.
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.setFirst(err);
                    }
                    return;
                }
                emitting = true;
            }
        }

        // Another thread terminated between the volatile check and the lock, so this error is
        // reported globally instead.
        if (alreadyDone) {
            RxJavaPlugins.onError(t);
            return;
        }

        actual.onError(t);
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
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                // done is set before queuing, so later signals are refused while the completion
                // waits to be delivered.
                done = true;
                q.add(NotificationLite.complete());
                return;
            }
            // done is set under the lock whether the completion is delivered directly or queued.
            done = true;
            emitting = true;
        }

        actual.onComplete();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    void drainLoop() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                // The drain ends by clearing emitting under the same lock that other threads
                // check, so no entry queued before this point is left undelivered.
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // accept returns true after delivering a terminal entry; the loop then stops with
            // emitting still set, so nothing more is emitted.
            if (q.accept(actual)) {

                break;
            }
        }
    }
}
