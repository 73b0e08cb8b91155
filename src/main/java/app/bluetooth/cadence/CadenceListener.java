/*
 * Receives smoothed whole-number crank cadence values, alongside the BLE callbacks it extends.
 */
package app.bluetooth.cadence;

import app.ble.BleCallback;

public interface CadenceListener extends BleCallback {

    void onCadenceValue(int value);

}
