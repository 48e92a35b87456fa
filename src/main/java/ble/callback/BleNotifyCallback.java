/*
 * Abstract callback that receives notification payloads as byte arrays, a failure as a
 * BleException, and a cancel signal.
 */
package ble.callback;


import com.jmesh.blebase.exception.BleException;

public abstract class BleNotifyCallback extends BleBaseCallback {

    public BleNotifyCallback() {
    }

    public abstract void onNotify(byte[] data);

    public abstract void onFailure(BleException exception);

    public abstract void onCancel();
}
