package app.util3;

import com.zaltarix.rxbus.RxBus;

/**
 * Releases what a screen or presenter registered on the RxBus (RxBus.addSubscription).
 */
public class RxSubscriptionHelper {

    public static void unsubscribe(Object subscriber) {
        RxBus.get().cancelSubscribe(subscriber);
    }
}
