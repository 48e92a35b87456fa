package com.dratanex.rnmodule.communication

import app.route.RnRoute
import android.app.Activity
import app.ui.base.Typed
import com.dratanex.core.DratanexRnActivity
import com.dratanex.rnmodule.UGRNErrorCode
import com.dratanex.rnmodule.data.toNavigationParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import navigation.MessageDispatcher

/**
 * UGRNNavigationBridge - JS opens the app's screens by route path (the app's router), another RN
 * page (route "/rn/page"), or closes its own page.
 */
class UGRNNavigationBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    /**
     * JS: navigate({pageType, data}). pageType is a route path ("/setting/about"); data goes to the
     * screen as extras. "/rn/page" opens the RN module data.moduleId with data as its props.
     */
    @ReactMethod
    fun navigate(params: ReadableMap, promise: Promise) {
        val request = params.toNavigationParams()
        if (request.pageType.isBlank()) return promise.fail(UGRNErrorCode.NAVIGATION_PARAMS_INVALID)
        val data = request.data
        // "/rn/page" resolves through the router's generated map (RouterMap__TheRouter__410250644)
        // to DratanexRnActivity, which reads the module data.moduleId and data as its props.
        val rnExtras = if (request.pageType == RN_PAGE) {
            val moduleId = data?.getString("moduleId")
                ?: return promise.fail(UGRNErrorCode.NAVIGATION_PARAMS_INVALID, "moduleId is missing")
            mapOf(DratanexRnActivity.EXTRA_MODULE_ID to moduleId, DratanexRnActivity.EXTRA_INITIAL_PROPS to Arguments.toBundle(data))
        } else emptyMap()
        val route = object : Typed {
            override val path: String = request.pageType
        }
        val opened = MessageDispatcher.navigate(route) { routeParams ->
            data?.toHashMap()?.forEach { (key, value) -> routeParams.putParams(key, value) }
            rnExtras.forEach { (key, value) -> routeParams.putParams(key, value) }
        }
        if (opened) promise.success() else promise.fail(UGRNErrorCode.NAVIGATION_ROUTE_NOT_FOUND, request.pageType)
    }

    /** JS: goBack() closes the activity that shows the RN page. */
    @ReactMethod
    fun goBack(promise: Promise) {
        val activity = reactApplicationContext.currentActivity
            ?: return promise.fail(UGRNErrorCode.NAVIGATION_FAILED, "no current activity")
        UiThreadUtil.runOnUiThread { applyToActivity(activity) }
        promise.success()
    }

    companion object {
        private const val MODULE_NAME = "UGRNNavigationBridge"

        /** The path of RN pages. */
        private val RN_PAGE = RnRoute.RnDefaultRoute.instance.path

        @JvmStatic
        fun applyToActivity(activity: Activity) {
            if (!activity.isFinishing) activity.finish()
        }
    }
}
