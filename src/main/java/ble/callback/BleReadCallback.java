/*
 * Abstract callback for a read: success delivers the bytes read, and failure delivers a
 * BleException.
 */
package ble.callback;


import com.jmesh.blebase.exception.BleException;

public abstract class BleReadCallback extends BleBaseCallback {

    public BleReadCallback() {
    }

    public abstract void onSuccess(byte[] data);

    public abstract void onFailure(BleException exception);
}
