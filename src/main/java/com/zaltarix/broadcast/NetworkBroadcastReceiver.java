package com.zaltarix.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.NetworkEvent;

/**
 * Connectivity broadcasts (before Android N) turned into a NetworkEvent with code NETWORK_STATUS on
 * RxBus, as the network callback does from N on.
 */
public class NetworkBroadcastReceiver extends SafeBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        NetworkEvent event = new NetworkEvent();
        event.code = NetworkEvent.NETWORK_STATUS;
        event.isConnected = info != null && info.isConnected();
        if (info != null) {
            event.networkType = info.getType();
            event.networkName = info.getTypeName();
        }
        RxBus.get().postObj(event);
    }
}
