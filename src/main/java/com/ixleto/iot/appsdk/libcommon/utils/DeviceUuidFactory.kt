/*
 * Produces one UUID per app install and keeps it for the life of the process. On first use it
 * reads a saved value from private shared preferences; if none is saved, it derives one from the
 * Android ID, then the telephony device ID, then a random value, and saves it. The result sits in
 * a volatile field that is filled under a class lock with a second null check, so concurrent first
 * calls compute it once. Later calls return the cached field without touching storage.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.UUID

object DeviceUuidFactory {

    /**
     * Volatile so that a thread which skips the lock still sees the UUID written inside it.
     */
    @Volatile
    private var deviceUuid: UUID? = null

    fun getDeviceUuid(context: Context): UUID? {
        if (deviceUuid == null) {
            synchronized(DeviceUuidFactory::class.java) {
                // Checked again inside the lock because another thread may have set the value
                // while this one waited.
                if (deviceUuid == null) {
                    val sp = context.getSharedPreferences("RTCX_device_id.xml", Context.MODE_PRIVATE)
                    try {
                        val str = sp.getString("RTCX_device_id", null)
                        if(str != null) {
                            IoTLogger.i("DeviceUuidFactory", String.format("read from sp: %s", str))
                            // A malformed stored string makes fromString throw; the catch below
                            // then replaces it with a random UUID and overwrites the stored one.
                            deviceUuid = UUID.fromString(str)
                        }
                        else {
                            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                            // this fixed value is shared by many devices, so it cannot identify one
                            deviceUuid = if ("9774d56d682e549c" != androidId) {
                                IoTLogger.i("DeviceUuidFactory", String.format("use androidId: %s", androidId))
                                // nameUUIDFromBytes hashes the bytes with MD5, so the same Android
                                // ID always maps to the same UUID.
                                UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                            } else {
                                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                                val deviceId = tm.deviceId
                                if (deviceId != null) {
                                    IoTLogger.i("DeviceUuidFactory", String.format("use deviceId: %s", deviceId))
                                    UUID.nameUUIDFromBytes(deviceId.toByteArray(charset("utf8")))
                                } else {
                                    IoTLogger.i("DeviceUuidFactory", "use random uuid")
                                    UUID.randomUUID()
                                }
                            }
                            // commit writes synchronously, so later runs find the value and take
                            // the read branch.
                            sp.edit().putString("RTCX_device_id", deviceUuid.toString()).commit()
                            IoTLogger.i("DeviceUuidFactory", String.format("uuid: %s", deviceUuid.toString()))
                        }
                    } catch (e: Exception) {
                        // Any exception from reading, deriving or saving ends here, and the random
                        // UUID is stored so the next run reads it back.
                        IoTLogger.i("DeviceUuidFactory", String.format("get exception: %s, use random uuid", e.message))
                        deviceUuid = UUID.randomUUID()
                        sp.edit().putString("RTCX_device_id", deviceUuid.toString()).commit()
                    }
                }
            }
        }

        return deviceUuid
    }
}
