package ble.callback;

import androidx.compose.animation.core.p0_2;

/**
 * Start and finish hooks around a state operation; no failure hook.
 */
public abstract class BleStateCallback extends p0_2 {

    public BleStateCallback() {
        super(0);
    }

    public abstract void onStart();

    public abstract void onFinish();
}
