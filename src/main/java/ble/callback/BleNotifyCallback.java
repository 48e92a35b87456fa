package ble.callback;

import androidx.compose.animation.core.p0_2;

import com.jmesh.blebase.exception.BleException;

/**
 * Gets notification payloads as raw bytes, plus failure and cancel events.
 */
public abstract class BleNotifyCallback extends p0_2 {

    public BleNotifyCallback() {
        super(0);
    }

    public abstract void onNotify(byte[] data);

    public abstract void onFailure(BleException exception);

    public abstract void onCancel();
}
