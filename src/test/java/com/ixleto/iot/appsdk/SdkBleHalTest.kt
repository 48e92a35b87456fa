/*
 * Runs the BLE adapter object against Robolectric's Bluetooth shadows. The connect call opens a
 * GATT client for the remote device, and the test gives that GATT a service with a write and a
 * notify characteristic before simulating the connection. Each later call (write, enable notify,
 * MTU request) is followed by idling the main looper, so GATT callbacks reach the test callbacks.
 * All of these callbacks append to one events list. The last assertion checks the order of all
 * four results and that no failure or disconnect was recorded.
 */
package com.ixleto.iot.appsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import ble.callback.BleGattCallback
import ble.device.BleDevice
import ble.manager.BleManager
import com.dratanex.device.ble.MtuCallback
import com.dratanex.device.ble.NotifyCallback
import com.dratanex.device.ble.WriteCallback
import com.ixdevan.ble.CustomIBleHalAdapter
import com.jmesh.blebase.exception.BleException
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The BLE HAL over Robolectric's Bluetooth: connect, write, notify, MTU. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkBleHalTest {
    /**
     * UUIDs in the Bluetooth base-UUID form. They are passed as strings to the adapter, which has
     * to find them among the discovered services.
     */
    private val service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    private val write = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    private val notify = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    /**
     * Drains the main looper, where the shadow GATT delivers its callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun connectWriteNotifyAndMtu() {
        val app = RuntimeEnvironment.getApplication()
        // BleManager is initialised with the application before any adapter call.
        BleManager.Holder.instance.init(app)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Bluetooth is switched on in the shadow adapter before connecting.
        shadowOf(adapter).setEnabled(true)
        val events = mutableListOf<String>()

        CustomIBleHalAdapter.connect("aa:bb:cc:dd:ee:01", object : BleGattCallback() {
            override fun onStatusChanged(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) { events += "connected" }
            override fun onDeviceChanged(device: BleDevice) { events += "disconnected" }
            override fun onError(exception: BleException) { events += "error ${exception.description}" }
        })
        // getRemoteDevice only accepts an address in upper-case hex. single() asserts that the
        // connect call opened exactly one GATT for this device.
        val remote = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        val gatt = shadowOf(remote).bluetoothGatts.single()
        val characteristics = BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
            addCharacteristic(BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
                // 0x2902 is the standard Client Characteristic Configuration descriptor, which
                // enabling notifications writes to.
                addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
            })
        }
        // Added before the simulated connection, so a service discovery started on connect can
        // find the service.
        shadowOf(gatt).addDiscoverableService(characteristics)
        shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
        assertEquals(listOf("connected"), events)
        // Wraps the same remote device for the calls that follow; the other constructor arguments
        // are left at 0, null and 0L.
        val device = BleDevice(remote, 0, null, 0L)

        CustomIBleHalAdapter.writeData(device, service.toString(), write.toString(), byteArrayOf(1, 2, 3), object : WriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) { events += "written ${justWrite.size}" }
            override fun onFailure(exception: BleException) { events += "write failed ${exception.description}" }
        })
        idle()
        // The last value written through the shadow GATT equals all three bytes, so they went out
        // in one write.
        assertArrayEquals(byteArrayOf(1, 2, 3), shadowOf(gatt).latestWrittenBytes)

        val received = mutableListOf<ByteArray>()
        // Lets the shadow GATT accept notification setup for this characteristic before
        // enableNotify asks for it.
        shadowOf(gatt).allowCharacteristicNotification(gatt.getService(service).getCharacteristic(notify))
        CustomIBleHalAdapter.enableNotify(device, service.toString(), notify.toString(), object : NotifyCallback() {
            override fun onNotifySuccess() { events += "notifying" }
            override fun onFailure(exception: BleException) { events += "notify failed ${exception.description}" }
            override fun onCharacteristicChanged(data: ByteArray) { received += data }
        })
        idle()
        val changed = gatt.getService(service).getCharacteristic(notify).apply { value = byteArrayOf(9, 8) }
        // Calls the GATT callback that the adapter registered, as the stack would on an incoming
        // notification. The adapter must route the value to the NotifyCallback.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, changed)
        idle()
        assertArrayEquals(byteArrayOf(9, 8), received.single())

        // Asks for an MTU of 247. The expected "mtu 247" event shows the value arrives unchanged.
        CustomIBleHalAdapter.requestMtu(device, 247, object : MtuCallback() {
            override fun onMtuChanged(mtu: Int) { events += "mtu $mtu" }
            override fun onFailure(exception: BleException) { events += "mtu failed ${exception.description}" }
        })
        idle()
        assertEquals(listOf("connected", "written 3", "notifying", "mtu 247"), events)
    }
}
