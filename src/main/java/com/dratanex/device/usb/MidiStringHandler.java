/*
 * Function1 that forwards a String argument, together with a captured CompletableDeferred, to
 * USBDeviceManager.onMidiConnectError and returns Unit.
 */
package com.dratanex.device.usb;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CompletableDeferred;

public final class MidiStringHandler implements Function1 {
    /**
     * The deferred is shared across calls, so repeated error strings all go to the same deferred.
     */
    public final CompletableDeferred continuation;

    public final USBDeviceManager manager;

    public MidiStringHandler(USBDeviceManager manager, CompletableDeferred continuation) {
        this.manager = manager;
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        this.manager.onMidiConnectError(this.continuation, (String) obj);
        return Unit.INSTANCE;
    }
}
