/*
 * Runs a staged device setup that ties a BLE connection, a user ID exchange with the device and
 * two cloud bindings together through step objects handed to the base class. The connect step
 * opens a BLE session, keeps the ZC command server in bleServer, reads the device SN into sn and
 * binds the device to the cloud in Bluetooth mode, saving the response in otaParams. The WiFi step
 * sends network credentials together with otaParams over BLE. The cloud-bind step asks the device
 * for a license signature, binds in WiFi mode, then writes the returned encrypted data back to the
 * device. The later steps fail with "device not connected" until the connect step has set
 * bleServer, and performBind also needs sn, so connecting must come first. The wasConnected and
 * cloudBound flags, written by the connect and cloud-bind steps, decide how the connect step's
 * dispose releases the session.
 */
package com.dratanex.care.repo.device.setup.zc

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.enum_.ConnectType
import com.dratanex.care.domain.exception.SetupException
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.RTCXLicenseSignature
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.care.domain.repo.ActivationRepository
import com.dratanex.care.domain.repo.AuthCodeRepository
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.DeviceLinkRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.SetupPhaseType
import com.dratanex.care.domain.repo.WifiRepository
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.care.repo.usecase.BindUseCase
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.device.zc.BaseZCBleServer
import com.dratanex.device.device.zc.ZCTimeoutWaiter
import com.dratanex.network.client.ApiException
import com.dratanex.network.dto.DeviceBindRequest
import com.dratanex.network.dto.DeviceExtra
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLogger
import org.koin.core.component.inject
import compose.ota.OtaParams
import app.device.product.PowerBankModel
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * 中创设备配网基类。
 *
 * 将每个配网步骤（激活、连接、云端绑定、WiFi 配置）作为独立的 `Default` 实现提供，
 * 并通过 [onLicenseBindSuccess] 等 open 方法允许子类扩展。
 *
 * ZC 不做激活检查（checkActive 直接返回成功）。
 */
abstract class BaseZCDeviceSetup(initialDevice: BleScanDevice,
                                 private val verifyMode: Boolean = false
) : BaseDevicSetupImpl(initialDevice) {

    /**
     * Stays null until performConnect has confirmed that the command server is a BaseZCBleServer.
     * While it is null, performBind, performPostWifiConfig and performWifiListRefresh each return
     * a "device not connected" failure, and isConnected reports false.
     */
    protected var bleServer: BaseZCBleServer? = null
    /**
     * Holds the response of the Bluetooth-mode bind and is assigned only in performBleModeBinding.
     * performPostWifiConfig passes it to postWifi, so it is still null there if the Bluetooth bind
     * never succeeded.
     */
    var otaParams: OtaParams? = null


    /**
     * 首页设备列表用例 — 通过 Koin 注入，用于绑定后刷新设备列表。
     */
    private val homeDeviceList: HomeDeviceListUseCase by inject()


    /**
     * DeviceRepository — 通过 Koin 注入。
     */
    private val deviceRepo: DeviceRepository by inject()

    /**
     * 绑定用例 — 通过 Koin 注入，执行云端绑定请求。
     */
    private val bindUseCase: BindUseCase by inject()


    /**
     * BLE 数据用例 — 通过 Koin 注入，处理 BLE Session 创建及命令服务获取。
     */
    private val bleUseCase: BleUseCase by inject()

    // ====================================================================
    // 常量
    // ====================================================================

    /**
     * 默认操作超时时长。
     * 用于获取 License 签名、获取设备 SN、WiFi 列表刷新等 BLE 指令。
     */
    private val defaultTimeout: Duration = 10.seconds

    // ====================================================================
    // 初始化
    // ====================================================================

    /** 配网阶段序列 */
    private val phases: List<SetupPhaseType> = listOf(
        SetupPhaseType.ACTIVE,
        SetupPhaseType.BLE_FIND,
        SetupPhaseType.CONNECT,
        SetupPhaseType.WIFI_CONFIG,
        SetupPhaseType.CLOUD_BIND,
    )

    /** 用于异步释放连接资源的协程作用域 */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 预探测标记：设备在连接前是否已经处于已连接状态 */
    @Volatile
    private var wasConnected: Boolean = false

    /** 云端 License 绑定是否已成功 */
    @Volatile
    private var cloudBound: Boolean = false

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below the bleUseCase and wasConnected declarations. Koin's inject() is a lazy delegate, so
     * this first access resolves bleUseCase during construction.
     */
    init {
        // 构造时探测设备 BLE Session 是否已处于有效连接状态
        val session = bleUseCase.getBleSession(scanDevice.bleMac)
        // A missing session and a session that reports itself invalid both give false. Only a live
        // session present at construction makes wasConnected true, which later steers
        // DefaultConnectStep.dispose toward its skip branch.
        wasConnected = session?.isSessionValid() ?: false
    }

    // ====================================================================
    // 日志标签
    // ====================================================================

    override val tag: String = "BaseZCDeviceSetup"

    // ====================================================================
    // 各阶段步骤
    // ====================================================================

    override fun getActivationRepo(): ActivationRepository = DefaultActiveStep()

    /**
     * Returns the same list instance on every call, and it places WIFI_CONFIG before CLOUD_BIND.
     */
    override fun buildPhases(): List<SetupPhaseType> = phases

    /**
     * Each call creates a new step object; cloudBound lives on the outer class, so any instance's
     * result is visible to dispose.
     */
    override fun getCloudBindRepo(): AuthCodeRepository = DefaultCloudBindStep()

    /**
     * Each call builds a fresh DefaultConnectStep, and connectAttempted belongs to that instance.
     * Calling dispose on an instance whose waitForConnected never ran therefore takes the skip
     * branch.
     */
    override fun getConnectRepo(): DeviceLinkRepository = DefaultConnectStep()

    /**
     * A new instance starts with its own empty WiFi list state, so lists refreshed through an
     * earlier instance are not carried over.
     */
    override fun getWifiConfigRepo(): WifiRepository = DefaultWifiConfigStep()

    // ====================================================================
    // 内部回调：License 绑定成功（子类可 override）
    // ====================================================================

    /**
     * License 绑定成功后的 hook。
     *
     * 由 [performBind] 在三元组下发成功后调用。
     *
     * 默认实现：刷新首页设备列表并记录日志。
     */
    protected open suspend fun onLicenseBindSuccess(deviceId: String) {
        // Passes true here, while performBleModeBinding calls refreshDevices with no argument.
        homeDeviceList.refreshDevices(true)
        AppLogger.debug(tag, "onLicenseBindSuccess: License绑定成功，deviceId=" + deviceId)
    }




    // ====================================================================
    // 内部实现：performBind（License 绑定）
    // ====================================================================

    /**
     * License 绑定 — 执行完整的 License 绑定流程。
     *
     * 流程：
     * 1. 通过 [bleServer] 获取 License 签名
     * 2. 组装 WiFi 模式绑定请求并通过 [BindUseCase] 执行云端绑定
     * 3. 通过 BLE 下发三元组到设备端
     * 4. 触发 [onLicenseBindSuccess] hook
     *
     * @return 成功返回设备 SN；失败返回异常
     */
    private suspend fun performBind(): Result<String> {
        // Snapshot taken before any suspension, so the bind request uses the device as it was when
        // binding began, even if waitForConnected reassigns scanDevice meanwhile.
        val device = scanDevice
        // The property is copied into a local so the null check stays valid across the suspending
        // BLE and network calls below.
        val server = bleServer
        if (server == null) {
            AppLogger.error(tag, "performBind: bleServer 为空，设备未连接", null)
            return Result.failure(Exception("设备未连接"))
        }

        // sn is written by performConnect in its SN step. Calling fetchAuthCode before a
        // successful connect ends here with "设备SN为空".
        val deviceSN = sn
        if (deviceSN == null) {
            AppLogger.error(tag, "performBind: SN 为空", null)
            return Result.failure(Exception("设备SN为空"))
        }

        // The returns inside the getOrElse lambdas below are non-local returns from performBind,
        // so those failures leave the try directly. Only thrown exceptions reach the catch, which
        // wraps them as "处理License流程失败".
        return try {
            // 1️⃣ 通过 BLE 获取 License 签名
            AppLogger.info(tag, "performBind: [1/4] 获取 License 签名, SN=$deviceSN")
            // Uses the shared 10-second defaultTimeout, unlike the 60-second limit used for
            // posting the license later.
            val signResult = server.getRTCXLicenseSign(defaultTimeout)
            val licenseResult = signResult.getOrElse { e ->
                AppLogger.error(tag, "performBind: [1/4] ✗ 获取 License 签名失败, error=${e.message}", null)
                return Result.failure(Exception("获取license签名失败", e))
            }
            AppLogger.info(tag, "performBind: [1/4] ✓ License 签名获取成功, mac=${licenseResult.mac}")

            // 将 RTCXLicenseSignature 转换为 bindDevice 期望的参数对象
            val licenseParam = LicenseSignatureData(
                mac = licenseResult.mac,
                timestamp = licenseResult.timestamp,
                sn = licenseResult.sn,
                version = licenseResult.version,
                nonce = licenseResult.nonce,
                sign = licenseResult.sign,
            )

            // 2️⃣ 执行 WiFi 模式云端绑定
            AppLogger.info(tag, "performBind: [2/4] 执行 WiFi 模式云端绑定")
            // Copies every signature field into the request's extra and uses license.mac as
            // deviceMac, with the WIFI connect type.
            val bindRequest = buildWifiBindRequest(device, deviceSN, licenseParam)
            AppLogger.info(tag, "performBind: [2/4] 绑定请求: productNum=${bindRequest.productSerialNo}, sn=$deviceSN, connectType=WIFI")

            // On success this yields the object whose encryptData, tempPublicKey and nonce are
            // written back to the device in the next step.
            val bindResult = bindUseCase.bindDevice(bindRequest)
            // An ApiException keeps its server code in the message, for example "WiFi模式绑定失败:
            // code=…, msg=…". Any other error gets the generic text, and the original exception is
            // always attached as the cause.
            val bindData = bindResult.getOrElse { e ->
                val message = when (e) {
                    is ApiException -> "WiFi模式绑定失败: code=${e.code}, msg=${e.message}"
                    else -> "WiFi模式绑定时发生未知错误: ${e.message}"
                }
                AppLogger.error(tag, "performBind: [2/4] ✗ $message", null)
                return Result.failure(Exception(message, e))
            }

            // bindResult 返回 OtaParams 对象，包含三元组 + otaUri
            AppLogger.info(tag, "performBind: [2/4] ✓ 云端绑定成功，获取到 License 数据")

            // 3️⃣ 通过 BLE 下发三元组到设备端
            AppLogger.info(tag, "performBind: [3/4] 通过 BLE 下发三元组到设备, timeout=60s")
            // The cloud payload goes back over BLE unchanged, with a 60-second timeout.
            val postResult = server.postRTCXLicense(
                encryptData = bindData.encryptData,
                tempPublicKey = bindData.tempPublicKey,
                nonce = bindData.nonce,
                timeout = 60.seconds,
            )
            // Only the failure branch matters here; the success value is discarded.
            postResult.getOrElse { e ->
                AppLogger.error(tag, "performBind: [3/4] ✗ 下发三元组失败, error=${e.message}", null)
                return Result.failure(Exception("下发三元组失败", e))
            }
            AppLogger.info(tag, "performBind: [3/4] ✓ 三元组下发成功")

            // 4️⃣ 绑定成功 后处理（由子类 override 实现自定义逻辑）
            AppLogger.info(tag, "performBind: [4/4] 执行绑定后处理 (onLicenseBindSuccess)")
            // Runs only after the signature, cloud bind and license post have all succeeded. An
            // exception thrown by an override is still caught below and turned into a failure,
            // even though the device already holds the license.
            onLicenseBindSuccess(deviceSN)

            AppLogger.debug(tag, "performBind: ★ License 绑定流程全部完成, deviceId=$deviceSN")
            // The SN becomes the string that fetchAuthCode returns to its caller.
            Result.success(deviceSN)
        } catch (e: Exception) {
            AppLogger.error(tag, "performBind: ✗ License 流程异常, error=${e.message}", e)
            Result.failure(Exception("处理License流程失败", e))
        }
    }

    // ====================================================================
    // 内部实现：performBleModeBinding（蓝牙模式 HTTP 绑定）
    // ====================================================================

    /**
     * 蓝牙模式 HTTP 绑定。
     *
     * 使用 `ConnectType.BLUETOOTH` 调用云端绑定接口，成功后刷新设备列表并保存 [otaParams]。
     * 绑定失败时，特定的 [ApiException] 错误码会映射为对应的 [SetupException]。
     *
     * @param device BLE 扫描到的设备快照，包含产品信息
     * @param deviceSn 设备 SN
     * @return 绑定结果，成功时为 [Unit]
     */
    protected open suspend fun performBleModeBinding(device: BleScanDevice, deviceSn: String): Result<Unit> {
        // ── 构建参数 ──
        val productNumber = device.productInfo?.serialNo ?: ""
        // deviceType is taken from the DesktopChargerPlain constants rather than from the scanned
        // device; buildWifiBindRequest does the same.
        val deviceNumber = PowerBankModel.DesktopChargerPlain.ProductConstants.deviceNum
        val deviceName = device.productInfo?.name ?: ""
        val deviceMac = device.bleMac
        // Unlike the WiFi-mode request, the extra carries only the connect type and no license
        // fields, and deviceMac is the scanned BLE MAC.
        val connectType = ConnectType.BLUETOOTH.value
        val bleExtra = DeviceExtra(
            connectType = connectType
        )
        // If productInfo is missing, productSerialNo and deviceName are sent as empty strings.
        val request = DeviceBindRequest(
            productSerialNo = productNumber,
            deviceUniqueCode = deviceSn,
            deviceType = deviceNumber,
            deviceName = deviceName,
            deviceMac = deviceMac,
            extra = bleExtra,
        )

        AppLogger.debug(tag,
            "performBleModeBinding: 执行 HTTP 蓝牙模式绑定, productNum=${request.productSerialNo}, sn=$deviceSn",
        )

        // ── 执行绑定 ──
        val bindResult = bindUseCase.bindDevice(request)
        // The lambda returns from performBleModeBinding, so a failed bind never refreshes the list
        // or sets otaParams.
        val bindData = bindResult.getOrElse { e ->
            AppLogger.error(tag, "performBleModeBinding: ✗ 蓝牙模式绑定失败, error=${e.message}", null)
            AppLogger.debug(tag, "handleBindError: 原始异常=${e.javaClass.simpleName}, msg=${e.message}")
            // 将特定错误码映射为领域异常
            val mapped: Throwable = if (e is ApiException) {
                // Example: an ApiException with code 200301 becomes DeviceRegionError, and code
                // 700000 becomes DeviceSNIllegal. Any other code, or a non-API error, is returned
                // unchanged.
                when (e.code) {
                    200301 -> SetupException.DeviceRegionError()
                    700000 -> SetupException.DeviceSNIllegal()
                    else -> e
                }
            } else {
                e
            }
            // Identity comparison, so the warning is logged only when one of the two codes was
            // translated.
            if (mapped !== e) {
                AppLogger.warn(tag, "handleBindError: 映射为 ${mapped.javaClass.simpleName}")
            }
            return Result.failure(mapped)
        }

        AppLogger.debug(tag, "performBleModeBinding: ✓ 蓝牙模式绑定成功, otaUri=$bindData")

        // Refreshes only after a successful bind; this call passes no argument, unlike
        // onLicenseBindSuccess.
        homeDeviceList.refreshDevices()
        AppLogger.debug(tag, "onBindSuccess: 绑定成功，otaUri=${bindData.otaUri}")
        // Overwrites any value from an earlier attempt; performPostWifiConfig reads this field
        // when it sends WiFi settings.
        this.otaParams = bindData
        return Result.success(Unit)
    }

    // ====================================================================
    // 内部实现：performConnect（BLE 连接）
    // ====================================================================

    /**
     * BLE 连接 — 执行完整的 BLE 连接流程。
     *
     * 流程：
     * 1. 触发连接前准备 hook [performPreConnect]
     * 2. 创建 BLE Session 并连接设备
     * 3. 获取 BaseZCBleServer 命令服务
     * 4. 发送 User ID（写入或校验）
     * 5. 获取设备 SN 并缓存
     * 6. 触发绑定前设备校验 hook [performPreBindingVerification]
     * 7. 执行蓝牙模式绑定 [performBleModeBinding]
     *
     * @param timeout 连接超时时长
     * @return 连接成功返回 Unit，失败返回异常
     */
    private suspend fun performConnect(timeout: Duration): Result<Unit> {
        // Snapshot of the device before any suspension; it is later passed to
        // performBleModeBinding.
        val device = scanDevice

        // 1️⃣ 连接前准备（由子类 override 实现自定义逻辑）
        AppLogger.info(tag, "performConnect: 执行连接前准备 (onBeforeConnect)")
        // A failing pre-connect hook stops the flow before any session is created. It is returned
        // as-is, so waitForConnected still disconnects any existing session for this MAC.
        performPreConnect().getOrElse {
            AppLogger.error(tag, "performConnect: onBeforeConnect 失败, error=${it.message}", null)
            return Result.failure(it)
        }

        // 2️⃣ 连接设备
        AppLogger.debug(
            tag,
            "performConnect: 开始连接设备, bleMac=${device.bleMac}, serialNo=${device.productInfo?.serialNo}",
        )

        AppLogger.info(tag, "performConnect: 创建 BLE Session. SN:${scanDevice.productInfo?.serialNo}")
        // The session is keyed by BLE MAC. The model comes from looking up the product serial
        // number by name, which may be null when productInfo is absent.
        val sessionResult = bleUseCase.getOrCreateBleSession(
            scanDevice.bleMac,
            PowerBankModel.PowerBankModelLookup.findByName(scanDevice.productInfo?.serialNo)
        )

        // Each getOrThrow below turns a failed Result into an exception. The catch returns that
        // exception unchanged, with no wrapping, unlike performBind.
        return try {
            val session = sessionResult.getOrThrow()

            AppLogger.info(tag, "performConnect: BLE Session 创建成功，开始连接, timeout=$timeout")
            // The Duration is converted to milliseconds for awaitReady, so a 30-second timeout
            // becomes 30000.
            session.awaitReady(timeout.inWholeMilliseconds).getOrThrow()
            AppLogger.info(tag, "performConnect: BLE 连接成功，获取命令服务")

            // 3️⃣ 获取 BLE 命令服务
            val bleServerExecute = bleUseCase.getBleCmdServer(session).getOrThrow()
            // Any other server type is rejected before bleServer is touched, so bleServer keeps
            // its previous value in that case.
            if (bleServerExecute !is BaseZCBleServer) {
                val simpleName = bleServerExecute.javaClass.simpleName
                AppLogger.error(tag, "performConnect: 命令服务类型不匹配, actual=$simpleName", null)
                throw Exception("getBleCmdServer fail, Server Type invalid: $simpleName")
            }

            // Assigned before the user ID and SN steps, so bleServer stays set even if those later
            // steps fail.
            bleServer = bleServerExecute
            AppLogger.info(tag, "performConnect: 获取 ZC BLE 命令服务成功")
            val server = bleServer ?: throw Exception("The bleServer is null")

            // 4️⃣ 发送 User ID
            AppLogger.info(tag, "performConnect: sendUserId，isVerify：${verifyMode}")
           // The ack result is a Boolean. A false result returns UserIDWriteFail, tagged with
           // verifyMode, and a true result continues. A failed result gives null from getOrNull,
           // which skips the check, and then onFailure returns the error. Both returns leave
           // performConnect directly.
           server.awaitAck(verifyMode).apply {
               getOrNull()?.let {
                   if (!it) {
                       AppLogger.error(
                           tag,
                           "performConnect: sendUserId 失败, error= userId ${if (verifyMode) "verify" else "write"} fail",
                           null
                       )
                       return Result.failure(
                           SetupException.UserIDWriteFail(
                               "userId ${if (verifyMode) "verify" else "write"} fail",
                               verifyMode,
                           )
                       )
                   }else{
                       AppLogger.info(tag, "performConnect: sendUserId successful")
                   }
               }
               // Reached with a real error only when awaitAck itself failed, because a successful
               // result never triggers onFailure.
               onFailure {
                   AppLogger.error(tag, "performConnect: sendUserId 失败, error=${it.message}", null)
                   return Result.failure(it)
               }
           }

            // 5️⃣ 获取设备 SN
            AppLogger.info(tag, "performConnect: 获取设备 SN")
            // A failure here throws and is reported through the catch below.
            val deviceSN = server.getDeviceSN(defaultTimeout).getOrThrow()

            // sn is stored before verification and binding, so it remains set even if those steps
            // fail; performBind reads it later.
            this.sn = deviceSN

            AppLogger.debug(tag, "performConnect: 获取到设备 SN=${deviceSN}")

            // 6️⃣ 绑定前设备校验
            AppLogger.info(tag, "performConnect: 绑定前设备校验")
            // Runs after the SN is known and before any cloud call, so an override can block the
            // Bluetooth bind.
            performPreBindingVerification().getOrElse {
                AppLogger.error(tag, "performConnect: 设备校验失败, error=${it.message}", null)
                return Result.failure(it)
            }

            AppLogger.info(tag, "performConnect: 设备校验通过")

            // 7️⃣ 执行蓝牙模式绑定（BLE 已连接 + SN 已获取，立即执行 HTTP 绑定）
            performBleModeBinding(device, deviceSN).getOrElse { return Result.failure(it) }

            // 8️⃣ 连接后处理
            AppLogger.info(tag, "performConnect: 执行连接后处理 (onAfterConnect)")

            AppLogger.debug(tag, "performConnect: ✓ 连接流程全部完成")
            Result.success(Unit)
        } catch (e: Exception) {
            // Catches session, ready-wait, server-lookup and SN errors; early returns above bypass
            // it.
            AppLogger.error(tag, "performConnect: ✗ 连接流程异常, error=${e.message}", e)
            Result.failure(e)
        }
    }




    /**
     * 绑定前设备校验 hook。
     *
     * 由 [performConnect] 在获取到 SN 之后、蓝牙模式绑定之前调用。
     * 默认直接返回成功，子类可 override 执行自定义校验。
     */
    protected open suspend fun performPreBindingVerification() : Result<Unit> {
        // Returning success lets performConnect continue straight to the Bluetooth bind.
        return Result.success(Unit)
    }

    /**
     * 连接前准备 hook（onBeforeConnect）。
     *
     * 由 [performConnect] 在建立 BLE 连接之前调用。
     * 默认直接返回成功，子类可 override 执行连接前动作。
     */
    protected open  suspend fun performPreConnect() : Result<Unit> {
        // The default adds no work before the session is created.
        return Result.success(Unit)
    }

    // ====================================================================
    // 内部回调：WiFi 配置前准备 hook
    // ====================================================================

    /**
     * WiFi 配置发起前的准备 hook（onBeforeWifiConfig）。
     *
     * 由 [performPostWifiConfig] 在执行 WiFi 配置命令前调用。
     * 默认直接返回成功，子类可 override 执行前置校验。
     *
     * @param info 待配置的 WiFi 信息
     * @return 准备成功返回 Unit，失败返回异常
     */
    protected open suspend fun performPreWifiConfig(info: WifiInfo): Result<Unit> {
        // A failure returned by an override stops performPostWifiConfig before bleServer is
        // checked.
        return Result.success(Unit)

    }

    // ====================================================================
    // 内部实现：performPostWifiConfig（WiFi 网络配网）
    // ====================================================================

    /**
     * 执行 WiFi 网络配网流程。
     *
     * 流程：
     * 1. 调用 [performPreWifiConfig]
     * 2. 通过 BLE 发送 WiFi 配置命令
     * 3. 配置成功后执行后处理（仅记录日志）
     *
     * @param info WiFi 信息
     * @return 配网成功返回 Unit，失败返回异常
     */
    private suspend fun performPostWifiConfig(info: WifiInfo): Result<Unit> {
        // 1️⃣ WiFi 配置前准备（由子类 override 实现自定义逻辑）
        AppLogger.debug(
            tag,
            "performPostWifiConfig: 执行 WiFi 配置前准备 (onBeforeWifiConfig), ssid=${info.ssid}",
        )
        // The hook runs before the connection check, so an override executes even when no device
        // is connected.
        performPreWifiConfig(info).getOrElse {
            AppLogger.error(tag, "performPostWifiConfig: onBeforeWifiConfig 失败, error=${it.message}", null)
            return Result.failure(it)
        }

        // 2️⃣ 通过 BLE 发送 WiFi 配置命令
        AppLogger.debug(
            tag,
            "performPostWifiConfig: 通过 BLE 发送 WiFi 配置, ssid=${info.ssid}",
        )
        // Copied to a local so the null check stays valid across the suspending postWifi call.
        val server = bleServer
        if (server == null) {
            AppLogger.error(tag, "performPostWifiConfig: bleServer 为空，设备未连接", null)
            return Result.failure(Exception("设备未连接，无法配置WiFi"))
        }

        // Sends the WiFi info together with otaParams, which may be null if the Bluetooth bind did
        // not succeed. A failure returns from performPostWifiConfig.
        server.postWifi(info, otaParams).also {
            if (it.isSuccess) {
                AppLogger.debug(tag, "performPostWifiConfig: ✓ BLE 发送 WiFi 配置成功")
            }
        }.getOrElse { return Result.failure(it) }

        // 3️⃣ WiFi 配置后处理
        AppLogger.info(tag, "performPostWifiConfig: 执行 WiFi 配置后处理 (onAfterWifiConfig)")

        // Success is reported once postWifi succeeds; nothing else runs after the send.
        return Result.success(Unit)
    }

    /**
     * WiFi 配置步骤实现。
     */
    inner class DefaultWifiConfigStep : BaseRefreshingRepository(), WifiRepository {
        /**
         * Starts empty and is replaced as a whole by performWifiListRefresh; it is never appended
         * to.
         */
        private val wifiListState = MutableStateFlow<List<WifiInfo>>(emptyList())
        /**
         * Read-only view, so callers of getWifiListFlow cannot change the list.
         */
        private val wifiListFlow: StateFlow<List<WifiInfo>> = wifiListState.asStateFlow()

        /**
         * 配 WiFi — 通过 BLE 发送 WiFi 配置到设备。
         */
        override suspend fun connectWifi(info: WifiInfo): Result<Unit> {
            AppLogger.debug(tag, "DefaultWifiConfigStep.postWifiConfig: ssid=${info.ssid}")
            // The result is only logged here and returned unchanged to the caller.
            return performPostWifiConfig(info).also {
                if (it.isSuccess) {
                    AppLogger.debug(tag, "DefaultWifiConfigStep.postWifiConfig: ✓ WiFi 配置成功")
                }
                it.exceptionOrNull()?.let { e ->
                    AppLogger.error(tag, "DefaultWifiConfigStep.postWifiConfig: ✗ WiFi 配置失败, error=${e.message}", null)
                }
            }
        }

        /**
         * Returns the same StateFlow every time, so collectors see each refresh of this instance.
         */
        override fun getWifiListFlow(): StateFlow<List<WifiInfo>> = wifiListFlow

        /**
         * 内部刷新 WiFi 列表实现。
         */
        override suspend fun performRefresh(): Result<Unit> {
            AppLogger.info(
                tag,
                "DefaultWifiConfigStep.performRefresh: 刷新 WiFi 列表",
            )
            // Refreshing writes into this instance's state; on failure the previous list stays in
            // place.
            return performWifiListRefresh(wifiListState)
        }

    }

    /**
     * 加载设备端 WiFi 列表。
     */
     override suspend fun loadConnectWifiList(): Result<List<WifiInfo>> {
         AppLogger.info(tag, "loadConnectWifiList: 获取设备端 WiFi 列表")
         // A throwaway flow, so loading never touches the list of any DefaultWifiConfigStep.
         val _wifiListFlow = MutableStateFlow<List<WifiInfo>>(emptyList())

         // Fills the temporary flow through the same BLE path the step's refresh uses, including
         // the bleServer null check.
         val flowResult = performWifiListRefresh(_wifiListFlow)


    // On success the list just written into the temporary flow is returned; for example, a device
    // reporting three networks gives Result.success with those three. A failure is passed on
    // unchanged.
    return flowResult.fold(
        onSuccess = { _wifiListFlow.value.let { list ->
            Result.success(list)
        }   },
        onFailure = {
            Result.failure(it)
        }
    )


    }

    /**
     * Only logs; the error is not rethrown or stored.
     */
    override fun onLoadConnectWifiListError(e: Throwable) {
        AppLogger.error(tag, "loadConnectWifiList: 获取设备端 WiFi 列表失败, error=${e.message}", null)

    }


    // ====================================================================
    // 各阶段内部步骤实现
    // ====================================================================

    /**
     * 激活步骤实现：设备无需激活检查，直接返回成功。
     */
    inner class DefaultActiveStep : ActivationRepository {
        /**
         * Always returns success, so the ACTIVE phase never blocks setup.
         */
        override fun checkActive(): Result<Unit> {
            AppLogger.info(tag, "DefaultActiveStep.checkActive: 默认实现，直接返回成功（设备无需激活检查）")
            return Result.success(Unit)
        }
    }

    /**
     * 连接步骤实现。
     *
     * - waitForConnected(): 调用 [performConnect] 执行 BLE 连接流程
     * - dispose(): 按 wasConnected / cloudBound / 是否执行过连接 选择释放方式
     */
    inner class DefaultConnectStep : DeviceLinkRepository {

        /**
         * Starts false for each new instance and is never reset after it is set.
         */
        private var connectAttempted = false


        /**
         * 执行 BLE 连接，委派给 performConnect(timeout)。
         * 失败（非取消）时断开 BLE Session；结束后设备退出绑定模式。
         */
        override suspend fun waitForConnected(timeout: Duration): Result<Unit> {
            // Set before connecting, so a failed attempt still counts as attempted when dispose
            // decides which path to take.
            connectAttempted = true

            AppLogger.info(
                tag,
                "DefaultConnectStep.connect: 开始连接, timeout=$timeout, wasAlreadyConnected=$wasConnected",
            )
            // The returned Result is passed through unchanged; the block below only records side
            // effects.
            return performConnect(timeout).also {
                if (it.isSuccess) {
                    // In verifyMode the flag keeps its value from the construction-time probe.
                    if (!verifyMode) {
                        wasConnected = true
                    }
                    AppLogger.debug(tag, "DefaultConnectStep.connect: ✓ 连接流程完成")
                }

                it.exceptionOrNull()?.let { e ->
                    AppLogger.error(tag, "DefaultConnectStep.connect: ✗ 连接流程失败, error=${e.message}", null)
                    // Cancellation leaves the session alone; any other failure disconnects the
                    // session looked up by MAC.
                    if (e !is CancellationException) {
                        bleUseCase.getBleSession(scanDevice.bleMac)?.disconnect()
                    }
                }

                // Runs after both success and failure, so scanDevice leaves bind mode whatever the
                // outcome.
                scanDevice = scanDevice.offBindMode()
            }
        }

        /**
         * 释放连接步骤资源。
         *
         * - (连接前已连接 且 云端绑定未成功) 或 从未执行过连接时，走跳过分支
         * - 否则释放连接资源
         */
        override fun dispose() {
            // Worked cases: connected before setup with no cloud bind takes the skip path.
            // Connected before with a successful bind, or not connected before, takes the release
            // path as long as this step ran. A successful connect outside verifyMode also sets
            // wasConnected, so it skips unless the cloud bind succeeded.
            val shouldSkip = wasConnected && !cloudBound
            val neverAttempted = !connectAttempted
            // Both branches launch on the IO scope, so dispose returns before the release work
            // finishes.
            if (shouldSkip || neverAttempted) {
                AppLogger.info(
                    tag,
                    "DefaultConnectStep.dispose: (设备Ble连接前已连接 && 云端RTCX绑定未执行或未成功) || 从未执行过连接步骤，跳过连接步骤的Dispose",
                )
                // The MAC is read now, so the coroutine uses the device as it stood at dispose
                // time.
                val bleMac = scanDevice.bleMac
                scope.launchCoroutine {
                    // The skip path hands the setup and MAC to disposeSession instead of
                    // performConnectDispose.
                    disposeSession(this@BaseZCDeviceSetup, bleMac)
                }
            } else {
                AppLogger.info(tag, "DefaultConnectStep.dispose: 释放连接资源")
                // As in the other branch, the MAC is captured before the coroutine is launched.
                val bleMac = scanDevice.bleMac
                scope.launchCoroutine {
                    performConnectDispose(this@BaseZCDeviceSetup, bleMac)
                }
            }
        }

        /**
         * 检查设备是否已完成连接：查询 bleServer 的 Session 状态。
         */
        override fun isConnected(): Boolean {
            // False when no server was ever set or its session is no longer valid.
            val connected = bleServer?.device?.isSessionValid() ?: false
            AppLogger.info(tag, "DefaultConnectStep.isConnected: $connected")
            return connected
        }
    }

    /**
     * 云端绑定步骤实现。
     *
     * - fetchAuthCode(): 调用 [performBind] 执行 License 绑定，
     *   成功后设置 cloudBound = true（供 DefaultConnectStep.dispose() 判断）
     */
    inner class DefaultCloudBindStep : AuthCodeRepository {
        /**
         * 执行 License 绑定，委派给 performBind()。
         */
        override suspend fun fetchAuthCode(): Result<String> {
            // Reset at the start so a failed retry after an earlier success leaves cloudBound
            // false for dispose.
            cloudBound = false
            AppLogger.debug(tag, "DefaultCloudBindStep.bind: 开始 License 云端绑定, SN=${sn}")
            return performBind().also {
                if (it.isSuccess) {
                    // Set only when performBind returns the SN, meaning the license reached the
                    // device and the hook finished.
                    cloudBound = true
                    AppLogger.debug(tag, "DefaultCloudBindStep.bind: ✓ License 云端绑定成功, deviceId=${it.getOrThrow()}")
                }

            }.also {
                // Failures are logged and returned; cloudBound stays false.
                it.exceptionOrNull()?.let {
                    AppLogger.error(tag, "DefaultCloudBindStep.bind: ✗ License 云端绑定失败, error=${it.message}", null)
                }
            }
        }


    }


    // ====================================================================
    // 内部类：License 签名数据（用于组装绑定请求）
    // ====================================================================

    /**
     * License 签名参数 — 由 BLE 返回的 [RTCXLicenseSignature] 转换而来，
     * 用于组装 WiFi 模式绑定请求。
     */
    data class LicenseSignatureData(
        val mac: String,
        val timestamp: String,
        val sn: String,
        val version: String,
        val nonce: String,
        val sign: String,
    ) : BaseBean

    // ====================================================================
    // 内部实现：performWifiListRefresh（WiFi 列表刷新）
    // ====================================================================

    /**
     * 通过 BLE 指令刷新设备端 WiFi 列表。
     *
     * 调用 [bleServer] 的 [BaseZCBleServer.getWifiList] 获取 WiFi 列表，
     * 成功后更新 [wifiListFlow] 的 value。
     *
     * @param wifiListFlow 可变 StateFlow，用于更新 WiFi 列表
     * @return 刷新成功返回 Unit，失败返回异常
     */
    private suspend fun performWifiListRefresh(
        wifiListFlow: MutableStateFlow<List<WifiInfo>>,
    ): Result<Unit> {
        // This single path serves both the step's refresh and loadConnectWifiList.
        AppLogger.info(tag, "performWifiListRefresh: 通过 BLE 获取设备端 WiFi 列表")

        // Copied to a local so the null check holds across the suspending getWifiList call.
        val server = bleServer
        if (server == null) {
            AppLogger.error(tag, "performWifiListRefresh: bleServer 为空，设备未连接", null)
            return Result.failure(Exception("设备未连接"))
        }

        // Both branches return directly from this function. A successful list, even an empty one,
        // replaces the flow value before success is returned, and a failure leaves the flow
        // untouched.
        server.getWifiList(defaultTimeout).fold(
            onSuccess = { list ->
                AppLogger.debug(tag, "performWifiListRefresh: ✓ 获取到 ${list.size} 个 WiFi")
                wifiListFlow.value = list
                return Result.success(Unit)
            },
            onFailure = { cause ->
                return Result.failure(cause)
            }
        )

    }


    // ====================================================================
    // 内部实现：buildWifiBindRequest（WIFI 模式绑定请求构建）
    // ====================================================================

    /**
     * 组装中创设备 WiFi 模式绑定请求。
     *
     * @param device 设备快照
     * @param deviceSn 设备 SN
     * @param license License 签名参数（BLE 获取）
     * @return DeviceBindRequest 实例
     */
    private fun buildWifiBindRequest(device: BleScanDevice, deviceSn: String, license: LicenseSignatureData): DeviceBindRequest {
        // A missing productInfo gives empty strings for the serial number and name.
        val productNumber = device.productInfo?.serialNo ?: ""
        // Uses the same fixed deviceType constant as the Bluetooth-mode request.
        val deviceNumber = PowerBankModel.DesktopChargerPlain.ProductConstants.deviceNum
        val deviceName = device.productInfo?.name ?: ""

        // WifiExtra：含 license 签名字段 + WIFI 连接方式
        val extraJson = DeviceExtra(
            nonce = license.nonce,
            sn = license.sn,
            version = license.version,
            mac = license.mac,
            timestamp = license.timestamp,
            sign = license.sign,
            connectType = ConnectType.WIFI.value,
        )

        // deviceMac is the MAC reported in the license signature, not the scanned BLE MAC that
        // performBleModeBinding sends.
        return DeviceBindRequest(
            productSerialNo = productNumber,
            deviceUniqueCode = deviceSn,
            deviceType = deviceNumber,
            deviceName = deviceName,
            deviceMac = license.mac, // WifiExtra 也带 deviceMac = license.mac
            extra = extraJson,
        )
    }
}
