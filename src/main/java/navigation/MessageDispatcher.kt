package navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.route.CommonRoute
import app.route.SettingRoute
import app.route.UserRoute
import app.ui.base.Typed
import com.therouter.router.matchRouteMap
import deviceroute.ScreenRoute
import deviceroute.SetupRoute
import logging.AppLogger
import route.AppRoute
import route.DeviceRoute
import route.PageRoute
import routes.Route

/**
 * Opens the screen of a route: an Intent for the activity registered under the route's path,
 * carrying the given extras, started from the application context.
 */
object MessageDispatcher {
    private const val TAG = "MessageDispatcher"

    /** Route path to activity class name: each screen's activity is registered here. */
    private val routes: MutableMap<String, String> = mutableMapOf(
        CommonRoute.CommonMainRoute.path to "com.dratanex.iot.connect.ui.MainActivity",
        UserRoute.UserLoginRoute.path to "com.dratanex.iot.connect.ui.user.LoginActivity",
        PageRoute.UserWebView.path to "com.dratanex.iot.connect.ui.user.UserWebViewActivity",
        UserRoute.UserRegisterRoute.path to "com.dratanex.iot.connect.ui.user.RegisterActivity",
        UserRoute.UserForgetPasswordRoute.path to "com.dratanex.iot.connect.ui.user.ForgotPasswordActivity",
        SettingRoute.SettingConnectUsRoute.path to "com.dratanex.iot.connect.ui.user.ConnectUsActivity",
        SettingRoute.SettingLanguageRoute.path to "com.dratanex.iot.connect.ui.user.LanguageSetActivity",
        SettingRoute.SettingAboutRoute.path to "com.dratanex.iot.connect.ui.user.AboutActivity",
        UserRoute.UserChangePasswordRoute.path to "com.dratanex.iot.connect.ui.user.ChangePasswordActivity",
        UserRoute.UserCancelWithdrawRoute.path to "com.dratanex.iot.connect.ui.user.CancelWithdrawActivity",
        UserRoute.UserPersonalCenterRoute.path to "com.dratanex.iot.connect.ui.user.PersonalCenterActivityNew",
        SettingRoute.SettingFeedbackRoute.path to "com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity",
        UserRoute.UserPermissionRoute.path to "com.dratanex.iot.connect.ui.user.PermissionActivity",
        UserRoute.UserInfoProtectionRoute.path to "com.dratanex.iot.connect.ui.user.InformationProtectionActivity",
        Route.AddDevice.path to "com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity",
        Route.Guide.path to "com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevActivity",
        AppRoute.Help.path to "com.dratanex.iot.connect.ui.dev.bind.BindHelpActivity",
        DeviceRoute.PB610Detail.path to "com.dratanex.iot.connect.ui.dev.PB610DetailActivity",
        DeviceRoute.PowerInfo.path to "com.dratanex.iot.connect.ui.dev.PB610BatteryInfoActivity",
        DeviceRoute.ChargingMode.path to "com.dratanex.iot.connect.ui.dev.PB610ChargeModeActivity",
        DeviceRoute.ExceptionList.path to "com.dratanex.iot.connect.ui.dev.PB610LogRecordActivity",
        ScreenRoute.Ble.path to "com.dratanex.iot.connect.ui.dev.PB610DetailActivity",
        DeviceRoute.ScreenSetting.path to "com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity",
        DeviceRoute.FirmwareUpgrade.path to "com.dratanex.iot.connect.ui.dev.PB610SettingsActivity",
        SetupRoute.BleSetup.path to "com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity",
    )

    /** The activity of [path]: the table above, else the route maps registered with TheRouter (RouterInitializer). */
    private fun classNameOf(path: String): String? = routes[path] ?: matchRouteMap(path)?.className

    /** Set at start-up by RouterInitializer. */
    lateinit var context: Context

    /** Opens [route] with the extras [params] puts into the bundle. */
    fun <T> dispatch(route: Typed, params: Bundle.() -> Unit = {}) {
        navigate(route) { routeParams -> routeParams.extras.params() }
    }

    /** Opens [route] with the flags and extras [params] sets; false when no screen has its path. */
    fun navigate(route: Typed, params: (RouteParams) -> Unit = {}): Boolean {
        val className = classNameOf(route.path)
        if (className == null) {
            AppLogger.w(TAG, "no activity for route ${route.path}")
            return false
        }
        val routeParams = RouteParams().also(params)
        val intent = Intent()
            .setClassName(context, className)
            .putExtras(routeParams.extras)
            .addFlags(routeParams.flag or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    /** Opens [route] with [flags] and the extras [block] puts on the intent. */
    fun launch(route: Typed, flags: Int, block: Intent.() -> Unit) {
        val className = classNameOf(route.path) ?: return AppLogger.w(TAG, "no activity for route ${route.path}")
        val intent = Intent().setClassName(context, className).apply(block)
        context.startActivity(intent.addFlags(flags or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Flags and extras of one navigation. */
    class RouteParams {
        var flag: Int = 0
        val extras: Bundle = Bundle()

        fun addFlags(flags: Int) {
            flag = flag or flags
        }

        fun putParams(key: String, value: Any?) {
            extras.putAll(bundleOf(key to value))
        }
    }
}
