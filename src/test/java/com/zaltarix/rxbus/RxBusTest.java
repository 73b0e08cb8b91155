/*
 * Checks that RxBus routes by event class and releases subscriptions per owner: a LoginEvent
 * subscriber registered under the test object ignores a TeamEvent and records the LoginEvent, then
 * RxSubscriptionHelper.unsubscribe for that owner disposes it.
 */
package com.zaltarix.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltarix.rxbus.event.LoginEvent;
import com.zaltarix.rxbus.event.TeamEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.util3.RxSubscriptionHelper;
import io.reactivex.disposables.Disposable;

public class RxBusTest {

    /** A posted event reaches the subscribers of its type only; a screen's subscriptions end with it. */
    @Test
    public void deliversByTypeAndReleasesPerSubscriber() {
        List<Object> got = new ArrayList<>();
        Disposable d = RxBus.get().toObservable(LoginEvent.class).subscribe(got::add);
        // The test object is the owner key under which unsubscribe later finds this subscription.
        RxBus.get().addSubscription(this, d);
        LoginEvent login = new LoginEvent();
        RxBus.get().postObj(new TeamEvent());
        RxBus.get().postObj(login);
        assertEquals(1, got.size());
        assertEquals(login, got.get(0));

        RxSubscriptionHelper.unsubscribe(this);
        assertTrue(d.isDisposed());
        RxBus.get().postObj(new LoginEvent());
        // Still one: the disposed subscriber records nothing more.
        assertEquals(1, got.size());
    }
}
