package ble.callback;

import androidx.compose.animation.core.p0_2;

/**
 * Marks the start and finish of a connection attempt; no failure hook.
 */
public abstract class BleConnectCallback extends p0_2 {

    public BleConnectCallback() {
        super(0);
    }

    public abstract void onStart();

    public abstract void onFinish();
}
