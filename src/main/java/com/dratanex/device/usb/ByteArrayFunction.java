/*
 * Stateless Function1 that casts its argument to byte[] and returns
 * USBDeviceManager.wrapSysexPayload of it; any other argument type throws ClassCastException.
 */
package com.dratanex.device.usb;

import kotlin.jvm.functions.Function1;

public final class ByteArrayFunction implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return USBDeviceManager.wrapSysexPayload((byte[]) obj);
    }
}
