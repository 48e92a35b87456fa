/*
 * Builds the identification strings the SDK sends with requests: a semicolon-separated key=value
 * mobile agent string, header maps that carry it, and a user agent string. init must run first. It
 * sets locale and serialNumber, which the agent strings embed, then fills the lateinit mobileAgent
 * and userAgent and copies both into IoTCfgCenter. Reading either lateinit field before init
 * throws. Device and app details come from Build, PackageManager, ConnectivityManager and
 * SDKUtil's stored version name.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import okio.Buffer

object MobileAgentUtils {
    lateinit var mobileAgent: String
    lateinit var userAgent: String
    /**
     * Set only by init; until then the la and snn fields of agent strings print as null, because
     * String.format renders a null argument as the text null.
     */
    var locale: String? = null
        private set
    var serialNumber: String? = null
        private set

    /**
     * Returns the host package's versionName. It falls back to SDKUtil.versionName when the
     * context is null, the lookup throws, or the name is null or empty, and that fallback is only
     * filled after SDKUtil.init.
     */
    fun getAppVersionName(context: Context?): String {
        var versionName = SDKUtil.versionName
        if (context != null) {
            try {
                // ---get the package info---
                val pm = context.applicationContext.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)
                val packageVersionName = pi.versionName
                versionName = if (packageVersionName != null) {
                    if (packageVersionName.isEmpty()) {
                        SDKUtil.versionName
                    } else {
                        packageVersionName
                    }
                } else {
                    SDKUtil.versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return versionName
    }

    fun getMobileAgent(context: Context): String {
        val sb = StringBuilder()
        // Field order is tId, nt, tt (always 1), tm, v, la, bp, snn, tmn, each followed by a
        // semicolon except the last, e.g. tId=<id>;nt=1;tt=1;tm=<model>
        // 33;v=<version>;la=en_US;bp=<package>;snn=<sn>;tmn=<model> 33.
        sb.append("tId=" + IDMakeUtils.getTid() + ";")
            .append(String.format("%s=%s;", "nt", getNt(context)))
            .append(String.format("%s=%s;", "tt", "1"))
            .append(String.format("%s=%s;", "tm", deviceModel))
            .append(String.format("%s=%s;", "v", getAppVersionName(context)))
            .append(String.format("%s=%s;", "la", locale))
        val pm = context.packageManager
        var bp = ""
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            // Stays empty if the package lookup fails, which gives bp=; in the string.
            bp = pi.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append(String.format("%s=%s;", "bp", bp))
            .append(String.format("%s=%s;", "snn", serialNumber))
            .append(String.format("%s=%s", "tmn", deviceModel))
        val flowInfo = sb.toString()
        IoTLogger.d("MobileAgentUtils", String.format("Flow info: %s", flowInfo))
        return flowInfo
    }

    fun getMobileAgentDownloadHeaders(context: Context): Map<String, String> {
        val headers = HashMap<String, String>()
        val sb = StringBuilder()
        // Same layout as getMobileAgent, except that tId comes from IDMakeUtils.getTidDownload.
        sb.append("tId=" + IDMakeUtils.getTidDownload() + ";")
            .append(String.format("%s=%s;", "nt", getNt(context)))
            .append(String.format("%s=%s;", "tt", "1"))
            .append(String.format("%s=%s;", "tm", deviceModel))
            .append(String.format("%s=%s;", "v", getAppVersionName(context)))
            .append(String.format("%s=%s;", "la", locale))
        val pm = context.packageManager
        var bp = ""
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            bp = pi.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append(String.format("%s=%s;", "bp", bp))
            .append(String.format("%s=%s;", "snn", serialNumber))
            .append(String.format("%s=%s", "tmn", deviceModel))
        val flowInfo = sb.toString()
        IoTLogger.d("MobileAgentUtils", String.format("Flow info: %s", flowInfo))
        // The whole agent string travels in one header named MobileAgentUtils, the same key
        // getMobileAgentHeaders uses.
        headers["MobileAgentUtils"] = flowInfo
        return headers
    }

    fun getMobileAgentHeaders(context: Context): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["MobileAgentUtils"] = getMobileAgent(context)
        return headers
    }

    /**
     * Returns a network code: 1 for Wi-Fi (ConnectivityManager type 1) and 9 for Ethernet. For
     * mobile (type 0) it returns 2 for 2G, 3 for 3G, 5 for NR and 4 for any other subtype such as
     * LTE. No active network, or any other type, also gives 4.
     */
    fun getNt(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val np = cm.activeNetworkInfo
        // 判断是否能够上网
        if (null != np) {

            // 判断是WIFI还是3G(包括WAP和NET)上网
            if (np.type == 1) {
                return "1"
            } else if (np.type == 9) { //Ethernet
                return "9"
            } else if (np.type == 0) { //判断2G还是3G网络
                when (np.subtype) {
                    NETWORK_TYPE_GPRS, NETWORK_TYPE_CDMA, NETWORK_TYPE_EDGE, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN, NETWORK_TYPE_GSM -> return "2"
                    NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP, NETWORK_TYPE_TD_SCDMA -> return "3"
                    NETWORK_TYPE_NR -> return "5"
                    else -> return "4"
                }
            }
        } else {
            return "4"
        }
        return "4"
    }

    fun init(context: Context, channel: String, locale: String?, sn: String?) {
        val appVersionName = getAppVersionName(context)
        // The device name is reduced to printable ASCII before it goes into the user agent.
        var deviceName = SystemUtil.getDeviceName() ?: ""
        if (!TextUtils.isEmpty(deviceName)) {
            var i = 0
            val length = deviceName.length
            // Scans code points while they stay in 32..126. At the first other one it copies the
            // clean prefix into an okio Buffer, writes each remaining code point or a ? in its
            // place, and replaces deviceName, leaving i at length so the outer loop ends. Example:
            // Abéc becomes Ab?c.
            while (i < length) {
                val c = deviceName.codePointAt(i)
                if (c > 31 && c < 127) {
                    i += Character.charCount(c)
                } else {
                    val sink = Buffer()
                    sink.writeUtf8(deviceName, 0, i)
                    while (i < length) {
                        val codePoint = deviceName.codePointAt(i)
                        sink.writeUtf8CodePoint(if (codePoint in 32..126) codePoint else '?'.code)
                        i += Character.charCount(codePoint)
                    }
                    deviceName = sink.readUtf8()
                }
            }
        } else {
            deviceName = ""
        }

        // Five placeholders give Android_SDK/<app version> (<device name>;<API level>;<channel>).
        userAgent = String.format(
            "%s/%s (%s;%s;%s)",
            "Android_SDK",
            appVersionName,
            deviceName,
            Build.VERSION.SDK_INT,
            channel
        )
        // locale and serialNumber must be assigned before getMobileAgent, which reads them.
        this.locale = locale
        serialNumber = sn
        mobileAgent = getMobileAgent(context)
        IoTCfgCenter.mobileAgent = mobileAgent
        IoTCfgCenter.userAgent = userAgent
    }


    /**
     * Model plus API level, with each UTF-16 char outside 32..126 dropped rather than replaced,
     * unlike the device name in init.
     */
    private val deviceModel: String
        get() {
            val deviceModel = Build.MODEL + " " + Build.VERSION.SDK_INT
            if (TextUtils.isEmpty(deviceModel)) {
                return ""
            }
            val sb = StringBuffer()
            var i = 0
            val length = deviceModel.length
            while (i < length) {
                val _char = deviceModel[i]
                if (_char.code in 32..126) {
                    sb.append(_char)
                }
                i++
            }
            return sb.toString()
        }
}
