/*
 * Adapts UGRNBluetoothBridge.mapByte into a Kotlin function from Byte to String.
 */
package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;

public final class DataNotificationMapper implements Function1<Byte, String> {
    @Override
    public final String invoke(Byte obj) {
        return UGRNBluetoothBridge.mapByte(obj);
    }
}
