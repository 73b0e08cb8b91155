/*
 * The guard works the same as in the Context-based receiver, but register returns nothing, so
 * callers cannot tell whether registration took place.
 */
package com.zaltarix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Same guard as SafeBroadcastReceiver, but registration goes through LocalBroadcastManager instead of
 * the Context.
 */
public abstract class SafeLocalBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only by register and cleared only by unregister; it is per instance, so two instances of
     * one subclass each keep their own flag.
     */
    private boolean isRegister;

    /**
     * 广播注册
     */
    public void register(Context context, IntentFilter filter) {
        // A repeat call or a null argument returns silently.
        if (isRegister || context == null || filter == null) {
            return;
        }
        isRegister = true;
        // The manager is looked up from the context on each call.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }


    /**
     * 取消注册广播
     */
    public boolean unregister(Context context) {
        // Returns true only when a registration was recorded and a context was given; otherwise
        // nothing is unregistered.
        if (isRegister && context != null) {
            isRegister = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            return true;
        }
        return false;
    }

}
