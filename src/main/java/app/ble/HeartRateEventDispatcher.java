/*
 * Adds heart-rate readings to the base connection and battery handling: each onHeartRate value
 * goes to the listener first and is then broadcast as an int extra.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;
import bluetooth.heartrate.HeartRateListener;

public class HeartRateEventDispatcher extends BleEventDispatcher implements HeartRateListener {
    /**
     * Kept separately because the base delegate is private and typed as BleCallback; it refers to
     * the same object passed to super.
     */
    private HeartRateListener delegate2;

    HeartRateEventDispatcher(HeartRateListener heartRateListener, Context context, int i) {
        super(heartRateListener, context, i);
        this.delegate2 = heartRateListener;
    }

    @Override
    public void onHeartRate(int i) {
        HeartRateListener heartRateListener = this.delegate2;
        if (heartRateListener != null) {
            heartRateListener.onHeartRate(i);
        }
        Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_HEART_RATE_DATA_INFO");
        intent.putExtra("com.zaltarix_HEART_RATE_VALUE_KEY", i);
        broadcast(intent);
    }
}
