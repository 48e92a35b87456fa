/*
 * Android system helpers for activities: hiding and showing the system bars and the keyboard,
 * reading screen metrics and status-bar height, exiting the process, describing the device and
 * returning a cached MAC address. Most helpers branch on API level R, using WindowInsetsController
 * and window metrics from R on and legacy flags or Display calls below it. The MAC lookup keeps
 * state between calls. A callback set through setPrivacyConfigCallback decides whether a real
 * lookup runs, and the first result other than the default constant is cached for the rest of the
 * process.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.Locale
import kotlin.system.exitProcess

object SystemUtil {
    const val DEFAULT_MAC_ADDRESS = "000000000000"
    /**
     * Null means no privacy rule is set, and getMacAddress then does the lookup.
     */
    private var privacyConfigCallback: PrivacyConfigCallback? = null
    /**
     * Holds the lowercase form without colons. The default constant may be stored here as well,
     * but it never counts as a cache hit.
     */
    private var cachedMacAddress: String? = null

    @JvmStatic
    fun hideStatusBar(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val window = context.window
            val controller = window.insetsController
            // When the window returns no controller, neither bar is hidden.
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars())
                controller.hide(WindowInsets.Type.navigationBars())
                // A swipe from the edge brings the bars back for a moment, and they hide again
                // afterwards.
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Below R, IMMERSIVE_STICKY with HIDE_NAVIGATION and FULLSCREEN hides both bars. The
            // LAYOUT flags lay out content as if the bars were absent, so it doesn't shift when
            // they come back.
            context.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
    }

    @JvmStatic
    fun showStatusBar(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val window = context.window
            val controller = window.insetsController
            controller?.apply {
                show(WindowInsets.Type.statusBars())
            }
            controller?.apply {
                show(WindowInsets.Type.navigationBars())
            }
        } else {
            // Assigning a new flag set drops the immersive and hide flags from hideStatusBar, and
            // LIGHT_STATUS_BAR also asks for dark status-bar icons.
            context.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    @JvmStatic
    fun changeKeyboard(context: Activity, view: View, isShow: Boolean) {
        // WindowCompat covers older API levels itself, so this helper needs no version check.
        val insetsCtrl = WindowCompat.getInsetsController(context.window, view)
        if (isShow) {
            insetsCtrl.show(WindowInsetsCompat.Type.ime())
        } else {
            insetsCtrl.hide(WindowInsetsCompat.Type.ime())
        }
    }

    @JvmStatic
    fun exitApp(exitCode: Int, activity: Activity? = null) {
        // finishAffinity finishes this activity and the ones below it in the same task before the
        // process ends.
        activity?.run {
            finishAffinity()
        }
        // killProcess ends the current process, and exitProcess follows with the given exit code.
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(exitCode)
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From R on, only height, width and densityDpi are filled, from the current window bounds
        // and the configuration; the other DisplayMetrics fields are left unset in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            dm.heightPixels = metrics.bounds.height()
            dm.widthPixels = metrics.bounds.width()
            dm.densityDpi = context.resources.configuration.densityDpi

        } else {
            // getRealMetrics fills the metrics for the full display, with system decoration areas
            // included.
            windowManager.defaultDisplay.getRealMetrics(dm)
        }
        return dm
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        var statusHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val decorView: View = activity.window.decorView
            val windowInsets = decorView.rootWindowInsets
            // rootWindowInsets is null while the decor view is not attached, and the method then
            // falls through to the resource lookups.
            if (windowInsets != null) {
                val insets = windowInsets.getInsets(WindowInsets.Type.statusBars())
                return insets.top
            }
        }
        if (0 == statusHeight) {
            // Looks up the framework's status_bar_height dimen by name, which gives 0 when the
            // lookup finds nothing.
            val resourceId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusHeight = activity.resources.getDimensionPixelSize(resourceId)
            }
            if (0 == statusHeight) {
                try {
                    // Reads the dimen id through reflection on the internal R class. Any failure
                    // is printed and leaves the height at 0.
                    val clazz = Class.forName("com.android.internal.R\$dimen")
                    val `object` = clazz.newInstance()
                    val height =
                        Integer.parseInt(clazz.getField("status_bar_height").get(`object`)
                            .toString())
                    statusHeight = activity.resources.getDimensionPixelSize(height)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The last resort subtracts the app's usable height from the full display height; for
        // example, 2400 minus 2337 gives 63. If the two heights are equal, 0 is returned.
        if (0 == statusHeight) {
            var screenHeight = 0
            var activityHeight = 0
            val dm = DisplayMetrics()
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getRealMetrics(dm)
            screenHeight = dm.heightPixels
            windowManager.defaultDisplay.getMetrics(dm)
            activityHeight = dm.heightPixels
            if (screenHeight > activityHeight) {
                statusHeight = screenHeight - activityHeight
            }
        }
        return statusHeight
    }

    /**
     * 隐藏虚拟软键盘
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        try {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's window token, so it doesn't matter which view has focus.
            // Failures are logged, not thrown.
            inputMethodManager.hideSoftInputFromWindow(
                activity.window.decorView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )

        } catch (e: Exception) {
            IoTLogger.e("SystemUtil", "hideKeyboard", e)
        }
    }


    /**
     * 收集客户端的信息
     */
    fun collectClientInfo(): String {
        // linkedMapOf keeps insertion order, so the JSON lists the keys in this order. Product
        // falls back to MODEL when it is null, and the two ABI entries hold arrays.
        val info = linkedMapOf(
            "Board" to Build.BOARD,
            "Brand" to Build.BRAND,
            "Product" to (Build.PRODUCT ?: Build.MODEL),
            "Hardware" to Build.HARDWARE,
            "Manufacturer" to Build.MANUFACTURER,
            "Release" to Build.VERSION.RELEASE,
            "SdkInt" to Build.VERSION.SDK_INT,
            "ABIS32" to Build.SUPPORTED_32_BIT_ABIS,
            "ABIS64" to Build.SUPPORTED_64_BIT_ABIS
        )
        return JsonUtils.toJsonString(info)
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. For example, manufacturer "abc" with model "abc x1" gives
        // "Abc X1", while model "x1" gives "Abc x1".
        return if (model.startsWith(manufacturer)) {
            StringUtil.capitalize(model)
        } else {
            StringUtil.capitalize(manufacturer) + " " + model
        }
    }

    interface PrivacyConfigCallback {
        fun isCanUseMacAddress(): Boolean
    }

    fun setPrivacyConfigCallback(callback: PrivacyConfigCallback) {
        privacyConfigCallback = callback
    }

    @Synchronized
    fun getMacAddress(context: Context): String? {
        try {
            // A cached value other than the default constant is returned at once. The default
            // constant doesn't count, so a later call tries a real lookup again.
            if (!TextUtils.isEmpty(cachedMacAddress) && DEFAULT_MAC_ADDRESS != cachedMacAddress) {
                return cachedMacAddress
            }
            val macAddress: String?
            macAddress = if (privacyConfigCallback?.isCanUseMacAddress() == false) {
                DEFAULT_MAC_ADDRESS
            } else {
                FakeMacUtil.getMacAddress(context)
            }
            if (!TextUtils.isEmpty(macAddress)) {
                // For example, "AA:BB:CC:00:11:22" is stored as "aabbcc001122".
                cachedMacAddress = macAddress?.replace(":", "")
                cachedMacAddress =
                    cachedMacAddress?.lowercase(Locale.getDefault())
            }
        } catch (e: Exception) {
            IoTLogger.e("SystemUtil", "getMacAddress error")
            e.printStackTrace()
        }
        // After an exception or an empty result, this returns whatever was cached earlier, which
        // may still be null.
        return cachedMacAddress
    }
}
