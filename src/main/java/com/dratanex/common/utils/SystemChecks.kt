/*
 * Compares SDK_INT with the Android 12 (S) and 11 (R) codes.
 */
package com.dratanex.common.utils

import android.os.Build

/** Platform version checks. */
object SystemChecks {
    fun isAndroid12OrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    fun isAndroid11OrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
