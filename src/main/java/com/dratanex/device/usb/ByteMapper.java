/*
 * Function1 whose kind picks between USBDeviceManager.extractSysexFrameC on a byte array and
 * two-digit uppercase hex of a single Byte.
 */
package com.dratanex.device.usb;

import kotlin.jvm.functions.Function1;

public final class ByteMapper implements Function1 {
    public final int kind;

    public ByteMapper(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return USBDeviceManager.extractSysexFrameC((byte[]) obj);
            default:
                // Formatter prints a negative Byte as unsigned, so (byte) -1 gives FF without any
                // masking.
                return String.format("%02X", (Byte) obj);
        }
    }
}
