package ble.callback;

import androidx.compose.animation.core.p0_2;

import com.jmesh.blebase.exception.BleException;

/**
 * Gets the bytes read on success, or the exception on failure.
 */
public abstract class BleReadCallback extends p0_2 {

    public BleReadCallback() {
        super(0);
    }

    public abstract void onSuccess(byte[] data);

    public abstract void onFailure(BleException exception);
}
