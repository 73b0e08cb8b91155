/*
 * Passes each cadence reading to the wrapped CadenceListener, then sends it as an Intent, with the
 * value as an integer extra, through the inherited broadcast method.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;

import app.bluetooth.cadence.CadenceListener;

public class CadenceManager extends BleEventDispatcher implements CadenceListener {

    private CadenceListener listener;
    CadenceManager(CadenceListener listener, Context mContext, int mUserSportIndex) {
        super(listener, mContext, mUserSportIndex);
        this.listener = listener;
    }

    @Override
    public void onCadenceValue(int cadenceValue) {
        if (listener != null) {
            listener.onCadenceValue(cadenceValue);
        }
        Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_CADENCE_DATA_INFO");
        intent.putExtra("com.zaltarix_CADENCE_VALUE_KEY", cadenceValue);
        broadcast(intent);
    }
}
