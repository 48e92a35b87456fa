/*
 * Abstract callback with start, finish and cancel hooks for a characteristic operation; a subclass
 * must supply all three.
 */
package ble.callback;


public abstract class BleCharacteristicCallback extends BleBaseCallback {

    public BleCharacteristicCallback() {
    }

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onCancel();
}
