/*
 * Runs the BLE pairing flow and switches the fragment that shows each step. onPreCreate reads the
 * scanned device and two flags from the intent, and finishes the activity when the device is
 * missing. Both Koin view models are built from that device, so the extras must be read before
 * either is first used. initObserver collects uiState to switch fragments, and collects one-shot
 * effects for navigation, progress, toasts and USB handling. A USB device reported by the view
 * model is authenticated, checked against the device repository, then offered in a dialog whose
 * confirm writes its path, id and identity to the USBDeviceManager singleton.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.NewUsbDeviceInfo
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.utils.MessageUtils
import com.dratanex.device.usb.USBConnectionState
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.UsbDeviceIdentity
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseBindingActivity
import com.dratanex.iot.connect.ui.dialog.findUsbDeviceFoundDialog
import com.dratanex.iot.connect.ui.dialog.showUsbDeviceFoundDialog
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiEffect
import com.dratanex.iot.connect.viewModel.ScreenState
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import confirm.ConfirmDialogs
import databinding.ActivityBleDeviceSetupBinding
import app.device.product.PowerBankModel
import deviceroute.ScreenRoute
import deviceroute.SetupRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger
import app.route.CommonRoute
import navigation.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import pairing.PairingDialogHost
import toast.showToast

/**
 * 蓝牙设备配对 Activity
 *
 * 按 uiState 中的 Screen 切换承载各个配对步骤的 Fragment。
 */
class BleDeviceSetupActivity : BaseBindingActivity<ActivityBleDeviceSetupBinding>(), PairingDialogHost {

    /**
     * The Koin delegate is lazy, so this parameter lambda reads scanDevice on first access; an
     * access before onPreCreate would pass null. The second view model receives this instance, so
     * both work on the same pipeline.
     */
    val pipelineViewModel: BleDeviceSetupPipelineViewModel by viewModel(parameters = { parametersOf(scanDevice) })
    val viewModel: BleDeviceSetupViewModel by viewModel(parameters = { parametersOf(pipelineViewModel) })
    /**
     * Resolved on first use from the manager's shared instance; USB state flows and the current
     * path, id and identity all live there.
     */
    val usbManager: USBDeviceManager by lazy { USBDeviceManager.getInstance() }

    /**
     * Filled from the "param_device" extra in onPreCreate; it also provides the fallback product
     * code and the device used by resetFind.
     */
    private var scanDevice: BleScanDevice? = null
    private var reconfigWifi: Boolean = false
    private var forceGuideFirst: Boolean = false

    /** 状态已保存时暂存的待切换页面，在 onResume 中补执行 */
    private var pendingFragment: ScreenFragmentConfig? = null

    /** 记录已创建的 Fragment，按 tag 区分页面，复用切换即可 */
    private val fragmentsByTag = mutableMapOf<String, Fragment>()

    /** "找到 USB 设备"对话框是否正在显示 */
    var usbDialogShowing = false
    /**
     * Set when the found dialog is shown and cleared on detach or disconnect; the dialog's confirm
     * reads this field at click time, so a detach before the click passes null to
     * registerUsbDevice.
     */
    var authenticatedEvent: USBDeviceDiscoveryEvent.Authenticated? = null
    /**
     * True only when initData gets no saved bundle, meaning a fresh start rather than a
     * recreation; initObserver uses it to decide whether to start binding.
     */
    private var firstLaunch = false
    var usbBindConfirmed = false
    var usbDeviceId: String? = null
    /**
     * Set in onCreate from the "param_trans" extra and cleared by the first showFragment, which
     * then plays the slide-in; finish only drops the close animation while it is still set.
     */
    private var transitionPending = false

    companion object {
        const val DUMMY_INDEX = 0

        /** 打开配对页：[flags] 的 4 位关闭 forceGuide，8 位关闭转场。 */
        fun start(device: BleScanDevice, flags: Int) {
            // Bit 4 clears forceGuide and bit 8 clears the transition. Example: flags 4 gives
            // forceGuide false and anim 0; flags 12 gives both false and anim -1; flags 0 gives
            // both true and anim 0.
            val forceGuide = (flags and 4) == 0
            val withTransition = (flags and 8) == 0
            val anim = if (withTransition) 0 else -1
            SetupRoute.BleSetup.launch(enterAnim = anim, exitAnim = anim) {
                DeviceNavigationParams(device, false, forceGuide, withTransition).invoke(this)
            }
        }
    }

    /**
     * 判断已插入的 USB 设备是否已存在于设备库，避免对已绑定设备重复走绑定流程。
     *
     * 先用插入设备的序列号查询身份匹配，再用认证事件的序列号重试。
     */
    suspend fun isInsertedUsbDeviceAlreadyBound(
        info: NewUsbDeviceInfo,
        authEvent: USBDeviceDiscoveryEvent.Authenticated?
    ): Boolean {
        // The repository is pulled from the global Koin context instead of being injected.
        val deviceRepository = GlobalContext.get().get<DeviceRepository>()
        // Product code precedence: authenticated event, then inserted info, then the initial
        // scan's uppercased serial; if all are null or the pick is blank, the device counts as not
        // bound.
        val productCode = (authEvent?.productInternalCode
            ?: info.productInternalCode
            ?: getUpperProductCode())?.takeIf { it.isNotBlank() }
            ?: return false
        // The first lookup uses the inserted device's own serial; only if that gives no match does
        // the method retry with the authenticated event's serial.
        val inserted = info.serialNumber?.takeIf { it.isNotBlank() }
        if (inserted != null) {
            val id = usbManager.queryProperty(inserted)
            if (id != null && deviceRepository.findDeviceByIdentity(id, productCode) != null) {
                AppLogger.d(
                    tag = "BleDeviceSetup",
                    msg = "isInsertedUsbDeviceAlreadyBound: matched by identity id=$id, code=$productCode"
                )
                return true
            }
        }
        // A missing id on this second path also counts as not bound, so the caller goes on to show
        // the found dialog.
        val id = usbManager.queryProperty(authEvent?.serialNumber) ?: return false
        val exists = deviceRepository.findDeviceByIdentity(id, productCode) != null
        AppLogger.d(
            tag = "BleDeviceSetup",
            msg = "isInsertedUsbDeviceAlreadyBound: after auth path=${info.devicePath} id=$id code=$productCode exists=$exists"
        )
        return exists
    }

    /** 等待 USB [USBDeviceDiscoveryEvent.Authenticated]（超时则 null）。 */
    suspend fun resolveAuthenticatedUsbEvent(
        info: NewUsbDeviceInfo
    ): USBDeviceDiscoveryEvent.Authenticated? {
        // Waits at most 15 000 ms; a timeout yields null, and the safe cast turns any other
        // non-Authenticated result into null too.
        val event = withTimeoutOrNull(15_000L) { AuthenticatedEventWaiter(this@BleDeviceSetupActivity, info)() }
        return event as? USBDeviceDiscoveryEvent.Authenticated
    }

    override fun createBinding(): ActivityBleDeviceSetupBinding {
        return ActivityBleDeviceSetupBinding.inflate(layoutInflater)
    }

    override fun onContentViewSet() {
        viewModel.setReconfigWifi(reconfigWifi)
        viewModel.setForceGuideFirst(forceGuideFirst)
    }

    override fun onPreCreate() {
        // Missing extras or a missing device both finish the activity; the two boolean flags then
        // stay false.
        intent.extras?.let { bundle ->
            scanDevice = BundleCompat.getParcelable(bundle, "param_device", BleScanDevice::class.java)
            if (scanDevice != null) {
                reconfigWifi = bundle.getBoolean("param_reconfig", false)
                forceGuideFirst = bundle.getBoolean("param_force_guide", false)
            } else {
                finish()
            }
        } ?: run {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        touchOutsideHidesKeyboard = true

        val intent: Intent? = intent
        // With "param_trans" set, the window background is left unset here; showFragment applies
        // it together with the slide-in once the first fragment is committed.
        if (intent != null && intent.getBooleanExtra("param_trans", false)) {
            transitionPending = true
            return
        }
        window.setBackgroundDrawableResource(R.drawable.color_main_page_bg_connect)
    }

    override fun initObserver() {
        observeMessageEvents(viewModel)

        // 统一收集 uiState，根据 Screen 类型切换 Fragment
        collectInLifecycle(viewModel.uiState, distinctBy = { it.screen }) { state ->
            if (state.screen == ScreenState.Completed) {
                return@collectInLifecycle
            }
            dismissProgressDialog()
            // Screens without a registry entry show no fragment; of those, only Paused finishes
            // the activity.
            val fragmentConfig = ScreenFragmentRegistry.getConfig(state.screen)
            if (fragmentConfig != null) {
                showFragment(fragmentConfig)
                // 若显示失败页，启动 dialog 检测逻辑
                if (state.screen is ScreenState.PairingInvalid) {
                    // Posting defers the check until after the commit just issued;
                    // tryShowResetDialog re-reads the state, so a screen that has changed by then
                    // shows nothing.
                    binding.fragmentContainer.post { tryShowResetDialog() }
                }
            } else if (state.screen == ScreenState.Paused) {
                finish()
            }
        }

        // USB 设备拔出时，如果正在显示"找到 USB 设备"对话框，自动关闭
        collectEffectInLifecycle(usbManager.deviceState) { event ->
            if (event is USBDeviceDiscoveryEvent.DeviceDetached) {
                AppLogger.d(
                    tag = "BleDeviceSetup",
                    msg = "USB device detached (discoveryFlow), dismiss found dialog"
                )
                // Detach clears both the dialog flag and the cached event, so a later confirm
                // cannot register a device that is gone.
                findUsbDeviceFoundDialog()?.dismissAllowingStateLoss()
                usbDialogShowing = false
                authenticatedEvent = null
            }
        }

        // 兜底：connectionState 转 DISCONNECTED 时同样关闭对话框
        collectInLifecycle(usbManager.connectionState) { state ->
            if (state == USBConnectionState.DISCONNECTED && usbDialogShowing) {
                AppLogger.d(
                    tag = "BleDeviceSetup",
                    msg = "USB device disconnected (connectionState), dismiss found dialog"
                )
                findUsbDeviceFoundDialog()?.dismissAllowingStateLoss()
                usbDialogShowing = false
                authenticatedEvent = null
            }
        }

        collectEffectInLifecycle(viewModel.effect) { effect ->
            when (effect) {
                is DeviceSetupUiEffect.BindSuccess -> {
                    // An unknown mac finishes the activity without any navigation.
                    val targetDevice = viewModel.getDeviceByMac(effect.mac)
                    if (targetDevice != null) {
                        when (targetDevice.deviceModel) {
                            is PowerBankModel.PowerBankType -> {
                                // 移动电源，直接跳转到设备页
                                CommonRoute.Main.launch {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                }
                                val bleMac = targetDevice.bleMac ?: ""
                                ScreenRoute.Ble.launch {
                                    putExtra("extra_device_mac", bleMac)
                                }
                            }

                            else -> {
                                // A Fallback route means no bind page matched this device, so only
                                // the message is shown.
                                val fallback = BindPropsHelper.launchBindPage(this@BleDeviceSetupActivity, targetDevice)
                                if (fallback is BindPropsHelper.BindRoute.Fallback) {
                                    // 显示不支持的提示
                                    MessageUtils.show(this@BleDeviceSetupActivity, "Unsupported device")
                                }
                            }
                        }
                    } else {
                        finish()
                    }
                }

                is DeviceSetupUiEffect.GhostBindSuccess -> {
                    // 跳转到对应的绑定页
                    BindPropsHelper.launchBindPage(this@BleDeviceSetupActivity, effect.dev)
                    finish()
                }

                is DeviceSetupUiEffect.UsbDeviceDetected -> {
                    // Runs in lifecycleScope, so the authentication wait of up to 15 s stops if
                    // the activity is destroyed; an already bound device gets no dialog.
                    lifecycleScope.launchCoroutine {
                        val result = resolveAuthenticatedUsbEvent(effect.info)
                        if (isInsertedUsbDeviceAlreadyBound(effect.info, result)) {
                            return@launchCoroutine
                        }
                        authenticatedEvent = result
                        usbDialogShowing = true
                        // The confirm lambda reads authenticatedEvent at click time, not result,
                        // so the detach and disconnect handlers can null it first.
                        showUsbDeviceFoundDialog(effect.info.productName, null, {
                            registerUsbDevice(effect.info, authenticatedEvent)
                        }, null)
                    }
                }

                is DeviceSetupUiEffect.UsbBindSuccess -> {
                    addUsbDeviceAndNavigate(effect.info)
                }

                is DeviceSetupUiEffect.ConnectLoading -> {
                    if (effect.show) {
                        showProgressDialog(this@BleDeviceSetupActivity, getString(R.string.str120000000000020))
                    } else {
                        dismissProgressDialog()
                    }
                }

                DeviceSetupUiEffect.DismissEffect -> {
                    showToast(getString(R.string.str100000000000178))
                }

                DeviceSetupUiEffect.ExitEffect -> {
                    // 先显示插入设备失败的提示语
                    showToast(getString(R.string.str100000000000178))

                    // 使用初始进来的 scanDevice 重新进入绑定界面查找设备
                    val device = scanDevice
                    // Only a DeviceTbd initial device can restart the search; any other type is
                    // just logged.
                    if (device is BleScanDevice.DeviceTbd) {
                        viewModel.resetFind(device)
                    } else {
                        AppLogger.w(
                            tag = "BleDeviceSetup",
                            msg = "TargetConnectFailed: initial device is not DeviceTbd, skip resetFind"
                        )
                    }
                }

                DeviceSetupUiEffect.RetryEffect -> {
                    finish()
                }
            }
        }

        // A fresh start always begins binding; after recreation, binding restarts only when the
        // screen is Completed, otherwise the restored state is kept.
        if (firstLaunch) {
            // 首次启动，检查权限并开始绑定流程
            requestWifiPermissionAndStartBind()
            return
        }
        if (viewModel.uiStateValue.screen == ScreenState.Completed) {
            requestWifiPermissionAndStartBind()
        }
    }

    override fun initData(bundle: Bundle?) {
        firstLaunch = bundle == null
        // Enabled from the start, so back presses always reach handleBackPressed instead of the
        // default behavior.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun showPairingInvalidDialog(mac: String) {
        showConfirmDialog(mac)
    }

    private fun requestWifiPermissionAndStartBind() {
        lifecycleScope.launchCoroutine {
            viewModel.startBind()
        }
    }

    /**
     * 尝试显示重置配对对话框
     * 仅在当前显示失败页面时才弹出
     */
    private fun tryShowResetDialog() {
        // Re-reads the state because the call is posted and the screen may have changed in
        // between.
        val currentScreen = viewModel.uiStateValue.screen
        if (currentScreen is ScreenState.PairingInvalid) {
            showConfirmDialog(currentScreen.mac)
        }
    }

    /**
     * 将认证后的 USB 设备路径、设备 id 与身份（id + 大写产品码）写入 USB 管理器。
     */
    fun registerUsbDevice(info: NewUsbDeviceInfo, authenticated: USBDeviceDiscoveryEvent.Authenticated?) {
        // Path precedence: authenticated event, then inserted info; if both are blank, nothing is
        // written to the manager.
        val devicePath = authenticated?.devicePath?.takeIf { it.isNotBlank() }
            ?: info.devicePath.takeIf { it.isNotBlank() }
            ?: return
        usbManager.setCurrentDevicePath(devicePath)
        // If the id lookup fails, the path has already been set, but the id and identity are left
        // unchanged.
        val id = usbManager.queryProperty(authenticated?.serialNumber ?: info.serialNumber) ?: return
        usbManager.setCurrentDeviceId(id)
        val productCode = authenticated?.productInternalCode ?: info.productInternalCode
        // Example: id " abc " with code " pb1 " gives UsbDeviceIdentity("abc", "PB1"); a missing
        // or blank id or code sets a null identity.
        val trimmedId = id.trim().takeIf { it.isNotEmpty() }
        val identity = if (trimmedId != null && productCode != null) {
            productCode.trim().uppercase().takeIf { it.isNotEmpty() }?.let { UsbDeviceIdentity(trimmedId, it) }
        } else {
            null
        }
        usbManager.setDeviceIdentity(identity)
    }

    /**
     * 按 tag 显示对应 Fragment，并隐藏容器中的其他 Fragment。
     * FragmentManager 状态已保存时，记为待切换页面，在 onResume 中补执行。
     */
    private fun showFragment(config: ScreenFragmentConfig) {
        val activity = this
        if (activity.isFinishing || activity.isDestroyed) {
            AppLogger.d(
                tag = "BleDeviceSetup",
                msg = "showFragment: skip because activity finishing/destroyed, tag=${config.tag}"
            )
            return
        }
        val fm = activity.supportFragmentManager
        // Committing after state is saved throws IllegalStateException, so the config is parked
        // instead; only the latest one is kept.
        if (fm.isStateSaved) {
            activity.pendingFragment = config
            AppLogger.d(
                tag = "BleDeviceSetup",
                msg = "showFragment: state saved, pending tag=${config.tag}"
            )
            return
        }
        activity.pendingFragment = null

        val tag = config.tag
        // 用 FragmentManager 中的真实引用同步本地 Map，系统重建 Fragment 后旧引用会失效
        val containerFragments = fm.fragments.filter { it.id == R.id.fragmentContainer }
        for (fragment in containerFragments) {
            fragment.tag?.let { activity.fragmentsByTag[it] = fragment }
        }

        // The FragmentManager's tag lookup wins over the map, so a fragment restored by the system
        // is reused rather than duplicated.
        val tg = fm.findFragmentByTag(tag) ?: activity.fragmentsByTag[tag]

        val tx = fm.beginTransaction().apply { setReorderingAllowed(true) }
        // 其他页面一律隐藏
        for (fragment in containerFragments) {
            // Every other added page in the container is hidden, so at most one page stays visible
            // after commit.
            if (fragment.isAdded && fragment != tg) tx.hide(fragment)
        }
        if (tg == null) {
            // The factory runs only when no instance exists for the tag, and the new fragment is
            // cached right away.
            val created = config.factory().also { activity.fragmentsByTag[tag] = it }
            tx.add(R.id.fragmentContainer, created, tag)
        } else {
            // A known but detached instance is added again under the same tag instead of being
            // recreated.
            if (tg.isAdded) tx.show(tg) else tx.add(R.id.fragmentContainer, tg, tag)
        }
        // commit is asynchronous, so the container content changes after this method returns.
        tx.commit()

        // The transition runs only once, on the first successful switch after a "param_trans"
        // launch.
        if (activity.transitionPending) {
            activity.transitionPending = false
            activity.window.setBackgroundDrawableResource(R.drawable.color_main_page_bg_connect)
            val newView = activity.binding.fragmentContainer
            newView.animate().cancel()
            // 首帧布局就绪后再启动转场
            newView.post(SlideInViewRunnable(newView, newView, activity))
        }
    }

    /**
     * USB 绑定成功后在 IO 线程处理设备并导航
     */
    private fun addUsbDeviceAndNavigate(info: NewUsbDeviceInfo) {
        // The id lookup runs on IO and its result is only logged; navigation and the finish step
        // switch back to Main.
        lifecycleScope.launchCoroutine(Dispatchers.IO) {
            val deviceId = usbManager.queryProperty(info.serialNumber)
            AppLogger.d(tag = "BleDeviceSetup", msg = "addUsbDeviceAndNavigate: deviceId=$deviceId")
            withContext(Dispatchers.Main) {
                CommonRoute.Main.launch {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                AddUsbDeviceFinish(this@BleDeviceSetupActivity)()
            }
        }
    }

    /**
     * 初始设备产品信息中的序列号（非空白时转大写）。
     */
    fun getUpperProductCode(): String? {
        // Serves as the last fallback product code in isInsertedUsbDeviceAlreadyBound. Example:
        // "ab12" becomes "AB12", and a blank or missing serial gives null.
        return scanDevice?.productInfo?.serialNo?.takeIf { it.isNotBlank() }?.uppercase()
    }

    /**
     * 配对失败弹框
     */
    /** Set once the pairing-invalid exit has started (PairingInvalidAction runs it once). */
    var pendingFlag = false

    /**
     * Delegates the exit work for the given mac to HandlePairingInvalidExit.
     */
    suspend fun handlePairingInvalidExit(mac: String) = HandlePairingInvalidExit(this, mac).execute()

    /**
     * Called from tryShowResetDialog and showPairingInvalidDialog; returns whatever
     * ConfirmDialogs.show reports, and the primary button runs PairingInvalidAction for this mac.
     */
    fun showConfirmDialog(mac: String): Boolean {
        val primaryText = getString(R.string.str100000000000071)
        return ConfirmDialogs.show(
            activity = this,
            mac = mac,
            onPrimaryClick = { PairingInvalidAction(this, mac).invoke(Unit) },
            primaryText = primaryText
        )
    }

    override fun finish() {
        super.finish()
        // Checked after super.finish so the default close animation is replaced only for
        // transition launches.
        if (transitionPending) {
            // 以转场方式进入时，关闭不使用默认动画
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        }
    }

    override fun onResume() {
        super.onResume()

        // 补执行待切换的 Fragment
        val pending = pendingFragment
        // Same guards as showFragment, so the replay never commits on a finishing activity or
        // while state is still saved.
        if (pending != null && !isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
            // The replay uses the current screen's config, not the parked one; a stale pending
            // page is replaced by the latest, and a screen with no config drops it.
            val config = ScreenFragmentRegistry.getConfig(viewModel.uiStateValue.screen)
            if (config == null) {
                AppLogger.d(
                    tag = "BleDeviceSetup",
                    msg = "flushPendingFragmentSwitch: drop pending tag=${pending.tag}, screen=${viewModel.uiStateValue.screen}"
                )
                pendingFragment = null
            } else {
                if (config.tag != pending.tag) {
                    AppLogger.d(
                        tag = "BleDeviceSetup",
                        msg = "flushPendingFragmentSwitch: pending tag=${pending.tag} stale, latest tag=${config.tag}"
                    )
                }
                showFragment(config)
            }
        }

        // 失败页面检测：post 到视图队列后再弹框
        if (viewModel.uiStateValue.screen is ScreenState.PairingInvalid) {
            // Each resume while the screen is PairingInvalid offers the reset dialog again, so
            // returning to the activity brings it back.
            binding.fragmentContainer.post { tryShowResetDialog() }
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.d(
            tag = "BleDeviceSetup",
            msg = "onStop: isChangingConfigurations=$isChangingConfigurations, currentPhase=${viewModel.currentPhase.value}"
        )
        // 传入配置变更标志，区分旋转与真正离开
        viewModel.onFindHostStop(isChangingConfigurations)
    }
}
