package ble.callback;

import android.os.Handler;

/** Base of the BLE operation callbacks: the operation's key and the handler its results go to. */
public abstract class BleBaseCallback {
    public String key;

    public Handler handler;
}
