/*
 * Maps a Byte to a String through UGRNBluetoothBridge.mapByte, as a separate Function1 type.
 */
package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;

public final class UsbObserverMapper implements Function1<Byte, String> {
    @Override
    public final String invoke(Byte obj) {
        return UGRNBluetoothBridge.mapByte(obj);
    }
}
