package com.dratanex.device.usb

import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.Parcelable
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * A PB610 attached over USB is detected, authenticated with the PSK handshake, and read
 * and written through the schema commands; with a wrong PSK it is refused; a reply with a bad
 * CRC is dropped and the next command goes through; unplugging another device leaves it connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowPb610UsbConnection::class])
class UsbPowerBankTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
    private lateinit var manager: USBDeviceManager

    @Before
    fun setUp() {
        // Clearing instance before getInstance gives each test a new manager. Its context,
        // usbManager and auto-discovery are all set before reset and before any broadcast arrives.
        USBDeviceManager.instance = null
        manager = USBDeviceManager.getInstance()
        manager.context = app
        manager.usbManager = usbManager
        manager.autoDiscoveryEnabled = true
        manager.reset()
    }

    private fun attach(pb: Pb610UsbPowerBank): USBDeviceDiscoveryEvent = runBlocking {
        ShadowPb610UsbConnection.device = pb
        val device = usbDevice(pb)
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        // Started UNDISPATCHED on Default so that it is already collecting deviceState when the
        // broadcast below is sent and idled.
        val event = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            withTimeout(20_000) { manager.deviceState.first() }
        }
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.packageName))
        // The broadcast is delivered only when the main looper is idled. The discovery event may
        // come later from the manager's own work, and event.await waits for it.
        shadowOf(Looper.getMainLooper()).idle()
        event.await()
    }

    @Test
    fun attachedPowerBankIsAuthenticatedReadAndSet() = runBlocking {
        val pb = Pb610UsbPowerBank()
        val event = attach(pb) as USBDeviceDiscoveryEvent.Authenticated
        assertEquals("PB610 Power Bank", event.productName)
        assertEquals("PB610A0001", event.serialNumber)
        assertEquals("030011", event.productInternalCode)
        assertTrue(pb.authenticated)
        assertEquals(USBConnectionState.CONNECTED, manager.connectionState.value)

        // The info fetched after auth: live status and device info decoded by the schema.
        val status = manager.deviceStatus.value!!
        assertEquals(76L, status.data["soc"]!!.value)
        assertEquals("charging", status.data["chargeState"]!!.enumName)
        assertEquals("1.4.1", manager.deviceInfo.value!!.data["firmwareVersion"]!!.value)

        // Set a value through the thing-model path, then read it back with the query command.
        val write = manager.setThingProperties(mapOf("screenBrightness" to 40), 5_000)
        assertTrue(write.success)
        assertEquals(40, pb.userConfig[0x01]!![0].toInt())
        val read = manager.invokeThingService("QueryUserConfig", emptyMap(), 5_000)
        // The query's decoded value comes back as a Long inside a one-entry map, and the
        // thing-model gateway's state cache holds the same 40.
        assertEquals(mapOf("value" to 40L), read.data["screenBrightness"])
        assertEquals(40, (manager.thingModelGateway.states.value["screenBrightness"]?.value as Number).toInt())

        // A reply with a bad CRC is dropped: the command times out, and the next one succeeds.
        pb.corruptReplies = 1
        // With one corrupted reply, the command never gets a valid answer. It fails with TIMEOUT
        // after 1.5 seconds, thrown as a USBProtocolCommandException rather than returned as a
        // failed result.
        val timedOut = runCatching { manager.invokeThingService("queryStatus", emptyMap(), 1_500) }
        assertEquals(USBProtocolCommandError.TIMEOUT, (timedOut.exceptionOrNull() as USBProtocolCommandException).error)
        assertTrue(manager.invokeThingService("queryStatus", emptyMap(), 5_000).success)

        // Unplug and plug in again: detached, then authenticated anew.
        val detached = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { manager.deviceState.first() } }
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice(pb)).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(USBDeviceDiscoveryEvent.DeviceDetached, detached.await())
        assertEquals(USBConnectionState.DISCONNECTED, manager.connectionState.value)
        assertTrue(attach(Pb610UsbPowerBank()) is USBDeviceDiscoveryEvent.Authenticated)
    }

    @Test
    fun unpluggingAnotherDeviceKeepsThePowerBank() = runBlocking {
        assertTrue(attach(Pb610UsbPowerBank()) is USBDeviceDiscoveryEvent.Authenticated)
        val other = usbDevice(Pb610UsbPowerBank(), "/dev/bus/usb/001/003")
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, other).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(USBConnectionState.CONNECTED, manager.connectionState.value)
        assertTrue(manager.invokeThingService("queryStatus", emptyMap(), 5_000).success)
    }

    @Test
    fun wrongPskIsRefused() {
        val pb = Pb610UsbPowerBank(pskSeed = ByteArray(8) { 7 })
        val event = attach(pb)
        assertTrue(event is USBDeviceDiscoveryEvent.AuthenticationFailed)
        assertFalse(pb.authenticated)
        assertEquals(USBConnectionState.DISCONNECTED, manager.connectionState.value)
        // received must be exactly these two 0x0F entries, so nothing else was sent to the device
        // after the failed handshake.
        assertEquals(listOf(0x0F, 0x0F), pb.received)
    }

    companion object {
    /** A UsbDevice with one vendor interface: bulk IN 0x81 and bulk OUT 0x01, 64-byte packets. */
    fun usbDevice(pb: Pb610UsbPowerBank, path: String = "/dev/bus/usb/001/002"): UsbDevice {
        // The USB endpoint, interface, configuration and builder classes are reached by reflection
        // through UsbDevice's class loader, because their constructors are hidden from the public
        // SDK.
        val cl = UsbDevice::class.java.classLoader!!
        val endpoint = Class.forName("android.hardware.usb.UsbEndpoint", true, cl)
            .getConstructor(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
        val intf = Class.forName("android.hardware.usb.UsbInterface", true, cl)
            .getConstructor(Int::class.java, Int::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java)
            .newInstance(0, 0, "data", 0xFF, 0, 0)
        intf.javaClass.getMethod("setEndpoints", Array<Parcelable>::class.java)
            .invoke(intf, arrayOf(endpoint.newInstance(0x81, 2, 64, 0) as Parcelable, endpoint.newInstance(0x01, 2, 64, 0) as Parcelable))
        val configClass = Class.forName("android.hardware.usb.UsbConfiguration", true, cl)
        val config = configClass.getConstructor(Int::class.java, String::class.java, Int::class.java, Int::class.java).newInstance(1, "cfg", 0, 50)
        configClass.getMethod("setInterfaces", Array<Parcelable>::class.java).invoke(config, arrayOf(intf as Parcelable))
        val configs = java.lang.reflect.Array.newInstance(configClass, 1).also { java.lang.reflect.Array.set(it, 0, config) }
        val builder = Class.forName("android.hardware.usb.UsbDevice\$Builder", true, cl).constructors.first { it.parameterCount == 16 }
            .newInstance(path, 0x1A86, 0x5610, 0, 0, 0, "DrataNex", pb.productName, "1.0", configs, pb.serialNumber, false, false, false, false, false)
        val readerClass = Class.forName("android.hardware.usb.IUsbSerialReader", true, cl)
        val reader = Proxy.newProxyInstance(cl, arrayOf(readerClass)) { _, m, _ -> if (m.name == "getSerial") pb.serialNumber else null }
        return builder.javaClass.getMethod("build", readerClass).invoke(builder, reader) as UsbDevice
    }
}
}
