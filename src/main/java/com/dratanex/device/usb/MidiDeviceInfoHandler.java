/*
 * Function1 that forwards each MidiDeviceInfo it receives, together with a captured
 * CompletableDeferred, to USBDeviceManager.onMidiDeviceFound and returns Unit.
 */
package com.dratanex.device.usb;

import android.media.midi.MidiDeviceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CompletableDeferred;

public final class MidiDeviceInfoHandler implements Function1 {
    /**
     * The same deferred is passed on every call, so each found device is reported against one
     * pending result.
     */
    public final CompletableDeferred continuation;

    public final USBDeviceManager manager;

    public MidiDeviceInfoHandler(USBDeviceManager manager, CompletableDeferred continuation) {
        this.manager = manager;
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        this.manager.onMidiDeviceFound(this.continuation, (MidiDeviceInfo) obj);
        return Unit.INSTANCE;
    }
}
