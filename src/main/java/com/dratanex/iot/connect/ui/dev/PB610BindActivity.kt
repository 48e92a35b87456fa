/*
 * Drives binding of a scanned PB610 BLE device from a transparent, edge-to-edge screen that starts
 * with a looping connect animation. onCreate copies the intent extras into the Koin view model on
 * first creation only; then it either runs checkBind on the lifecycle scope or shows the guide
 * right away when no device arrived. checkBind opens the detail screen for a device already in the
 * bind list. It binds when the device is in bind mode or its bindId equals the CRC-32 of this
 * app's bind id, and otherwise falls back to a toast-and-finish or to the guide. The view model
 * flags isGuideShown, fromScanTarget and isBindingCompleted carry state between showGuide,
 * handleBindFailure, checkBind and onDestroy.
 */
package com.dratanex.iot.connect.ui.dev

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.BundleCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.gyf.immersionbar.ImmersionBar
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.viewModel.PB610DeviceBindViewModel
import app.ui.binding.ActivityPb610BindBinding
import formatting.BytesFormatter
import logging.AppLogger
import logutil.ErrorLog
import prefs.AppSettings
import com.dratanex.common.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import java.util.zip.CRC32

/**
 * The base class hosts the sub-binding made by createSubBinding inside its title and scroll
 * layout, and shows a bottom button that this screen hides until the guide appears.
 */
class PB610BindActivity : BaseCommonScrollActionActivity<ActivityPb610BindBinding>() {

    companion object {
        private const val TAG = "PB610BindActivity"

        /** Opens the bind screen for a scanned [device] (the scan target list's PB610 row). */
        fun createIntent(context: Context, device: BleScanDevice, localDeviceName: String?): Intent =
            Intent(context, PB610BindActivity::class.java).putExtra("device", device).putExtra("localDeviceName", localDeviceName)
                .putExtra("fromScanTarget", true)

        /**
         * 处理绑定失败的公共逻辑
         *
         * @param activity   当前 Activity
         * @param onGuide    是否在引导页（onGuide==true 表示当前在引导页面上，直连失败 toast 后重置引导）
         */
        private fun handleBindFailure(activity: PB610BindActivity, onGuide: Boolean) {
            // Picks one of three outcomes. If the failure happened on the guide, it toasts and
            // rebuilds the guide. If the screen came from the scan target list and no guide has
            // been shown yet, it toasts and finishes. In any other case it just shows the guide.
            // For example, fromScanTarget=false and onGuide=false falls through to the guide with
            // no toast.
            if (onGuide) {
                ToastUtils.showShort(activity, activity.getString(R.string.str100000000000178))
                AppLogger.log(TAG, "handleBindFailureBeforeStep: 引导页直连失败，重置引导")
                activity.showGuide()
            } else if (activity.bindViewModel.fromScanTarget && !activity.bindViewModel.isGuideShown) {
                AppLogger.log(TAG, "handleBindFailureBeforeStep: 来自 ScanTarget，直连失败 toast 后直接 finish")
                ToastUtils.showShort(activity, activity.getString(R.string.str100000000000178))
                activity.finish()
            } else {
                AppLogger.log(TAG, "handleBindFailureBeforeStep: 跳转到引导页")
                activity.showGuide()
            }
        }
    }

    /**
     * Public so the companion's handleBindFailure can read its flags. Because it lives in the
     * ViewModelStore, its fields outlive configuration changes, which lets onCreate skip
     * re-reading extras on recreation.
     */
    val bindViewModel: PB610DeviceBindViewModel by viewModel()
    private val subBinding get() = getSubBinding()
    private val scrollContainer get() = getTitleLayout()

    override fun getBackgroundRes(): Int {
        return android.R.color.transparent
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(R.string.str100000000000080)
        scrollContainer.setBottomReserveEnabled(true)
        subBinding.lottieConnecting.setAnimation("ble_connect.json")
        subBinding.lottieConnecting.repeatCount = LottieDrawable.INFINITE
        // Hidden until showGuide makes it visible, so the bare connecting state offers no bottom
        // action.
        getBinding().btnBottom.visibility = View.GONE
        // API 34 and above take the per-activity open transition; older releases use the
        // deprecated pending transition. Both give a fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Sets isGuideShown, which handleBindFailure later reads to choose between finishing and
     * re-showing the guide. It also swaps the transparent background for the connect page
     * drawable.
     */
    fun showGuide() {
        bindViewModel.isGuideShown = true
        getRootBinding().container.setBackgroundResource(R.drawable.color_main_page_bg_connect)
        getBinding().btnBottom.visibility = View.VISIBLE
        subBinding.tvStep1.text =
            "1." + getString(R.string.str100000000000177) + "，" + getString(R.string.str120000000000053)
        subBinding.tvStep2.text =
            "2." + getString(R.string.str100000000000190) + getString(R.string.str110000000000177)
        setBotBtn(0, { KoinParametersProvider(this, 0)() }, getString(R.string.str100000000000166))
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun finish() {
        // The close transition is set after super.finish(), the point at which Android applies a
        // pending transition override.
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the translucent format, transparent background and
        // edge-to-edge layout are in place before the content view is set. Bar colours are set
        // only below API 35, where those setters still take effect.
        window?.apply {
            setFormat(PixelFormat.TRANSLUCENT)
            setBackgroundDrawableResource(android.R.color.transparent)
            WindowCompat.setDecorFitsSystemWindows(this, false)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT < 35) {
                statusBarColor = Color.WHITE
                navigationBarColor = getColor(R.color.ac_home_bottom_bg)
            }
            val windowInsetsController = WindowCompat.getInsetsController(this, decorView)
            windowInsetsController.isAppearanceLightStatusBars = true
        }
        super.onCreate(savedInstanceState)
        // Applied again after the base onCreate so the window ends up transparent whatever that
        // setup did.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // On recreation the view model already holds these values, so the intent is read only on
        // first creation. A missing fromScanTarget extra defaults to false.
        if (savedInstanceState == null) {
            bindViewModel.apply {
                localDeviceName = intent.extras?.getString("localDeviceName")
                fromScanTarget = intent.extras?.getBoolean("fromScanTarget", false) ?: false
                device = intent.extras?.let {
                    BundleCompat.getParcelable(it, "device", BleScanDevice.Default::class.java)
                }
            }
        }
        val device = bindViewModel.device
        // checkBind runs on lifecycleScope, so destroying the activity cancels it and sends it
        // into the CancellationException branch.
        if (device != null) {
            AppLogger.log(
                TAG,
                "onCreate: inBindMode=${device.inBindMode}, bindId=${
                    maskSensitive(
                        device.bindId
                    )
                }, extra=${device.extra}"
            )
            val bindMode = device.inBindMode
            val bindId = device.bindId
            lifecycleScope.launchCoroutine {
                checkBind(bindId = bindId, inBindMode = bindMode)
            }
        } else {
            showGuide()
        }
    }

    // 空白的 bindId 记为 "null"，否则只保留末尾 4 位，其余以 * 代替
    private fun maskSensitive(value: String?): String {
        if (value == null || value.isBlank()) {
            return "null"
        }
        // Lengths count the trimmed value. With four or fewer characters nothing is kept, so "
        // AB12 " gives "****", while "A1B2C3D4" gives "****C3D4".
        val trimmed = value.trim()
        return if (trimmed.length <= 4) {
            "*".repeat(trimmed.length)
        } else {
            "*".repeat(trimmed.length - 4) + trimmed.takeLast(4)
        }
    }

    /**
     * Requires bindViewModel.device to be set. onIntroduce tells handleBindFailure whether the
     * call came from the guide.
     */
    internal suspend fun checkBind(
        bindId: String?,
        inBindMode: Boolean?,
        onIntroduce: Boolean = false
    ) {
        // With no device or no MAC it returns without changing the UI.
        val device = bindViewModel.device ?: return
        val deviceMac = device.bleMac ?: return
        val isDeviceInBindList = bindViewModel.checkDeviceInBindList(deviceMac)
        // Marking the binding completed keeps onDestroy from disconnecting a device that is
        // already bound.
        if (isDeviceInBindList) {
            bindViewModel.isBindingCompleted = true
            PB610DetailActivity.start(this, deviceMac)
            setResult(RESULT_OK)
            finish()
            return
        }
        val appSettings = GlobalContext.get().get<AppSettings>()
        val appBindId = appSettings.getOrCreateAppBindId()
        // The device's bindId must be the 8-digit uppercase hex CRC-32 of the UTF-8 bytes of the
        // app bind id, compared case-insensitively. A CRC value of 0xABC formats as "00000ABC". An
        // empty value on either side is a mismatch.
        val isBindIdMatch =
            if (!bindId.isNullOrEmpty() && appBindId.isNotEmpty()) {
                val crc32 = CRC32()
                crc32.update(appBindId.toByteArray(Charsets.UTF_8))
                val localCrc32Hex = String.format("%08X", crc32.value)
                val matched = bindId.equals(localCrc32Hex, ignoreCase = true)
                AppLogger.log(
                    TAG,
                    "checkBind: deviceBindId=${
                        BytesFormatter.mask(
                            bindId
                        )
                    }, " +
                            "localCrc32Hex=${BytesFormatter.mask(localCrc32Hex)}, isBindIdMatch=$matched"
                )
                matched
            } else {
                false
            }
        // A null inBindMode counts as not in bind mode.
        if (inBindMode == true || isBindIdMatch) {
            // 设备在绑定模式或者bindId匹配：只可能出现在这两种条件满足的情况下，调用绑定接口
            if (isFinishing || isDestroyed) {
                return
            }
            showProgressDialog(this, getString(R.string.str120000000000020))
            try {
                // A new connection is made only when the MAC is not already connected.
                if (!bindViewModel.checkConnected(deviceMac)) {
                    bindViewModel.connect()
                }
                val bindUserId = GlobalContext.get().get<AppSettings>().getOrCreateAppBindId()
                if (bindUserId.isEmpty()) {
                    dismissProgressDialog()
                    bindViewModel.disconnectDevice(deviceMac)
                    AppLogger.logWithThrowable(TAG, "checkBind: bindUserId 为空，释放蓝牙连接", null)
                    ToastUtils.showShort(this, getString(R.string.str120000000000050))
                    return
                }
                // 调用bindDev进行绑定
                val bindResult = bindViewModel.bindDev(bindUserId)
                dismissProgressDialog()
                if (bindResult) {
                    // Set before finishing, so both the state collector and onDestroy treat the
                    // device as bound.
                    bindViewModel.isBindingCompleted = true
                    lifecycleScope.launchCoroutine {
                        bindViewModel.connectionStateFlow.collect {
                            if (bindViewModel.isBindingCompleted) {
                                return@collect
                            }
                            if (!it) {
                                ToastUtils.showShort(
                                    this@PB610BindActivity,
                                    getString(R.string.str100000000000024)
                                )
                                finish()
                            }
                        }
                    }
                    bindViewModel.device?.let { device ->
                        bindViewModel.saveDeviceToBindList(device).onSuccess {
                            PB610DetailActivity.start(this@PB610BindActivity, deviceMac)
                        }.getOrThrow()
                    }
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // A false result from bindDev releases the BLE link before the shared failure
                    // handling.
                    bindViewModel.disconnectDevice(deviceMac)
                    AppLogger.log(TAG, "checkBind: 绑定失败，释放蓝牙连接")
                    // 绑定失败：处理引导页逻辑（调用现有的接口）
                    handleBindFailure(this, onIntroduce)
                }
            } catch (e: CancellationException) {
                // 协程被取消（如 Activity 销毁、绑定取消等），执行清理操作
                dismissProgressDialog()
                AppLogger.log(TAG, "checkBind: 协程已取消，执行清理")
                // NonCancellable lets the suspending disconnect run inside an already-cancelled
                // coroutine, where it would otherwise stop at its first suspension point.
                withContext(NonCancellable) {
                    // 断开连接与绑定流程一致，绑定失败时执行此操作
                    try {
                        bindViewModel.disconnectDevice(deviceMac)
                    } catch (e: Exception) {
                        ErrorLog.logWithTag("checkBind: 取消后清理异常: ", e.message, TAG, null)
                    }
                }
                // 如果 Activity 已销毁，不再显示 UI 或处理失败逻辑
                if (isFinishing || isDestroyed) {
                    // Rethrowing keeps cancellation propagating once the activity is gone.
                    throw e
                }
                // 取消后执行与异常相同的处理流程：释放蓝牙连接和处理绑定失败
                AppLogger.warn(TAG, "checkBind: 连接过程被取消，按失败处理并跳转到引导页")
                // A cancellation while the activity is still alive gets the same handling as a
                // failed bind.
                handleBindFailure(this, onIntroduce)
            } catch (e: Exception) {
                // This catch must stay after the CancellationException one, because
                // CancellationException is also an Exception and would otherwise land here.
                dismissProgressDialog()
                withContext(NonCancellable) {
                    // 断开连接与绑定流程一致，绑定失败时执行此操作
                    try {
                        bindViewModel.disconnectDevice(deviceMac)
                    } catch (e2: Exception) {
                        ErrorLog.logWithTag("checkBind: 清理异常: ", e2.message, TAG, null)
                    }
                }
                // 连接失败、绑定失败、异常等失败时，调用handleBindFailureBeforeStep处理引导页逻辑
                AppLogger.logWithThrowable(TAG, "checkBind: 异常，释放蓝牙连接", e)
                handleBindFailure(this, onIntroduce)
            }
        } else {
            // 设备不在绑定模式也不是同一用户的设备：断开连接后处理引导页逻辑
            bindViewModel.disconnectDevice(deviceMac)
            // 只有来自 ScanTarget 且不在引导页时，直连失败才不显示引导页
            if (bindViewModel.fromScanTarget && !onIntroduce) {
                AppLogger.log(
                    TAG,
                    "checkBind: 条件不满足，来自 ScanTarget，toast 后直接 finish"
                )
                // Unlike handleBindFailure, this branch checks only onIntroduce, not isGuideShown.
                ToastUtils.showShort(this, getString(R.string.str100000000000178))
                finish()
                return
            }
            AppLogger.log(TAG, "checkBind: 条件不满足，进入引导流程")
            showGuide()
        }
    }

    override fun createSubBinding(): ActivityPb610BindBinding {
        val activityPb610BindBinding = ActivityPb610BindBinding.inflate(layoutInflater)
        return activityPb610BindBinding
    }

    /**
     * The immersion bar is applied on every resume: white status bar with dark icons, plus the
     * home bottom colour for the navigation bar.
     */
    override fun onResume() {
        super.onResume()
        // 初始化沉浸式
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarColor(R.color.ac_home_bottom_bg)
        immersionBar.init()
    }

    /**
     * The dialog is dismissed through the static BaseActivity helper. The disconnect runs on a
     * separate Default-dispatcher scope because lifecycleScope is being cancelled. The view model
     * is captured in a local so the coroutine does not reach through the destroyed activity.
     */
    override fun onDestroy() {
        // 关闭进度对话框（如果Activity销毁时进度对话框还在显示）
        BaseActivity.dismissProgressDialog()

        // 如果绑定未完成且已连接设备，则断开连接
        // 使用独立的协程作用域，确保页面销毁后设备断开逻辑也能正常执行
        if (!bindViewModel.isBindingCompleted && bindViewModel.device != null) {
            val mac = bindViewModel.device?.bleMac
            if (mac != null) {
                val vm = bindViewModel
                CoroutineScope(Dispatchers.Default).launchCoroutine {
                    try {
                        vm.disconnectDevice(mac)
                    } catch (e: Exception) {
                        ErrorLog.logWithTag("onDestroy: 断连异常: ", e.message, TAG, null)
                    }
                }
            }
        }

        super.onDestroy()
    }
}
