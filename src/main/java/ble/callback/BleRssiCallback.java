/*
 * Abstract callback for a signal-strength query: it delivers the RSSI as an int, or a BleException
 * on failure.
 */
package ble.callback;


import com.jmesh.blebase.exception.BleException;

public abstract class BleRssiCallback extends BleBaseCallback {

    public BleRssiCallback() {
    }

    public abstract void onRssi(int rssi);

    public abstract void onFailure(BleException exception);
}
