package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;

public final class UsbObserverMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNThingBridge$startObservingUsbManager$5$1.mapByte((Byte) obj);
    }
}
