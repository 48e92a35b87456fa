/*
 * Decides whether a device can open its React Native page and, when it can, builds the native
 * initial props. The props come from the product repository, the BLE session and, for cloud
 * devices, the device's status property. Each dependency is fetched from the Koin global context
 * at call time, so Koin must be started before either method runs. launchBindPage reports the
 * outcome as a BindRoute. Only the Ready path opens screens: first MainActivity's entry screen,
 * then the smart charger page, both given the same props that are returned.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.app.Activity
import app.auth.AuthManager
import com.dratanex.care.domain.device.thing.ThingProperty
import com.dratanex.care.domain.enum_.RTCXDeviceStatus
import com.dratanex.care.domain.model.BleDeviceConnectState
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.iot.connect.rn.AppRnPageLauncher
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.rnmodule.data.BluetoothConnectionState
import com.dratanex.rnmodule.data.DeviceInitInfoData
import com.dratanex.rnmodule.data.ExtraParams
import com.dratanex.rnmodule.data.NativeInitialPropsData
import com.dratanex.rnmodule.data.UserInitInfoData
import extra.ConnectStateExtra
import extra.DeviceExtraCloud
import app.navigation.Action
import deviceinfo.DeviceInfo2
import app.codec.DeviceModelChecker
import org.koin.core.context.GlobalContext
import prefs.AppSettings

object BindPropsHelper {
    /**
     * RN ページ起動前の判定結果。
     */
    sealed class BindRoute {
        /** 未対応機種。 */
        object Unsupported : BindRoute()

        /** RN ページの初期化データを構築済み。 */
        data class Ready(val props: NativeInitialPropsData) : BindRoute()

        /** `deviceExtra` の種類が未知。 */
        object Fallback : BindRoute()
    }

    /**
     * ユーザ情報の初期化データを組み立てる。
     */
    fun buildUserInitInfo(): UserInitInfoData {
        // A guest is anyone AuthManager does not report as logged in. A null userId is sent as an
        // empty string, so a guest normally goes out with isGuest true and an empty id.
        val isTourist = !GlobalContext.get().get<AuthManager>().isUserLogin
        val userId = GlobalContext.get().get<AuthManager>().userId
        return UserInitInfoData(
            isGuest = isTourist,
            userId = userId ?: "",
            language = GlobalContext.get().get<AppSettings>().currentLanguage,
        )
    }

    /**
     * RN ページへの遷移準備をする。
     *
     * `deviceExtra` の種類に応じて以下を行う:
     *  - サポートされていない機種 — [BindRoute.Unsupported] を返す
     *  - [ConnectStateExtra] — BLE 状態から初期化データを作成。
     *  - [DeviceExtraCloud] — ThingProperty でステータスを解決し、初期化データを作成。
     *  - 不明な種類 — [BindRoute.Fallback] を返す。
     * 初期化データを作成できた場合は MainActivity を開いてから RN ページを起動する。
     */
    fun launchBindPage(activity: Activity, device: DeviceInfo2): BindRoute {
        // The unsupported-model branch returns from the whole function, so such devices trigger no
        // repository, BLE or status lookups. Props ends up null only when deviceExtra is neither
        // ConnectStateExtra nor DeviceExtraCloud.
        val props: DeviceInitInfoData? = when {
            // 機種未対応
            !DeviceModelChecker.isSupported(device.deviceModel) -> return BindRoute.Unsupported
            else -> {
                // A null productSerialNo or bleMac is looked up as an empty string. A product that
                // is not found leaves productName and productSerialNo empty instead of failing.
                val product = GlobalContext.get().get<ProductRepository>()
                    .findProductBySerialNo(device.productSerialNo.orEmpty())
                val bleSession = GlobalContext.get().get<BleUseCase>().getBleSession(device.bleMac.orEmpty())
                when (val extra = device.deviceExtra) {
                    is ConnectStateExtra -> {
                        // Without a BLE session the connection state defaults to Action.Paused.
                        // That state is mapped through BleDeviceConnectState and its int value
                        // into BluetoothConnectionState. Devices in this branch always send
                        // networkStatus 2 and no rtcxConnectState.
                        DeviceInitInfoData(
                            productName = product?.name ?: "",
                            productSerialNo = product?.serialNo ?: "",
                            deviceMac = device.bleMac,
                            bleConnectState = BluetoothConnectionState.fromInt(BleDeviceConnectState.fromState(bleSession?.connectionState?.value ?: Action.Paused).value),
                            deviceCustomName = device.deviceName,
                            deviceType = device.deviceType,
                            extra = ExtraParams(networkStatus = 2),
                            deviceId = device.deviceId,
                        )
                    }

                    is DeviceExtraCloud -> {
                        // The status read here also sets networkStatus below. Online gives 1;
                        // anything else gives 2, the same value the ConnectStateExtra branch
                        // always sends.
                        val status: RTCXDeviceStatus = ThingProperty.statusProperty(
                            device.deviceId, GlobalContext.get().get<DevicePropertyRepository>()
                        ).loadValue()
                        DeviceInitInfoData(
                            productName = product?.name ?: "",
                            productSerialNo = product?.serialNo ?: "",
                            deviceMac = device.bleMac,
                            bleConnectState = BluetoothConnectionState.fromInt(BleDeviceConnectState.fromState(bleSession?.connectionState?.value ?: Action.Paused).value),
                            rtcxConnectState = status,
                            deviceCustomName = device.deviceName,
                            deviceType = device.deviceType,
                            extra = ExtraParams(
                                iotId = extra.iotId,
                                productKey = extra.productKey,
                                networkStatus = if (status.isOnline) 1 else 2,
                            ),
                            deviceId = device.deviceId,
                        )
                    }

                    else -> null
                }
            }
        }
        // An unknown deviceExtra type returns Fallback without opening any screen or building user
        // info.
        if (props == null) return BindRoute.Fallback

        val initialProps = NativeInitialPropsData(
            deviceInfo = props,
            userInfo = buildUserInitInfo(),
        )
        // The entry screen is started before the RN page, both from the caller's activity. The
        // Ready result carries the same initialProps object that is passed to the page.
        MainActivity.openEntryScreen(activity)
        AppRnPageLauncher.openSmartCharger(activity, device.deviceId, initialProps)
        return BindRoute.Ready(initialProps)
    }
}
