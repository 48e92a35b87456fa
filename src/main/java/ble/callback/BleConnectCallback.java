/*
 * Abstract callback a caller subclasses to hear when a connect operation starts and finishes.
 */
package ble.callback;


public abstract class BleConnectCallback extends BleBaseCallback {

    public BleConnectCallback() {
    }

    public abstract void onStart();

    public abstract void onFinish();
}
