// Stand-in for the PB610 power bank on BLE (its firmware is not rebuilt). It is the same device as
// the USB stand-in (Pb610UsbPowerBank: the protocol-schema frames, PSK handshake, identity, device
// info, live status and user settings, the wallpaper transfer; writes need no PSK here) behind the GATT profile the app uses for power banks
// (service FFE0, characteristic FFE1 for writes and notifications). Replies longer than one
// notification (MTU - 3) go out as start/middle/end fragment frames, unpadded. It also gives the scan
// record it advertises.
package com.dratanex.device.device.powerbank

import com.dratanex.device.ble.standin.BlePeripheralStandIn
import com.dratanex.device.usb.Pb610UsbPowerBank
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

class Pb610BlePowerBank(
    val device: Pb610UsbPowerBank = Pb610UsbPowerBank(),
    override val maxMtu: Int = 247,
) : BlePeripheralStandIn {
    override val serviceUuid: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
    override val writeUuid: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    override val notifyUuid: UUID = writeUuid
    override var mtu: Int = maxMtu
    override val notifications = LinkedBlockingQueue<ByteArray>()

    init {
        device.padFragments = false
        device.writesNeedPsk = false
    }

    /**
     * The scan record it advertises at [mac]: the manufacturer data (company id, product id 030006,
     * MAC, bind mode, a zero bind id).
     */
    fun advertisement(mac: String, bindMode: Boolean = true): ByteArray {
        val maker = byteArrayOf(0xFF.toByte(), 0x5A, 0x44, 0x03, 0x00, 0x06) + mac.split(":").map { it.toInt(16).toByte() } +
            byteArrayOf(if (bindMode) 1 else 0) + ByteArray(4)   // no bind id held
        return byteArrayOf(maker.size.toByte()) + maker
    }

    override fun write(packet: ByteArray) {
        device.packetSize = mtu - 3
        device.write(packet)
        while (true) notifications += device.read() ?: break
    }
}
