package app.device.product

import com.dratanex.care.domain.channel.ble.BleProtocolConnection
import com.dratanex.care.domain.channel.ble.BleSessionInfo

/**
 * Abstract base for a BLE connection profile.
 *
 * Subclass instances hold the service and characteristic UUIDs used to talk
 * to a device.
 */
sealed class BleProfileBase : BleSessionInfo {

    /** UUID-based profile; the notify and write UUIDs default to the characteristic UUID. */
    class UuidBleProfile(
        val serviceUuid: String = "",
        val characteristicUuid: String = "",
        val notifyUuid: String = characteristicUuid,
        val writeUuid: String = notifyUuid,
        val strategy: BleProtocolConnection.Variant = BleProtocolConnection.Variant.Default,
    ) : BleProfileBase() {
        /**
         * By default writeUuid and notifyUuid chain to characteristicUuid. So deviceId, macAddress
         * and deviceName all return that one string unless the later arguments are given.
         */
        override val deviceId: String get() = characteristicUuid
        override val macAddress: String get() = writeUuid
        override val firmwareVersion: String get() = serviceUuid
        override val deviceName: String get() = notifyUuid
        override val connectionState: BleProtocolConnection.Variant get() = strategy
    }
}

// Standard FFE0 service and FFE1 characteristic UUIDs.
internal const val DEFAULT_SERVICE_UUID        = "0000FFE0-0000-1000-8000-00805F9B34FB"
/**
 * The 16-bit ID FFE1 expanded into the Bluetooth base UUID, the same way as the service constant
 * above.
 */
internal const val DEFAULT_CHARACTERISTIC_UUID = "0000FFE1-0000-1000-8000-00805F9B34FB"
