/*
 * Wraps a byte array as a MsgTask keyed by the array's identity hash, not its contents.
 */
package com.dratanex.bluetooth.ble;

public final class ByteArrayKey extends MsgTask {

    public final byte[] bytes;
    public final int hash;

    public ByteArrayKey(byte[] data) {
        super(data.hashCode());
        this.bytes = data;
        this.hash = data.hashCode();
    }

    @Override
    public final int getTaskId() {
        return hash;
    }
}
