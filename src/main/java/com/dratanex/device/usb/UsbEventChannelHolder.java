/*
 * Holds one kotlinx.coroutines channel. Capacity -1 is Channel.CONFLATED, so only the newest
 * element not yet received is kept.
 */
package com.dratanex.device.usb;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.ChannelKt;

public final class UsbEventChannelHolder {
    public final BufferedChannel channel = (BufferedChannel) ChannelKt.Channel(-1, BufferOverflow.SUSPEND, null);
}
