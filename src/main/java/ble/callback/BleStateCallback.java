/*
 * Abstract callback with start and finish hooks; a subclass must implement both.
 */
package ble.callback;


public abstract class BleStateCallback extends BleBaseCallback {

    public BleStateCallback() {
    }

    public abstract void onStart();

    public abstract void onFinish();
}
