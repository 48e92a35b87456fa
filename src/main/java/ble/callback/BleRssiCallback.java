package ble.callback;

import androidx.compose.animation.core.p0_2;

import com.jmesh.blebase.exception.BleException;

/**
 * Receives a signal-strength reading, or the failure that replaces it.
 */
public abstract class BleRssiCallback extends p0_2 {

    public BleRssiCallback() {
        super(0);
    }

    public abstract void onRssi(int rssi);

    public abstract void onFailure(BleException exception);
}
