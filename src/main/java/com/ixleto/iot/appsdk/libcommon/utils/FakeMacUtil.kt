/*
 * Derives a stable, MAC-style string for the device. resolveFakeMac reads an identifier from a
 * file in the cache folder or falls back to the device UUID, writes a file only if none exists
 * yet, and caches the identifier in memory. getMacAddress hashes that identifier with MD5 and
 * formats the first twelve hex digits as six colon-separated pairs.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.File
import java.io.IOException

object FakeMacUtil {
    private var cachedMacAddress: String? = null

    @JvmStatic
    fun resolveFakeMac(context: Context?): String? {
        // With no context, whatever is cached is returned, which is null before any successful
        // call.
        if (context == null) return cachedMacAddress
        if (cachedMacAddress == null) {
            // init must come first so cacheDir is set; it returns at once if already done.
            DirectoryMgrUtils.init(context = context)
            val cacheDir = DirectoryMgrUtils.cacheDir
            val fakeMacFile = File(cacheDir, "FakeMacAddress")
            if (fakeMacFile.exists()) {
                try {
                    cachedMacAddress = FileUtil.readFile(fakeMacFile)
                    IoTLogger.i("FakeMacUtil", "read from file: $cachedMacAddress")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Covers a missing file, a failed read and an empty file.
            if (TextUtils.isEmpty(cachedMacAddress)) {
                cachedMacAddress = DeviceUuidFactory.getDeviceUuid(context).toString()
            }
            // Writes only when no file exists yet, so later runs read this value back.
            if (!fakeMacFile.exists()) {
                try {
                    FileUtil.writeFile(fakeMacFile, cachedMacAddress ?: "")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return cachedMacAddress
    }

    fun getMacAddress(context: Context): String? {
        val md5MacAddress: String = EncryptUtils.getMD5String(resolveFakeMac(context))
        val substring = md5MacAddress.substring(0, 12)
        val buf = CharArray(17)
        // format the 12 hex digits as six colon-separated pairs
        for (i in 0..5) {
            // Copies digits 2i and 2i+1 into buf at 3i; for i=5 they fill indices 15 and 16, so no
            // colon follows, e.g. "0123456789ab" gives "01:23:45:67:89:ab".
            substring.toCharArray(buf, i * 3, i * 2, i * 2 + 2)
            if (i < 5) {
                buf[i * 3 + 2] = ':'
            }
        }
        val mac = String(buf)
        IoTLogger.d("FakeMacUtil", "mac=$mac")
        return mac
    }
}
