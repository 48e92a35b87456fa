/*
 * Opens React Native pages for a power bank and a smart charger from the app side. Each entry
 * point first sets up the SDK through RnSdkInitializer. It then passes only its own module to
 * EnginePool as resident and registers an asset zip as that module's bundle provider. Finally it
 * builds a RnPageRequest and hands it to DratanexRnSdk.openPage. The power bank path looks up its
 * module id in the product repository and builds its request inside a coroutine on the shared
 * scope. The smart charger path uses a fixed module id and builds the request's initial props
 * directly from the caller's data.
 */
package com.dratanex.iot.connect.rn

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.core.RnPageRequest
import com.dratanex.core.DratanexRnSdk
import com.dratanex.rnmodule.data.BluetoothConnectionState
import com.dratanex.rnmodule.data.NativeInitialPropsData
import com.dratanex.rnmodule.powerbank.PowerBankRnPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.context.GlobalContext
import app.caldatro.EnginePool

/**
 * App 侧 RN 页面调用入口。
 */
object AppRnPageLauncher {
    private const val TAG = "AppRnPageLauncher"

    /**
     * Shared by every power bank launch. The SupervisorJob keeps one failed child from cancelling
     * the scope, so later launches can still start, and the dispatcher keeps the work on the main
     * thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Maps a connection state to the integer put into the RN props: DISCONNECTED 0, CONNECTING 1,
     * CONNECTED 2, FAILED -1. The when has no else branch, so every state of the type must be
     * listed here.
     */
    private fun convertBleConnectionState(state: BluetoothConnectionState): Int = when (state) {
        BluetoothConnectionState.DISCONNECTED -> 0
        BluetoothConnectionState.CONNECTING -> 1
        BluetoothConnectionState.CONNECTED -> 2
        BluetoothConnectionState.FAILED -> -1
    }

    /**
     * Finds the RN module for a product and opens the power bank page. When the product code is
     * null or blank, or the product has no rnAppCode, it only logs an error and opens nothing.
     */
    fun openPowerBank(
        context: Context,
        deviceId: String?,
        productInternalCode: String? = null,
    ) {
        // Null and whitespace-only codes both end up blank, e.g. "  " becomes "", so the single
        // check below covers both cases.
        val normalizedProductCode = productInternalCode?.trim().orEmpty()
        if (normalizedProductCode.isBlank()) {
            Log.e(TAG, "open RN page failed: productCode is blank")
            return
        }
        // A missing supplement or a null rnAppCode becomes an empty string here rather than null,
        // so the blank check that follows also handles a product that is not found.
        val moduleId = GlobalContext.get()
            .get<ProductRepository>()
            .findProductSupplementByProductCode(normalizedProductCode)
            ?.rnAppCode
            ?.trim()
            .orEmpty()
        if (moduleId.isBlank()) {
            Log.e(TAG, "open RN page failed: rnAppCode missing for $normalizedProductCode")
            return
        }
        // The cast requires the application context to be an Application, which the SDK
        // initializer takes.
        val application = context.applicationContext as Application
        // Must run before the SDK calls below. Calling it again on every launch only repeats a
        // flag check after the first time.
        RnSdkInitializer.initialize(application)

        EnginePool.setResidentBundles(setOf(moduleId))
        // Bundle for this module is shipped as a zip in the app
        DratanexRnSdk.setBundleUpdateProvider(
            moduleId,
            AssetBundleProvider(moduleId, "PowerBank-1.4.1.zip"),
        )
        // Any exception thrown by createRequest is caught by runCatching and logged, so it never
        // reaches the caller and no page is opened.
        scope.launchCoroutine {
            runCatching {
                PowerBankRnPage.createRequest(moduleId, deviceId, productInternalCode)
            }.onSuccess { request ->
                logLaunchParams(request)
                DratanexRnSdk.openPage(application, request)
            }.onFailure {
                Log.e(TAG, "prepare PowerBank RN page failed", it)
            }
        }
    }

    /**
     * Opens the smart charger page with props copied from initialProps. Unlike the power bank
     * path, it needs no product lookup and opens straight away from the given activity.
     */
    fun openSmartCharger(
        context: Activity,
        deviceId: String?,
        initialProps: NativeInitialPropsData,
    ) {
        // Fixed id, also used for the resident bundle and as the key for the asset bundle
        // provider.
        val moduleId = "com.dratanex.aiot.rn.smartcharger"

        Log.i(TAG, "openSmartCharger: deviceId=$deviceId, moduleId=$moduleId")

        val application = context.applicationContext as Application
        RnSdkInitializer.initialize(application)

        EnginePool.setResidentBundles(setOf(moduleId))
        DratanexRnSdk.setBundleUpdateProvider(
            moduleId,
            AssetBundleProvider(moduleId, "SmartCharger-1.4.1.zip"),
        )

        val request = RnPageRequest(
            moduleId = moduleId,
            initialProps = Bundle().apply {
                val deviceBundle = Bundle()

                // When deviceInfo is null, no deviceInfo entry is added at all, not even an empty
                // bundle.
                initialProps.deviceInfo?.let { did ->

                    val ext = Bundle()
                    ext.putString("iotId", did.extra?.iotId)
                    ext.putString("productKey", did.extra?.productKey)
                    // A null extra or null networkStatus falls back to 2. With a null extra, iotId
                    // and productKey are stored as null.
                    ext.putInt("networkStatus", did.extra?.networkStatus ?: 2)

                    val sc = Bundle()
                        .apply {
                            putString("deviceMac", did.deviceMac)
                            // The device id is sent under the key sn, and wifiName is always an
                            // empty string.
                            putString("sn", did.deviceId)
                            putString("wifiName", "")
                        }
                    deviceBundle.apply {
                        putString("productName", did.productName)
                        putString("productSerialNo", did.productSerialNo)
                        // Uses the MAC, or "" when the MAC is null, whereas deviceMac inside
                        // smartCharger stays null in that case.
                        putString("deviceUniqueCode", did.deviceMac ?: "")
                        putBundle("smartCharger", sc)
                        putString("deviceType", did.deviceType)
                        putInt("bleConnectState", convertBleConnectionState(did.bleConnectState))
                        putInt("btConnectState", convertBleConnectionState(did.btConnectState))
                        // Online gives 1 and anything else gives 0, unlike the BLE and BT states,
                        // which use the four-value mapping above.
                        putInt("RTCXConnectState", if (did.rtcxConnectState.isOnline) 1 else 0)
                        putString("deviceCustomName", did.deviceCustomName)
                        putString("productImageUrl", did.productImageUrl)
                        putBundle("extra", ext)
                    }
                    putBundle("deviceInfo", deviceBundle)
                }

                // Like deviceInfo, userInfo is only added when present.
                initialProps.userInfo?.let { user ->
                    putBundle("userInfo", Bundle().apply {
                        putBoolean("debug", user.debug)
                        putBoolean("isGuest", user.isGuest)
                        putString("userId", user.userId)
                        putString("language", user.language)
                        putString("theme", user.theme)
                    })
                }
            },
        )
        logLaunchParams(request)
        DratanexRnSdk.openPage(context, request)
    }

    /**
     * Writes the request's fields on one info line. Bundle's toString prints the contents of the
     * props, so device and user values appear in the log.
     */
    private fun logLaunchParams(request: RnPageRequest) {
        Log.i(
            TAG,
            "App call RN params: " +
                    "moduleId=${request.moduleId}, " +
                    "componentName=${request.componentName}, " +
                    "initialProps=${request.initialProps}, " +
                    "bundleResolveParams=${request.bundleResolveParams}, " +
                    "bundleFilePath=${request.bundleFilePath}, " +
                    "metroDebugHost=${request.metroDebugHost}",
        )
    }
}
