/*
 * A Robolectric test of the USB route through BleDeviceSetupActivity. ShadowPb610UsbConnection,
 * installed through @Config, is given a Pb610UsbPowerBank, and usbDevice builds a framework
 * UsbDevice by reflection that is registered with the shadow UsbManager and announced with an
 * attach broadcast. The test waits for the USB tips page, then for the found dialog's Add button,
 * then checks that the power bank was authenticated, that the repository holds the bound record
 * and that MainActivity was started. setUp resets static state (database cache, USBDeviceManager
 * singleton), starts the server and logs in as u1; tearDown stops polling and closes USB before
 * logging out, stopping the server and Koin.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.auth.AuthManager
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.db.instance.AppDatabase
import com.dratanex.device.usb.Pb610UsbPowerBank
import com.dratanex.device.usb.ShadowPb610UsbConnection
import com.dratanex.device.usb.USBDeviceManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dratanex.uikit.dialog.DeviceFoundDialog
import com.dratanex.network.standin.BackendStandIn
import com.rousetime.android_startup.provider.StartupProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Adding a device walks the setup pages. A PB610 power bank on USB
 * (the device-I/O stand-in) is found on the USB page, authenticated, confirmed in the found dialog
 * and saved as a bound device of the signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPb610UsbConnection::class])
class DeviceSetupTest {
    private lateinit var server: BackendStandIn
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppDatabase::class.java.getDeclaredField("databaseCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // Dropping the singleton makes getInstance build a new manager for this test's application
        // instead of reusing an earlier one.
        USBDeviceManager.instance = null
        Robolectric.setupContentProvider(StartupProvider::class.java)
        server = BackendStandIn.start()
        server.selectAsEnvironment()
        // The database is selected for user id u1, the same id used at login and expected in the
        // bound record.
        AppDatabase.setEnvironment("", "u1")
        runBlocking {
            GlobalContext.get().get<AuthManager>()
                .login(EnvData(appUrl = server.baseUrl, countryId = "US"), "token", "refresh", UserInfo(userId = "u1"))
        }
    }

    @After
    fun tearDown() {
        // The plugged power bank's status polling must not reach the next test's stand-in.
        USBDeviceManager.getInstance().apply { stopStatusPolling(); close() }
        ShadowPb610UsbConnection.device = null
        // The stored session would point the next test at this test's (stopped) server.
        runBlocking { GlobalContext.get().get<AuthManager>().logout() }
        server.stop()
        stopKoin()
    }

    /**
     * Up to 400 rounds of idling the main looper and sleeping 20 ms, about 8 s; it throws if the
     * predicate never holds.
     */
    private fun settle(until: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
        error("the screen did not get there")
    }

    /** The found-device dialog, wherever the dialog queue placed it. */
    private fun foundDialog(screen: BleDeviceSetupActivity): DeviceFoundDialog? {
        // Depth-first: a manager's own fragments are checked before recursing into each one's
        // child manager, so the dialog is found at any nesting depth.
        fun search(fm: FragmentManager): Fragment? =
            fm.fragments.firstOrNull { it is DeviceFoundDialog } ?: fm.fragments.firstNotNullOfOrNull { search(it.childFragmentManager) }
        return search(screen.supportFragmentManager) as? DeviceFoundDialog
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the argument exactly;
     * null when none matches.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test
    fun usbPowerBankIsFoundAndBound() {
        // Serial number 030011 is the product picked here and is what the bound record must carry.
        val device = BleScanDevice.DeviceTbd(name = "PB610", productInfo = ProductItem(serialNo = "030011", name = "PB610"))
        val screen = Robolectric.buildActivity(
            BleDeviceSetupActivity::class.java,
            Intent(app, BleDeviceSetupActivity::class.java).putExtra("param_device", device),
        ).setup().get()

        // The USB page: numbered finding tips.
        settle { screen.supportFragmentManager.findFragmentByTag("usbFinding")?.isVisible == true }
        val tips = screen.supportFragmentManager.findFragmentByTag("usbFinding")!!.requireView()
        // The tips must appear as one text, numbered and separated by line breaks, matched
        // exactly.
        assertTrue(tips.find("1. Connect the device to the phone with its USB cable\n2. Press the power button to wake the device\n" +
            "3. Allow the app to use the USB device when asked\n4. Keep the cable connected until the device is found") != null)

        // The power bank is plugged in: found, authenticated, then offered in the found dialog.
        val pb = Pb610UsbPowerBank()
        // The shadow connection gets the power bank before the attach, so the connection opened on
        // attach talks to it.
        ShadowPb610UsbConnection.device = pb
        val usb = usbDevice(pb)
        val usbManager = app.getSystemService(UsbManager::class.java)
        // Passing true registers the device with permission already granted, so no permission
        // prompt blocks the flow.
        shadowOf(usbManager).addOrUpdateUsbDevice(usb, true)
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb).setPackage(app.packageName))
        settle { foundDialog(screen)?.view?.find("Add") != null }
        assertTrue(pb.authenticated)

        foundDialog(screen)!!.requireView().find("Add")!!.performClick()
        settle { screen.isFinishing }
        // Looked up by serial PB610A0001; the pair compared is the product serial picked on the
        // setup page and the logged-in user.
        val bound = runBlocking { GlobalContext.get().get<DeviceRepository>().findDeviceBySN("PB610A0001") }
        assertEquals("030011" to "u1", bound?.productSerialNo to bound?.userId)
        assertEquals("com.dratanex.iot.connect.ui.MainActivity", shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** The stand-in as a USB device with one bulk interface (as UsbPowerBankTest builds it). */
    private fun usbDevice(pb: Pb610UsbPowerBank): UsbDevice {
        val cl = UsbDevice::class.java.classLoader!!
        // Per the USB standard, endpoint address 0x81 is IN and 0x01 is OUT, and attribute 2 marks
        // a bulk endpoint, each with 64-byte packets.
        val endpoint = Class.forName("android.hardware.usb.UsbEndpoint", true, cl)
            .getConstructor(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
        // These framework constructors are not public, so they are looked up by reflection;
        // interface class 0xFF is vendor-specific under the USB standard.
        val intf = Class.forName("android.hardware.usb.UsbInterface", true, cl)
            .getConstructor(Int::class.java, Int::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java)
            .newInstance(0, 0, "data", 0xFF, 0, 0)
        intf.javaClass.getMethod("setEndpoints", Array<Parcelable>::class.java)
            .invoke(intf, arrayOf(endpoint.newInstance(0x81, 2, 64, 0) as Parcelable, endpoint.newInstance(0x01, 2, 64, 0) as Parcelable))
        val configClass = Class.forName("android.hardware.usb.UsbConfiguration", true, cl)
        val config = configClass.getConstructor(Int::class.java, String::class.java, Int::class.java, Int::class.java).newInstance(1, "cfg", 0, 50)
        configClass.getMethod("setInterfaces", Array<Parcelable>::class.java).invoke(config, arrayOf(intf as Parcelable))
        val configs = java.lang.reflect.Array.newInstance(configClass, 1).also { java.lang.reflect.Array.set(it, 0, config) }
        // The builder is picked as the constructor with 16 parameters; the product name and serial
        // number come from pb so the app sees the same identity the power bank reports.
        val builder = Class.forName("android.hardware.usb.UsbDevice\$Builder", true, cl).constructors.first { it.parameterCount == 16 }
            .newInstance("/dev/bus/usb/001/002", 0x1A86, 0x5610, 0, 0, 0, "DrataNex", pb.productName, "1.0", configs, pb.serialNumber, false, false, false, false, false)
        val readerClass = Class.forName("android.hardware.usb.IUsbSerialReader", true, cl)
        // A dynamic proxy answers getSerial with the power bank's serial number and returns null
        // for any other method.
        val reader = Proxy.newProxyInstance(cl, arrayOf(readerClass)) { _, m, _ -> if (m.name == "getSerial") pb.serialNumber else null }
        return builder.javaClass.getMethod("build", readerClass).invoke(builder, reader) as UsbDevice
    }
}
