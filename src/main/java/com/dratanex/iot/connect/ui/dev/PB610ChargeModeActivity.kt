/*
 * Lets the user choose charge mode 0 or 1 for a PB610 device and writes the choice to the device
 * through the view model. The current mode is asked for only on a fresh start. Results come back
 * through chargeModeFlow and set the selection. A card tap changes the selection at once, then
 * saves it. The save reverts to the previous mode on disconnection, a false result or an
 * exception. currentMode is the one value that drives both selected icons and the guards that stop
 * the active mode being sent again.
 */
package com.dratanex.iot.connect.ui.dev

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.PB610DeviceChargeModeSetViewModel
import app.ui.binding.ActivityPb610ChargeModeBinding
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder

/**
 * PB610充电模式设置页面
 */
class PB610ChargeModeActivity : PB610BaseActivity() {

    private val viewModel: PB610DeviceChargeModeSetViewModel by viewModel { KoinParametersProvider(this, 2)() as ParametersHolder }
    lateinit var binding: ActivityPb610ChargeModeBinding
    /**
     * 0 selects ivStandardModeSelected and 1 selects ivSmartModeSelected; it is changed only
     * through setSelectedMode.
     */
    private var currentMode: Int = 0
    // 首次调用前为 null，保证第一次总会应用可见性
    private var tipVisible: Boolean? = null
    /**
     * True only when there is no saved state, so recreating the screen from saved state does not
     * query the device again.
     */
    private var freshStart = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        freshStart = savedInstanceState == null
        binding = ActivityPb610ChargeModeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        installInsetsListener(binding.topBar.topBarLayout)
        bindPB610ToastTheme(viewModel)

        binding.topBar.title.text = getString(R.string.str100000000000175)
        // tipVisible starts as null, so this first call always applies and hides the title.
        setTipVisible(false)
        binding.topBar.backButton.setOnClickListener(PB610ActionClickListener(this, 0))

        // 滚动监听：标题栏首次滑出顶部时显示，回到顶部时自动隐藏
        binding.scrollView.setOnScrollChangeListener(PB610ChargeModeScrollListener(this))

        // 初始计算一次，防止页面内容不满一屏时标题栏早早出现
        binding.scrollView.post(ChargeModeOutlineTask(this, 0))

        // 进入页面查询当前模式（仅首次创建），查询失败或连接断开时默认选中标准模式
        if (freshStart) {
            // When disconnected, mode 0 is selected at once. When connected, this coroutine sets
            // no mode; the selection changes only when chargeModeFlow emits.
            lifecycleScope.launchCoroutine {
                try {
                    val connected = viewModel.checkConnected()
                    if (!connected) {
                        setSelectedMode(0)
                        return@launchCoroutine
                    }
                    viewModel.getUserConfig()
                } catch (e: Exception) {
                    AppLogger.e("PB610ChargeModeActivity", "查询充电模式失败", null)
                    setSelectedMode(0)
                }
            }
        }

        // ---- 观察充电模式结果 ----
        lifecycleScope.launchCoroutine {
            // A null mode leaves the current selection as it is, including a mode the user has
            // just tapped.
            viewModel.chargeModeFlow.collect { result ->
                val mode = result.mode
                if (mode != null) {
                    AppLogger.i(
                        "PB610ChargeModeActivity",
                        "获取到当前充电模式: mode=$mode",
                    )
                    setSelectedMode(mode)
                } else {
                    AppLogger.i(
                        "PB610ChargeModeActivity",
                        "无法确定充电模式，沿用当前选中: mode=$currentMode",
                    )
                }
            }
        }

        // ---- 观察连接状态 ----
        startBleDisconnectObserver(viewModel.connectionStateFlow)

        // ---- 选中图标禁止点击和焦点 ----
        listOf(binding.ivStandardModeSelected, binding.ivSmartModeSelected).forEach { view ->
            view.isClickable = false
            // The icons take no taps or focus, so selection changes only through the card
            // listeners and onChargeModeClick.
            view.isFocusable = false
            view.isFocusableInTouchMode = false
        }

        setupClickListeners()

        binding.root.applyInsetPadding(false, true)
    }

    private fun setupClickListeners() {
        binding.cvStandardMode.setOnClickListener {
            // Tapping the mode that is already active sends nothing to the device.
            if (0 == currentMode) return@setOnClickListener
            // The old mode is kept so that saveChargeModeToDevice can restore it if the save
            // fails.
            val oldMode = currentMode
            setSelectedMode(0)
            saveChargeModeToDevice(oldMode, 0)
        }
        binding.cvSmartMode.setOnClickListener(PB610SettingsClickListener(this, 0))
    }

    /**
     * Does for mode 1 what the standard card listener does for mode 0. The view argument is
     * unused.
     */
    fun onChargeModeClick(view: View) {
        if (1 == currentMode) return
        val oldMode = currentMode
        setSelectedMode(1)
        saveChargeModeToDevice(oldMode, 1)
    }

    fun finishOnClick(view: View) {
        finish()
    }

    private fun setSelectedMode(mode: Int) {
        currentMode = mode
        // Both icons come from one value. Any mode other than 0 or 1, such as 2, leaves both icons
        // unselected.
        binding.ivStandardModeSelected.isSelected = (mode == 0)
        binding.ivSmartModeSelected.isSelected = (mode == 1)
    }

    fun setTipVisible(visible: Boolean) {
        // Skips calls that would not change visibility.
        if (tipVisible == visible) return
        tipVisible = visible
        binding.topBar.title.isVisible = visible
    }

    /** 判断页面可滚动内容是否高于可视区；低于可视区时与顶部保持一致，不允许显示标题栏。 */
    private fun hasScrollableOutline(): Boolean {
        // The first child of the scroll view must exist. For example, a child bottom of 1500 in a
        // view 1800 high gives false.
        return binding.scrollView.getChildAt(0).bottom > binding.scrollView.height
    }

    /**
     * 保存充电模式至设备，失败时恢复选中UI到旧模式
     */
    private fun saveChargeModeToDevice(previousMode: Int, mode: Int) {
        // On every failure path the UI goes back to previousMode, so the selection shows the
        // device's last known mode rather than the unsaved choice.
        lifecycleScope.launchCoroutine {
            try {
                if (!viewModel.checkConnected()) {
                    showToast(this@PB610ChargeModeActivity, getString(R.string.str100000000000194), isSuccess = false)
                    setSelectedMode(previousMode)
                    return@launchCoroutine
                }
                val result = viewModel.setChargeMode(mode)
                if (result) {
                    AppLogger.i("PB610ChargeModeActivity", "充电模式设置成功: mode=$mode")
                } else {
                    AppLogger.e("PB610ChargeModeActivity", "充电模式设置失败: mode=$mode", null)
                    showToast(this@PB610ChargeModeActivity, getString(R.string.str100000000000006), isSuccess = false)
                    setSelectedMode(previousMode)
                    // A failed command may mean the link has dropped, so the connection is checked
                    // after the UI has been reverted.
                    viewModel.verifyConnectionAfterCmdFailure()
                }
            } catch (e: Exception) {
                AppLogger.e("PB610ChargeModeActivity", "充电模式设置异常", null)
                showToast(this@PB610ChargeModeActivity, getString(R.string.str100000000000006), isSuccess = false)
                setSelectedMode(previousMode)
                viewModel.verifyConnectionAfterCmdFailure()
            }
        }
    }
}
