package com.dratanex.common.utils

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

/** The app's and the system's version numbers, as the request headers send them. */
object AppInfo {
    fun systemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun versionCode(context: Context): Long = try {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    } catch (e: Exception) {
        -1
    }
}
