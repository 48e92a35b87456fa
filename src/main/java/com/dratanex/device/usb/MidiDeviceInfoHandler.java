package com.dratanex.device.usb;

import android.media.midi.MidiDeviceInfo;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.n_2;

/**
 * Forwards each found MidiDeviceInfo, together with the captured manager and continuation, to
 * onMidiDeviceFound.
 */
public final class MidiDeviceInfoHandler implements Function1 {
    public final n_2 continuation;

    public final USBDeviceManager manager;

    public MidiDeviceInfoHandler(USBDeviceManager manager, n_2 continuation) {
        this.manager = manager;
        this.continuation = continuation;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return USBDeviceManager$connectViaMidi$2.onMidiDeviceFound(this.manager, this.continuation, (MidiDeviceInfo) obj);
    }
}
