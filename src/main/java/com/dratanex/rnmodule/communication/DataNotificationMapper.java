package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;

/**
 * Forwards to mapByte. The argument must be a Byte.
 */
public final class DataNotificationMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNBluetoothBridge$startDataNotification$1$1.mapByte((Byte) obj);
    }
}
