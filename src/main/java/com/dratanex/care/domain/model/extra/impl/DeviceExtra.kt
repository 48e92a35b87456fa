/*
 * Holds a sealed set of per-device extra data types and one shared Gson that writes and reads them
 * as JSON. The Gson tags each subtype with a "_deviceType" label, so JSON read back through
 * extraGson as DeviceExtra comes back as the same subtype. toJson and extraGson share the same
 * lazily built instance.
 */
package com.dratanex.care.domain.model.extra.impl

import app.codec.DeviceExtraRegistry
import app.json.RuntimeTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratanex.care.domain.model.BaseBean
import extra.ConnectStateExtra
import extra.DeviceExtra2
import extra.DeviceExtraCloud
import extra.DeviceSerialNoExtra

sealed class DeviceExtra : DeviceExtra2, BaseBean {

    companion object {

        /**
         * Built once, on first access through either extraGson or toJson, and then reused for
         * every later call.
         */
        private val extraGsonDelegate = lazy {
            buildExtraGson()
        }

        val extraGson: Gson by extraGsonDelegate

        private fun buildExtraGson(): Gson {
            return GsonBuilder()
                .apply {
                    val modules = DeviceExtraRegistry.extraImplClasses
                    // Subtypes are written and read back by the "_deviceType" label
                    val factory = RuntimeTypeAdapterFactory<DeviceExtra>("_deviceType")
                    // Each label is written into the JSON, so changing one leaves earlier JSON
                    // unreadable as that subtype. A subtype left unregistered is written without a label.
                    factory.registerSubtype(BLEPB610ExtraImpl::class.java, "BLEPB610ExtraImpl")
                    factory.registerSubtype(BLEZCExtraImpl::class.java, "BLEZCExtraImpl")
                    factory.registerSubtype(DefaultExtraImpl::class.java, "DefaultExtraImpl")
                    factory.registerSubtype(RTCXIotDeviceImpl::class.java, "RTCXIotDeviceImpl")
                    registerTypeAdapterFactory(factory)
                }
                .create()
        }
    }

    fun toJson(): String {
        val gson = extraGsonDelegate.value
        // The declared type is DeviceExtra rather than the runtime subclass, so the factory
        // registered for DeviceExtra handles the object.
        return gson.toJson(this, DeviceExtra::class.java)
    }

    data class BLEPB610ExtraImpl(
        override val deviceSerialNo: String? = null
    ) : DeviceExtra(), DeviceSerialNoExtra

    data class BLEZCExtraImpl(
        val connectState: Boolean? = false,
    ) : DeviceExtra(), ConnectStateExtra

    data class DefaultExtraImpl(
        val placeholder: String? = null
    ) : DeviceExtra()

    data class RTCXIotDeviceImpl(
        override val iotId: String? = null,
        val sharePermissionList: List<String>? = null,
        val status: Int? = null,
        val owned: String? = null,
        override val deviceName: String? = null,
        override val productKey: String? = null
    ) : DeviceExtra(), DeviceExtraCloud


    /**
     * Supplies the no-argument constructor that each subtype calls as DeviceExtra().
     */
    constructor()
}
