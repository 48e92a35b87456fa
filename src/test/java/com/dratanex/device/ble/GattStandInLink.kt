package com.dratanex.device.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import ble.manager.BleManager
import com.dratanex.device.ble.standin.BlePeripheralStandIn
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Puts a peripheral stand-in behind Robolectric's Bluetooth shadows: when the app's HAL opens a GATT
 * connection to [mac], the stand-in's service is offered and the link comes up; packets the app
 * writes go to the stand-in, its notifications come back through the GATT callback, and the MTU the
 * app asks for is capped at the stand-in's.
 */
class GattStandInLink(val mac: String, val peer: BlePeripheralStandIn) {
    /** Every packet the app wrote, in order. */
    val written = CopyOnWriteArrayList<ByteArray>()
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val device = adapter.getRemoteDevice(mac)
    private val radio = Executors.newSingleThreadScheduledExecutor { Thread(it, "gatt-stand-in").apply { isDaemon = true } }

    init {
        BleManager.Holder.instance.init(RuntimeEnvironment.getApplication())
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setGattConnectionInterceptor { gatt -> attach(gatt) }
    }

    private fun attach(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val app = shadow.gattCallback
        val props = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
            BluetoothGattCharacteristic.PROPERTY_NOTIFY
        val service = BluetoothGattService(peer.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for (uuid in setOf(peer.writeUuid, peer.notifyUuid)) {
            service.addCharacteristic(BluetoothGattCharacteristic(uuid, props, 0).apply {
                addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
            })
        }
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(service.getCharacteristic(peer.notifyUuid))
        peer.mtu = 23
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
                peer.mtu = minOf(mtu, peer.maxMtu)
                app.onMtuChanged(g, peer.mtu, status)
            }
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val packet = c.value.clone()
                app.onCharacteristicWrite(g, c, status)
                if (c.uuid != peer.writeUuid) return
                written += packet
                peer.write(packet)
                // The peripheral answers after its own few milliseconds, as a real one does. Each
                // notification's bytes are handed over as SDK 35 does (onCharacteristicChanged with the
                // value), not through the characteristic, whose value the app's writes set meanwhile.
                radio.schedule({
                    val out = service.getCharacteristic(peer.notifyUuid)
                    while (true) app.onCharacteristicChanged(g, out, peer.notifications.poll() ?: break)
                }, 10, TimeUnit.MILLISECONDS)
            }
        })
        Handler(Looper.getMainLooper()).post {
            val manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        }
    }

    /** The link drops, as when the peripheral goes out of range. */
    fun drop() = shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)

    companion object {
        /** Runs [block] off the main thread while the main looper (where GATT callbacks land) keeps turning. */
        fun <T> runOnLink(timeoutMs: Long = 30_000, block: suspend CoroutineScope.() -> T): T {
            val job = CoroutineScope(Dispatchers.IO).async(block = block)
            val end = System.currentTimeMillis() + timeoutMs
            while (!job.isCompleted) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(2)
            }
            @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
            return job.getCompleted()
        }
    }
}
