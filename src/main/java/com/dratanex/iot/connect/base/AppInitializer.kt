/*
 * Runs one-time application setup guarded by the initialized flag. It prepares the shared USB
 * device manager with the application context and a protocol schema, then initializes the React
 * Native SDK and crash reporting. The flag is set only after every step returns, so a throwing
 * step leaves it false and a later call repeats the whole setup.
 */
package com.dratanex.iot.connect.base

import android.app.Application
import android.hardware.usb.UsbManager
import com.tencent.bugly.crashreport.CrashReport
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.iot.connect.rn.RnSdkInitializer
import logging.AppLogger

object AppInitializer {
    var initialized = false

    fun init(application: Application) {
        if (!initialized) {
            USBDeviceManager.getInstance().let { mgr ->
                mgr.context = application.applicationContext
                mgr.usbManager = application.applicationContext.getSystemService("usb") as? UsbManager
                val protocolSchema = "protocol-schema/powerbank-schema-2.3.3.json"
                mgr.loadProtocolSchema(protocolSchema)
                AppLogger.logInfo(
                    "USBDeviceManager",
                    "init: USBDeviceManager initialized",
                )
            }
            RnSdkInitializer.initialize(application)
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false)
            initialized = true
        }
    }
}
