/*
 * Drives the PB610 power bank detail screen. onCreate reads the device MAC from the launching
 * intent, inflates the view binding, starts coroutine collectors on the view model's theme,
 * wallpaper, connection-state, UI-event and device-data flows, and either asks for Bluetooth to be
 * enabled or starts a connection. Each device-data emission syncs the low-current switch, writes
 * the live values, recomputes the exception ids and rebinds the warning click, then calls
 * updateDeviceStatus, which picks between the charging and idle product visuals. That choice
 * depends on the connection state, the charge state and whether the product image has loaded, and
 * loadProductImage's success listener calls updateDeviceStatus again so the charging view can
 * appear once the image arrives. Fields such as soc, powerStatus, animationPlaying, the image
 * flags and topBarOpaque cache the last applied values, so repeated emissions skip view work that
 * would change nothing.
 */
package com.dratanex.iot.connect.ui.dev

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import app.route.CommonRoute
import ble.manager.BleManager
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import coil3.request.ImageRequest
import coil3.request.ErrorResult
import coil3.request.SuccessResult
import com.google.android.material.shape.ShapeAppearanceModel
import com.gyf.immersionbar.ImmersionBar
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.PB610ConnectionHelpDialog
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel.ConnectionState
import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.iot.connect.viewModel.WallpaperState
import com.dratanex.iot.connect.viewModel.data
import com.dratanex.uikit.dialog.CommonDialogFragment
import app.ui.binding.PB610DetailBinding
import confirm.ConfirmDialogs
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import pairing.PairingDialogHost
import pairing.PairingInvalidObserver
import route.DeviceRoute
import navigation.navigate
import kotlinx.coroutines.flow.map
import app.ui.theme.DashboardTheme
import app.ui.theme.PB610ShowcaseTheme
import app.ui.theme.ProductScreenStyle

/**
 * Acts as the PairingDialogHost through showPairingInvalidDialog at the end of the class.
 */
class PB610DetailActivity : PB610BaseActivity(), PairingDialogHost {

    companion object {
        private const val TAG = "PB610DetailActivity"

        @JvmStatic
        fun start(context: Context, deviceMac: String) {
            DeviceRoute.PB610Detail.navigate { putParams("extra_device_mac", deviceMac) }
        }
    }

    enum class ScrollViewPosition {
        DISCONNECTED,
        CONNECTED_NO_WARN,
        CONNECTED_WITH_WARN
    }

    // ==================== ViewModel ====================

    val viewModel: PB610DeviceDetailViewModel by viewModel {
        // Koin's by viewModel delegate is lazy, so the first read in onCreate
        // (getInitialDetailTheme) is what creates or fetches the view model, after the MAC check.
        KoinParametersProvider(this, 3)() as ParametersHolder
    }

    // ==================== 页面状态 ====================

    /** 当前设备 MAC */
    lateinit var deviceMac: String

    /**
     * Recomputed from every device-data emission in startDataObservers and handed to the exception
     * list route when the warning area opens it.
     */
    private var exceptionIds: List<Int> = emptyList()

    private var scrollViewPosition: ScrollViewPosition = ScrollViewPosition.DISCONNECTED

    // 蓝牙启用请求启动器
    private val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), PB610BluetoothResultListener(this)
    )

    lateinit var binding: PB610DetailBinding

    /**
     * Last status given to updateDeviceStatus; the image success listener replays it so the
     * charging visuals can be re-evaluated once imageLoaded turns true.
     */
    private var powerStatus: Byte? = null

    // Lottie 动画状态
    /** 动画当前播放状态 (false: 停止, true: 播放) */
    private var animationPlaying: Boolean? = null

    /**
     * Last soc received in showDeviceValues; updateDeviceStatus falls back to it when its own soc
     * argument is null, which is the case for every call in this class.
     */
    private var soc: Float = 0f

    /** Switch 监听抑制标志（防止状态同步时触发监听回调导致无限循环） */
    var suppressSwitchListener: Boolean = false

    // 图片加载相关状态
    private var productImageUrl: String? = null
    /**
     * The three flags gate loadProductImage: loaded or in flight blocks a second request, and an
     * error blocks retries until onResume clears it.
     */
    private var imageLoaded: Boolean = false
    private var imageLoading: Boolean = false
    private var imageError: Boolean = false

    /** 产品图区域的原始上边距 */
    private var baseTopMargin: Int? = null

    /** 标题栏当前是否不透明 */
    private var topBarOpaque: Boolean? = null

    // ==================== Android 生命周期入口 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前设置主题
        setTheme(R.style.Theme_MyApplication)
        // setTheme above has to run before super.onCreate so the theme is in place when the window
        // and views are created.
        super.onCreate(savedInstanceState)

        // 从 Intent 提取 MAC 地址
        val mac = intent.getStringExtra("extra_device_mac")
        // Without a MAC the page can't address a device, so it returns before binding or deviceMac
        // are assigned and no observer is started.
        if (mac == null) {
            showToast(this, getString(R.string.str120000000000057), false)
            finish()
            return
        }
        deviceMac = mac

        // 初始化沉浸式状态栏
        applyImmersionBar(
            key = viewModel.getInitialDetailTheme().showcase,
            isCollaboration = viewModel.isCollaborationDevice()
        )

        // The binding must be assigned before initView and the collectors below, since all of them
        // write into its views.
        binding =
            PB610DetailBinding.inflate(layoutInflater, null, false).apply {
                setContentView(this.root)
            }
        lifecycle.addObserver(PairingInvalidObserver(this))

        // 返回键处理
        onBackPressedDispatcher.addCallback(this) { PB610CallbackLambda(this@PB610DetailActivity, 0).invoke(this) }

        // 观测加载状态
        observeLoading(viewModel.isLoading)

        // 初始化视图和监听器
        initView()

        // 启动详情主题数据流收集
        startDetailThemeObserver()

        // 启动壁纸数据流收集
        startWallpaperObserver()

        // 产品图片 URL（日志中只保留末尾 4 位）
        productImageUrl = viewModel.productImageUrl
        // Only the last four characters reach the log. For example, a trimmed 20-character URL
        // logs 16 asterisks plus its last 4 characters; a URL of 4 characters or fewer becomes all
        // asterisks, and a null or blank one logs "null".
        val maskedUrl = productImageUrl?.let { url ->
            if (url.isNullOrBlank()) "null" else {
                val trimmedUrl = url.trim()
                val visibleLength = 4
                val maskedLength = trimmedUrl.length - visibleLength
                if (maskedLength <= 0) {
                    "*".repeat(trimmedUrl.length)
                } else {
                    val masked = "*".repeat(maskedLength)
                    val visible = trimmedUrl.takeLast(visibleLength)
                    "$masked$visible"
                }
            }
        } ?: "null"
        AppLogger.i(TAG, "productImageUrl=$maskedUrl")

        // 启动连接状态数据流收集
        startConnectionStateObserver()

        // 启动 UI 事件数据流收集
        observeUiEvents()

        // 启动消息数据流收集
        startBleDisconnectObserver(viewModel.connectionStateFlow.map { it == ConnectionState.CONNECTED })

        // 检查蓝牙是否开启并连接设备
        if (!BleManager.Holder.instance.isBluetoothEnabled()) {
            // With Bluetooth off no connection is started on this path; the launcher's result
            // listener gets the outcome.
            requestBluetoothEnable()
        } else {
            viewModel.connectDevice(false)
        }

        // 启动数据收集
        startDataObservers()

        // 初始加载壁纸
        loadWallpaper(viewModel.selectedWallpaperFlow.value)

        // 屏幕预览图圆角裁切
        val cornerRadiusPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
        )
        // Radius is 5dp converted to pixels, e.g. 15px at density 3; clipToOutline makes the
        // preview image clip to the outline its provider returns.
        binding.includeCommonSettings.ivScreenPreview.apply {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(cornerRadiusPx)
            post(OutlineInvalidateTask(this, 1))
        }

        // Only bottom insets are padded here; the status bar is handled by the toolbar's own
        // height and top padding in initView.
        binding.root.applyInsetPadding(applyTopPadding = false, applyBottomPadding = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only logs on destroy; nothing here closes the BLE link.
        AppLogger.i(TAG, "onDestroy: BLE 连接保持")
    }

    override fun onResume() {
        // The wallpaper may have been changed on a following page, so it is reloaded each time the
        // page returns to the foreground.
        super.onResume()
        // 确保从下一页面返回时壁纸正确显示
        loadWallpaper(viewModel.selectedWallpaperFlow.value)
        // 恢复错误状态，允许重新尝试加载
        imageError = false
    }

    // ==================== 视图初始化 ====================

    private fun initView() {
        // 设置顶部标题
        binding.topBar.tvTitle.text = "PB610"

        // A theme change can swap the scrolled colour without changing opacity, so force bypasses
        // the topBarOpaque shortcut and repaints with the new theme.
        lifecycleScope.launchCoroutine {
            viewModel.detailThemeFlow.collect {
                updateTopBarBackground(binding.scrollView.scrollY > 0, force = true)
            }
        }

        // 初始标题栏背景透明
        updateTopBarBackground(isOpaque = false, force = false)

        // Makes the right-hand title bar button visible; its click listener is set further down.
        binding.topBar.ivRight.visibility = View.VISIBLE

        // 标题栏高度加上状态栏高度
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val toolbar = binding.topBar.root
        val toolbarLp = toolbar.layoutParams
        // The toolbar grows by the status bar height, e.g. 44dp at density 3 is 132px, plus a 72px
        // status bar gives 204px.
        val toolbarHeight = resources.getDimensionPixelSize(R.dimen.dp_44) + statusBarHeight
        toolbarLp.height = toolbarHeight
        toolbar.layoutParams = toolbarLp
        // Top padding equal to the status bar pushes the title content below it while the toolbar
        // background extends under it.
        toolbar.setPadding(
            toolbar.paddingLeft,
            statusBarHeight,
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        // 确保标题栏在最上层
        binding.topBar.root.bringToFront()

        // 状态布局避让标题栏高度
        listOf(binding.llConnected, binding.llUnConnect, binding.llConnecting).forEach { skeleton: LinearLayout ->
            val lp = skeleton.layoutParams as FrameLayout.LayoutParams
            // Each of the three connection-state layouts starts below the toolbar, since the
            // toolbar overlays the top of the FrameLayout.
            lp.topMargin = toolbarHeight
            skeleton.layoutParams = lp
        }

        // 产品图区域下移标题栏高度，标题叠加在上方
        binding.flProductImage.apply {
            val lp = layoutParams as FrameLayout.LayoutParams
            // Reads the original margin only once, so repeated runs keep adding toolbarHeight to
            // the same base value.
            val baseMargin = baseTopMargin ?: lp.topMargin.also { baseTopMargin = it }
            lp.topMargin = baseMargin + toolbarHeight
            layoutParams = lp
        }
        AppLogger.i(TAG, "applyTopFlContentOffset: topBarHeight=$toolbarHeight")

        // 滚动监听 - 根据滚动位置切换标题栏背景
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateTopBarBackground(scrollY > 0, force = false)
        }

        // 初始化时检查一次
        updateTopBarBackground(binding.scrollView.scrollY > 0, force = false)

        // 标题栏按钮
        binding.topBar.ivBack.setOnClickListener(ViewClickDispatcher(this, 1))
        // Opens the firmware upgrade page according to the trailing note; onDetailEntryClick is
        // the method that navigates there.
        binding.topBar.ivRight.setOnClickListener(PB610SettingsClickListener(this, 1))  // 进入固件升级页

        // 连接状态按钮
        binding.tvUnConnect.setOnClickListener(PB610DetailClickListener(this, 0))  // 问号按钮 - 查看帮助
        binding.tvConnect.setOnClickListener(PB610DetailSecondaryClickListener(this, 0))

        // 底部功能按钮
        binding.includeCommonSettings.llChargingMode.setOnClickListener(PB610DetailClickListener(this, 1))  // 充电模式
        // Like the other bottom entries, the screen-setting click does nothing while the device is
        // not connected.
        binding.includeCommonSettings.llScreenSet.setOnClickListener {
            if (isDeviceConnected()) {
                DeviceRoute.ScreenSetting.navigate { DeviceMacNavigationFunction(deviceMac, 1).invoke(this) }
            }
        }  // 屏幕设置
        binding.includeCommonSettings.llLowCurrentMode.setOnClickListener(PB610MultiTargetClickListener(this, 0))  // 小电流模式说明
        binding.includeCommonSettings.switchLowCurrentMode.setOnCheckedChangeListener(PB610LowCurrentModeListener(this))
        // 电源信息
        binding.includeCommonSettings.llPowerInfo.setOnClickListener {
            // Power info opens only for a connected device; otherwise the tap is ignored.
            if (isDeviceConnected()) {
                DeviceRoute.PowerInfo.navigate { MultiActionFunction(deviceMac, 2).invoke(this) }
            }
        }
    }

    fun onBackClick(view: View) {
        // Back goes through closePage, which opens the main route before finishing this page.
        closePage()
    }

    fun onDetailActionClick(view: View) {
        showConnectionHelpDialog()
    }

    fun onDetailEntryClick(view: View) {
        // Forwards the current MAC so the firmware page targets the same device.
        DeviceRoute.FirmwareUpgrade.navigate { putParams("extra_device_mac", deviceMac) }
    }

    fun onConnectedActionClick(view: View) {
        // 连接按钮 - 仅在未连接或连接中时发起连接
        MqttSetPropertyOrConnectAction(this, 1).invoke()
    }

    fun onConnectedMacActionClick(view: View) {
        // Charging mode can only be opened with a live connection; the tap is dropped otherwise.
        if (isDeviceConnected()) {
            DeviceRoute.ChargingMode.navigate { DeviceMacNavigationFunction(deviceMac, 0).invoke(this) }
        }
    }

    fun onConnectedSwitchActionClick(view: View) {
        // While connected, shows an informational dialog with a single primary button and no
        // action attached to it.
        if (isDeviceConnected()) {
            CommonDialogFragment.create(
                title = getString(R.string.str100000000000203),
                content = getString(R.string.str120000000000074),
                primaryText = getString(R.string.str100000000000116)
            ).show(supportFragmentManager, viewLifecycleOwner = this)
        }
    }

    /** The pairing-invalid dialog's confirm: the device leaves the phone's list, back to the main screen. */
    fun onUnbindClick(view: View) {
        MultiActionFunction(this, 1).invoke(this)
    }

    fun updateScrollViewPosition(position: ScrollViewPosition) {
        // Only writes the position to the log.
        AppLogger.i(TAG, "updateScrollViewPosition: position=${position}")
    }

    /**
     * 底部信息文字放得下时改为单行布局
     */
    private fun refreshTextLayout() {
        // Measures the text actually shown in the charge status and estimated time views against
        // the width of their shared container.
        val marqueeTextView = binding.llSocBottomInfo
        val marqueeSubtitleView = binding.tvChargeStatus
        val marqueeDescView = binding.tvEstimatedTime

        // 使用 post 确保布局完成后再测量
        marqueeTextView.post {
            // For example, 120px of status text plus 90px of estimate text is 210px, which fits a
            // 300px container and switches it to one row; the wider case leaves the current layout
            // unchanged.
            val textWidth = marqueeSubtitleView.paint.measureText(marqueeSubtitleView.text.toString()) +
                marqueeDescView.paint.measureText(marqueeDescView.text.toString())
            if (textWidth <= marqueeTextView.width) {
                applySocBottomInfoSingleRow()
            }
        }
    }

    /**
     * 底部信息切换为横向单行布局，有变化时重新布局
     */
    private fun applySocBottomInfoSingleRow() {
        // Both changes are tracked so a relayout is only requested when something really changed,
        // since this runs on every data update.
        var orientationChanged = false
        if (binding.llSocBottomInfo.orientation != LinearLayout.HORIZONTAL) {
            binding.llSocBottomInfo.orientation = LinearLayout.HORIZONTAL
            orientationChanged = true
        }
        val marginStart = resources.getDimensionPixelSize(R.dimen.dp_4)
        val params = binding.tvEstimatedTime.layoutParams as LinearLayout.LayoutParams
        // Width 0 with weight 1 lets the estimate fill whatever space the status text leaves, with
        // a 4dp gap before it.
        val paramsChanged = !(params.width == 0 && params.weight == 1f && params.marginStart == marginStart)
        if (paramsChanged) {
            params.width = 0
            params.weight = 1f
            params.marginStart = marginStart
            params.topMargin = 0
            binding.tvEstimatedTime.layoutParams = params
        }
        // Gravity and line count are reapplied every time; they don't need a layout pass, so they
        // are left out of the change check.
        binding.tvEstimatedTime.gravity = Gravity.END
        binding.tvEstimatedTime.maxLines = 1
        if (!orientationChanged && !paramsChanged) return
        binding.llInfoCards.requestLayout()
    }

    // ==================== 业务逻辑 ====================

    /** 设备是否已连接 */
    fun isDeviceConnected(): Boolean {
        // Reads the view model's current state directly, so the answer reflects the connection at
        // the moment of the tap.
        return viewModel.currentConnectionState == ConnectionState.CONNECTED
    }

    fun closePage() {
        // Navigates to the main route first, then closes this page.
        CommonRoute.Main.navigate {}
        finish()
    }

    /**
     * 请求用户开启蓝牙
     */
    fun requestBluetoothEnable() {
        // Launching can throw, e.g. ActivityNotFoundException when nothing handles the enable
        // request; the failure is logged and shown as a toast instead of crashing.
        try {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnableLauncher.launch(intent)
        } catch (e: Exception) {
            AppLogger.e(TAG, "请求开启蓝牙失败: ${e.message}")
            showToast(this, getString(R.string.str120000000000007), false)
        }
    }

    /**
     * 重置页面状态为默认值
     */
    fun resetDisplay() {
        // Clearing the cached soc and powerStatus keeps updateDeviceStatus from reusing values of
        // a previous session; animationPlaying goes back to unknown so the next state always
        // applies.
        soc = 0f
        powerStatus = null
        animationPlaying = null

        binding.tvSocPercent.text = "--"
        binding.pbSoc.progress = 0
        binding.tvChargeStatus.text = "--"
        binding.tvEstimatedTime.text = ""
        binding.ivPowerIcon.visibility = View.GONE
        binding.includePortInfo.cvPower.visibility = View.GONE
        binding.tvTemperature.text = "--"
        binding.tvTemperatureFahrenheit.text = "--℉"
        binding.tvTempWarning.text = "--"
        binding.ivTempIcon.setImageDrawable(null)
        binding.ivTempRuler.setImageDrawable(null)

        // 重置所有端口信息为默认值
        resetPortInfo()
        // The texts just changed, so the single-row check is run again.
        refreshTextLayout()
    }

    /**
     * 重置所有端口信息为默认值
     */
    @SuppressLint("SetTextI18n")
    private fun resetPortInfo() {
        // 重置总输入/输出功率
        binding.includePortInfo.tvTotalInputPower.text = "--"
        // Totals and every port row go back to placeholder dashes, matching what showDeviceValues
        // later overwrites.
        binding.includePortInfo.tvTotalOutputPower.text = "--"

        // 重置所有端口详细信息
        listOf(
            binding.includePortInfo.includePortC1 to "C1",
            binding.includePortInfo.includePortC2 to "C2",
            binding.includePortInfo.includePortA to "A"
        ).forEach { (portBinding, portName) ->
            portBinding.apply {
                // Port labels are written here too, so the rows read C1, C2 and A even before data
                // arrives.
                portNameText.text = portName
                powerText.text = "--"
                powerW.text = "--"
                powerIcon.visibility = View.GONE
            }
        }
    }

    /**
     * The device's live values (the status notification's soc, charge state, temperature, total
     * powers and port rows) in the views resetDisplay clears; nothing while none has arrived.
     */
    @SuppressLint("SetTextI18n")
    private fun showDeviceValues(state: PowerBankDataBaseState) {
        // Without a soc the emission is ignored entirely, including the charge state and
        // updateDeviceStatus.
        val socValue = state.soc ?: return
        soc = socValue
        binding.tvSocPercent.text = "${socValue.toInt()}%"
        binding.pbSoc.progress = socValue.toInt()
        // A null or unknown charge state falls through to the idle text.
        binding.tvChargeStatus.text = getString(
            // The schema's chargeState values: 0 idle, 1 charging, 2 discharging, 3 full.
            when (state.chargeStateValue?.toInt()) {
                1 -> R.string.pb610_charge_state_charging
                2 -> R.string.pb610_charge_state_discharging
                3 -> R.string.pb610_charge_state_full
                else -> R.string.pb610_charge_state_idle
            }
        )
        state.temperatureCelsius?.let {
            binding.tvTemperature.text = "$it℃"
            // Conversion is C × 9 / 5 + 32, e.g. 25℃ shows as 77℉.
            binding.tvTemperatureFahrenheit.text = "${it * 9 / 5 + 32}℉"
        }
        state.totalInputPower?.let { binding.includePortInfo.tvTotalInputPower.text = "${it.toInt()}W" }
        state.totalOutputPower?.let { binding.includePortInfo.tvTotalOutputPower.text = "${it.toInt()}W" }
        // The status's usbPortStatus items in C1, C2, A order (voltage in mV, current in mA).
        listOf(binding.includePortInfo.includePortC1, binding.includePortInfo.includePortC2, binding.includePortInfo.includePortA)
            .zip(state.usbPorts) { portBinding, port ->
                port.portPower?.let { portBinding.powerW.text = "${it.toInt()}W" }
                // Both values are divided by 1000.0, e.g. 9000 mV and 2000 mA show as "9.0V 2.0A";
                // zip stops at the shorter list, so missing ports leave their rows untouched and
                // extra ones are ignored.
                if (port.voltage != null && port.current != null) portBinding.powerText.text = "${port.voltage / 1000.0}V ${port.current / 1000.0}A"
            }
        refreshTextLayout()
        // The charge state is passed as the power status, so charging (1) and full (3) count as
        // charging-or-full there; a null soc makes updateDeviceStatus use the cached soc and
        // resize the power bar.
        updateDeviceStatus(state.chargeStateValue, null)
    }

    /**
     * 同步低电流模式开关状态到 UI
     * - 根据用户配置初始化开关状态
     * - 使用监听抑制机制避免触发回调导致无限循环
     */
    fun syncLowCurrentModeSwitch() {
        val smallCurrentSwitch = binding.includeCommonSettings.switchLowCurrentMode
        // The desired state comes from the user config held with the latest device data, not from
        // the switch itself.
        val currentSwitchState = viewModel.getChargeSmallFromUserConfig(viewModel.powerBankDataBaseFlow.value)
        if (smallCurrentSwitch.isChecked != currentSwitchState) {
            // The flag is raised only around the programmatic isChecked write and lowered right
            // after, so only that write happens while it is set.
            suppressSwitchListener = true
            smallCurrentSwitch.isChecked = currentSwitchState
            suppressSwitchListener = false
        }
    }

    /**
     * 显示连接帮助对话框
     */
    fun showConnectionHelpDialog() {
        val isCollaboration = viewModel.isCollaborationDeviceFlow.value
        // Confirming the help dialog starts a connection with true, unlike the false used in
        // onCreate.
        val onConfirmAction: () -> Unit = { viewModel.connectDevice(true) }

        val dialog = PB610ConnectionHelpDialog().apply {
            onConfirm = onConfirmAction
            bindLayout(
                R.layout.dialog_pb610_connection_help_content,
                titleRes = R.string.str100000000000004,
                positiveText = R.string.str100000000000003,
                negativeText = R.string.str100000000000037,
                showNegative = true
            )
        }

        // With the safe call the flag is only stored when the dialog already has an arguments
        // bundle after bindLayout.
        dialog.arguments?.putBoolean("arg_is_collaboration", isCollaboration)

        dialog.show(supportFragmentManager, this)
    }

    /**
     * 告警区域点击：有具体告警时弹窗说明，否则进入异常列表
     */
    private fun handleBitmapWarningClick(warningPair: Pair<Int, Int>?) {
        // Rebinding on every emission means the click always matches the latest warning: a
        // resolved pair shows its title and text in a dialog, otherwise a listener object is
        // installed instead.
        if (warningPair != null) {
            binding.llWarning.setOnClickListener {
                CommonDialogFragment.create(
                    title = getString(warningPair.first),
                    content = getString(warningPair.second),
                    primaryText = getString(R.string.str100000000000116)
                ).show(supportFragmentManager, viewLifecycleOwner = this)
            }
        } else {
            binding.llWarning.setOnClickListener(PB610DetailSecondaryClickListener(this, 1))
        }
    }

    fun onBitmapWarningMacClick(view: View) {
        // Copies the current list so the route receives the ids as they were at tap time.
        val ids = exceptionIds
        DeviceRoute.ExceptionList.navigate {
            putParams("extra_device_mac", deviceMac)
            putParams("extra_current_exception_ids", ids)
        }
    }

    // ==================== 数据流收集 ====================

    private fun startDetailThemeObserver() {
        lifecycleScope.launchCoroutine {
            // Each theme emission reapplies the status bar and the style of the current connection
            // state, since both read their colours from the theme.
            viewModel.detailThemeFlow.collect { theme ->
                applyImmersionBar(theme.showcase, viewModel.isCollaborationDevice())
                applyConnectionStateStyle(viewModel.currentConnectionState)
            }
        }
        lifecycleScope.launchCoroutine { observeCollaboration() }
    }

    private fun startConnectionStateObserver() {
        lifecycleScope.launchCoroutine { observeConnectionState() }
    }

    private fun observeUiEvents() {
        lifecycleScope.launchCoroutine { collectUiEvents() }
    }

    private fun startDataObservers() {
        lifecycleScope.launchCoroutine {
            // Order matters: the switch and values come first, then the exception ids that
            // getWarningPair needs are stored before the warning click is rebound.
            viewModel.powerBankDataBaseFlow.collect { state ->
                syncLowCurrentModeSwitch()
                showDeviceValues(state)
                exceptionIds = viewModel.getExceptionIds(state)
                handleBitmapWarningClick(viewModel.getWarningPair(exceptionIds))
            }
        }
    }

    // ==================== 背景图片管理 ====================

    private fun startWallpaperObserver() {
        collectStateInLifecycle(viewModel.selectedWallpaperFlow) { wallpaper ->
            onWallpaperState(wallpaper)
        }
    }

    /**
     * 加载指定的 Wallpaper
     */
    internal fun loadWallpaper(wallpaper: WallpaperState) {
        // The same wallpaper source goes to the large screen and the small settings preview, each
        // with the same placeholder while loading.
        val cdnUrl = wallpaper.data()

        binding.ivScreen.let { imageView ->
            imageView.load(cdnUrl) {
                placeholder(R.mipmap.pb610_bg_1)
            }
        }

        binding.includeCommonSettings.ivScreenPreview.let { imageView ->
            imageView.load(cdnUrl) {
                placeholder(R.mipmap.pb610_bg_1)
            }
        }
    }

    /**
     * 加载产品图片（未加载、未在加载、未失败时才加载）
     */
    private fun loadProductImage() {
        // No URL means nothing to load; the idle branch of updateDeviceStatus shows the theme's
        // default image in that case.
        val url = productImageUrl
        if (url.isNullOrEmpty()) return
        if (imageLoaded || imageLoading || imageError) return

        // 开始加载
        imageLoading = true

        // Placeholder and error both use the theme's idle product image, so a failed load still
        // shows a product picture.
        binding.ivProductMain.load(url) {
            placeholder(getDetailThemeColors().idleProductImage)
            error(getDetailThemeColors().idleProductImage)
            listener(
                onSuccess = { _: ImageRequest, _: SuccessResult ->
                    // 图片加载成功，标记完成并刷新UI
                    imageLoaded = true
                    imageLoading = false
                    imageError = false
                    updateDeviceStatus(powerStatus, null)
                },
                onError = { _: ImageRequest, _: ErrorResult ->
                    // 加载失败，标记错误并隐藏预览区
                    imageLoaded = false
                    imageLoading = false
                    imageError = true
                    setPreviewVisible(false)
                }
            )
        }
    }

    // ==================== 主题与样式 ====================

    /**
     * 合作设备且主题要求时，设置透明状态栏和导航栏颜色
     */
    fun applyImmersionBar(key: PB610ShowcaseTheme, isCollaboration: Boolean) {
        // Only when the theme asks for it and the device is a collaboration device; in every other
        // case the bar is left as it is.
        if (key.enableRedImmersiveStatusBar && isCollaboration) {
            ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.ac_home_bottom_bg)
                .init()
        }
    }

    /**
     * 按连接状态设置图标和文字颜色
     */
    fun applyConnectionStateStyle(state: ConnectionState) {
        // A state without an entry in the theme's map keeps its current look.
        val style = getDetailThemeColors().connectionStates[state] ?: return
        val iconRes = style.icon
        val accentColor = getColor(style.primaryColor)
        val textColor = getColor(style.secondaryColor)
        // Each state styles only its own views, because only one state layout is on screen at a
        // time; CONNECTING uses just the text colour.
        when (state) {
            ConnectionState.CONNECTED -> {
                binding.ivConnected.setImageResource(iconRes)
                binding.tvConnected.setTextColor(textColor)
            }
            ConnectionState.CONNECTING -> {
                binding.tvConnecting.setTextColor(textColor)
            }
            ConnectionState.DISCONNECTED -> {
                binding.ivUnConnect.setImageResource(iconRes)
                binding.tvUnConnect.setTextColor(textColor)
                binding.tvConnect.setTextColor(accentColor)
                binding.tvConnect.backgroundTintList = ColorStateList.valueOf(accentColor)
            }
        }
    }

    /**
     * 应用产品屏幕背景层和屏幕层的尺寸、透明度与圆角
     */
    private fun applyProductScreenStyle(style: ProductScreenStyle) {
        // Sizes come in dp and are converted with dpToPx, e.g. 100dp at density 3 becomes 300px.
        val backgroundLayer = style.background
        binding.ivScreenBg.updateLayoutParams {
            width = dpToPx(backgroundLayer.widthDp, this@PB610DetailActivity).toInt()
            height = dpToPx(backgroundLayer.heightDp, this@PB610DetailActivity).toInt()
        }
        binding.ivScreenBg.alpha = backgroundLayer.alpha
        val backgroundView = binding.ivScreenBg
        val backgroundRadius = dpToPx(backgroundLayer.cornerRadiusDp, this)
        // The background layer is rounded through outline clipping, while the screen layer below
        // gets its corners from a Material shape model.
        backgroundView.clipToOutline = true
        backgroundView.outlineProvider = RoundRectOutlineProvider2(backgroundRadius)
        backgroundView.post(ChargeModeOutlineTask(backgroundView, 1))

        val screenLayer = style.screen
        binding.ivScreen.updateLayoutParams {
            width = dpToPx(screenLayer.widthDp, this@PB610DetailActivity).toInt()
            height = dpToPx(screenLayer.heightDp, this@PB610DetailActivity).toInt()
        }
        binding.ivScreen.alpha = screenLayer.alpha
        val screenRadius = dpToPx(screenLayer.cornerRadiusDp, this)
        binding.ivScreen.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(screenRadius)
            .build()
    }

    /**
     * 获取当前详情主题外观
     */
    private fun getDetailThemeAppearance(): DashboardTheme =
        viewModel.detailThemeFlow.value.dashboard

    /**
     * 获取当前详情主题颜色
     */
    fun getDetailThemeColors(): PB610ShowcaseTheme =
        viewModel.detailThemeFlow.value.showcase

    private fun updateTopBarBackground(isOpaque: Boolean, force: Boolean) {
        // Skips repainting when opacity hasn't changed, unless force is set by the theme
        // collector.
        if (!force && topBarOpaque == isOpaque) return
        topBarOpaque = isOpaque
        val color = if (isOpaque) getColor(getDetailThemeColors().topBarScrolledColor) else Color.TRANSPARENT
        binding.topBar.root.setBackgroundColor(color)
    }

    // ==================== 简化控制方法 ====================

    /**
     * 设置预览区可见性（只控制显隐，不修改内容）
     */
    private fun setPreviewVisible(visible: Boolean) {
        // Screen, screen background and brand image are always shown or hidden together.
        binding.ivScreen.visibility = if (visible) View.VISIBLE else View.GONE
        binding.ivScreenBg.visibility = if (visible) View.VISIBLE else View.GONE
        binding.imageViewDratanex.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 停止并隐藏连接中动画和进度条
     */
    fun hideConnectingIndicator() {
        // Pauses the animation before hiding it, then hides the progress bar too.
        binding.ivConnecting.pauseAnimation()
        binding.ivConnecting.isVisible = false
        binding.pbConnecting.isVisible = false
    }

    /**
     * 更新设备状态显示（产品图、充电特效、预览区）
     * @param powerStatus 电量状态，1、3、4 视为充电或满电
     * @param soc 电量百分比 (0-100)，null 时使用本地值
     */
    fun updateDeviceStatus(
        powerStatus: Byte?,
        soc: Float?,
    ) {
        // Stored so the image success listener can repeat this call with the same status.
        this.powerStatus = powerStatus

        // Only 1, 3 and 4 count; with the charge state mapping above, 0 (idle) and 2 (discharging)
        // show the idle visuals.
        val isFull = powerStatus?.toInt() == 1 || powerStatus?.toInt() == 3 || powerStatus?.toInt() == 4
        // 判断是否显示充电特效：需要设备已连接
        val isConnected = viewModel.currentConnectionState == ConnectionState.CONNECTED
        // 连接成功 + (充电或满电) + 图片已加载完成
        val shouldShowCharging = isConnected && isFull && imageLoaded

        // All three conditions are required; with any missing the idle branch runs, which may
        // start the image load.
        if (shouldShowCharging) {
            // 应用充电状态屏幕样式
            applyProductScreenStyle(getDetailThemeColors().chargingProductScreenStyle)
            // 显示产品图片，隐藏占位图
            binding.ivProductMainInput.visibility = View.VISIBLE
            binding.ivProductMain.visibility = View.GONE
            binding.ivProductInput.visibility = View.VISIBLE

            // 充电状态：更新电量和灯效
            val chargingSoc = soc ?: this@PB610DetailActivity.soc
            if (chargingSoc > 0) {
                // 仅在未提供 soc 时按本地值更新高度
                if (soc == null) {
                    // The bar height scales with soc, e.g. 50% × 128dp = 64dp, which is 192px at
                    // density 3; a full battery uses 138dp.
                    val fullHeightDp = if (chargingSoc >= 100) 138f else 128f
                    val dp = (chargingSoc / 100f * fullHeightDp)
                    val px = (dp * resources.displayMetrics.density).toInt()
                    binding.ivProductPower.let { view ->
                        val params = view.layoutParams
                        params.height = px
                        view.layoutParams = params
                    }
                }
                binding.ivProductPower.visibility = View.VISIBLE
            } else {
                binding.ivProductPower.visibility = View.GONE
            }
            // 设置动画播放状态
            setLottieAnimating(chargingSoc > 0f && chargingSoc < 100f)
            binding.ivProductMainShadow.visibility = View.VISIBLE

            setPreviewVisible(true)
        } else {
            // Idle state switches the screen layers back to the theme's default size and corners.
            applyProductScreenStyle(getDetailThemeColors().defaultProductScreenStyle)

            // 默认状态：隐藏产品图片和充电特效，显示占位图
            binding.ivProductMainInput.visibility = View.GONE
            binding.ivProductMain.visibility = View.VISIBLE
            binding.ivProductPower.visibility = View.GONE
            binding.ivProductInput.visibility = View.GONE
            setLottieAnimating(false)
            binding.ivProductMainShadow.visibility = View.GONE

            // 检查是否需要加载产品图片
            val url = productImageUrl
            // With a URL, a loaded image shows the preview at once; otherwise the preview stays
            // hidden until the load succeeds.
            if (!url.isNullOrEmpty()) {
                if (imageLoaded) {
                    // 图片已可用，显示预览区
                    setPreviewVisible(true)
                } else {
                    // 重置预览区状态
                    setPreviewVisible(false)
                    loadProductImage()
                }
            } else {
                // 没有产品图片 URL，显示默认占位图
                val defaultImgRes = getDetailThemeColors().idleProductImage
                // No URL: the theme's idle image is shown and the flags are reset, so the preview
                // stays hidden.
                binding.ivProductMain.load(defaultImgRes)
                imageLoaded = false
                imageLoading = false
                setPreviewVisible(false)
            }

            // 已连接且充电或满电但图片未加载完成时，立即触发加载
            if (isConnected && isFull && !imageLoaded) {
                loadProductImage()
            }
        }
    }

    /**
     * Lottie 动画状态管理
     * 状态未变化时不做处理
     */
    private fun setLottieAnimating(playing: Boolean) {
        // Repeated calls with the same value don't touch the view, which matters because every
        // data emission calls this.
        if (playing == animationPlaying) return
        animationPlaying = playing
        binding.ivProductPowerLottie.visibility = if (playing) View.VISIBLE else View.GONE
        if (playing) {
            binding.ivProductPowerLottie.playAnimation()
        } else {
            binding.ivProductPowerLottie.pauseAnimation()
        }
    }

    /**
     * Converts dp to pixels with the given context's display density.
     */
    private fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    override fun showPairingInvalidDialog(mac: String) {
        // The dialog's primary button calls onUnbindClick with the root view.
        val confirmText = getString(R.string.str100000000000116)

        ConfirmDialogs.show(
            activity = this,
            mac = mac,
            onPrimaryClick = { onUnbindClick(binding.root) },
            primaryText = confirmText
        )
    }

}
