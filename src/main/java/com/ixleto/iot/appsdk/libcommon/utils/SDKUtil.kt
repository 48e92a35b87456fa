/*
 * Holds app and SDK version data that init captures once and other utilities read, e.g.
 * versionName as the fallback in MobileAgentUtils.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.content.pm.PackageManager

object SDKUtil {

    var applicationId = ""

    @JvmStatic
    var sdkVersionName = ""

    @JvmStatic
    var versionName = ""

    @JvmStatic
    var versionCode = 0

    /**
     * SDK初始化时需要提供SDK版本参数
     */
    fun init(context: Context, versionName: String) {
        applicationId = context.packageName
        sdkVersionName = versionName

        try {
            val pm = context.applicationContext.packageManager
            val pi = pm.getPackageInfo(context.packageName,0)

            this.versionName = pi.versionName?:""
            versionCode = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing own package is rethrown unchecked, so init fails instead of leaving the
            // version fields empty.
            throw RuntimeException(e)
        }
    }
}
