package com.dratanex.device.usb;

import kotlinx.coroutines.channels.BufferedChannel;

/**
 * Each holder creates its own channel once, and the final field is never replaced.
 */
public final class UsbEventChannelHolder {
    public final BufferedChannel channel = kotlinx.coroutines.channels.f_2.a(-1, 6, null);
}
