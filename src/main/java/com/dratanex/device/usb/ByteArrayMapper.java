/*
 * Stateless Function1 that casts its argument to byte[] and returns
 * USBDeviceManager.extractSysexFrameB of it; any other argument type throws ClassCastException.
 */
package com.dratanex.device.usb;

import kotlin.jvm.functions.Function1;

public final class ByteArrayMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return USBDeviceManager.extractSysexFrameB((byte[]) obj);
    }
}
