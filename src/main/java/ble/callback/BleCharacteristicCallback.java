package ble.callback;

import androidx.compose.animation.core.p0_2;

/**
 * Lifecycle hooks for a characteristic operation: start, finish and cancel.
 */
public abstract class BleCharacteristicCallback extends p0_2 {

    public BleCharacteristicCallback() {
        super(0);
    }

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onCancel();
}
