package com.dratanex.device.usb

/** Exception used internally to carry a protocol execution error. */
internal class USBProtocolCommandException(
    val error: USBProtocolCommandError,
    override val message: String,
    val cmd: String = "",
) : Exception(message)
