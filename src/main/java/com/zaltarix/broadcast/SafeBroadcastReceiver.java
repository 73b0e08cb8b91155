/*
 * Two guarded calls wrap Context registration so a receiver is registered at most once and only
 * unregistered while registered; the private flag records state between registerBroadcastReceiver
 * and unregisterBroadcastReceiver.
 */
package com.zaltarix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class SafeBroadcastReceiver extends BroadcastReceiver {

    /**
     * True from a successful register call until the next successful unregister; both methods read
     * it first and return false when it rules the call out.
     */
    private boolean isRegister;

    /**
     * 广播注册
     */
    public boolean registerBroadcastReceiver(Context context, IntentFilter filter) {
        // A second register while still registered, or a null argument, returns false and touches
        // nothing.
        if (isRegister || context == null || filter == null) {
            return false;
        }
        // The flag is set before registerReceiver runs.
        isRegister = true;
        context.registerReceiver(this, filter);
        return true;
    }


    /**
     * 取消注册广播
     */
    public boolean unregisterBroadcastReceiver(Context context) {
        // Without a prior register (or with a null context) unregisterReceiver is never called and
        // false is returned.
        if (isRegister && context != null) {
            isRegister = false;
            context.unregisterReceiver(this);
            return true;
        }
        return false;
    }

}
