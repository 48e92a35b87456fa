package com.dratanex.device.usb;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.n_2;

/**
 * Passes the String argument, with the same manager and continuation, to onMidiConnectError.
 */
public final class MidiStringHandler implements Function1 {
    public final n_2 continuation;

    public final USBDeviceManager manager;

    public MidiStringHandler(USBDeviceManager manager, n_2 continuation) {
        this.manager = manager;
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return USBDeviceManager$connectViaMidi$2.onMidiConnectError(this.manager, this.continuation, (String) obj);
    }
}
