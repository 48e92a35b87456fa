/*
 * Function1 whose kind picks between decoding a byte array with USBDeviceManager.decodeSysex7Bit
 * and formatting a single Byte as two uppercase hex digits.
 */
package com.dratanex.device.usb;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class ByteFormatter implements Function1 {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return USBDeviceManager.decodeSysex7Bit((byte[]) obj);
            default:
                // Masking with 255 turns (byte) -1 into 255, which prints as FF.
                return String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
        }
    }
}
