/*
 * Shows battery details for one power bank, chosen by MAC address. onCreate takes the MAC from the
 * intent or from the Koin-provided PowerBankBleManager, builds the view model with it, and
 * finishes the activity if no MAC is found. After that the screen is driven only by
 * viewModel.batteryInfoFlow. Each emission rewrites the health bar and its 60%/80% markers, sets
 * the text rows and rebuilds the per-cell voltage rows. A separate coroutine runs the connection
 * check, and startBleDisconnectObserver watches connectionStateFlow.
 */
package com.dratanex.iot.connect.ui.dev

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.PB610BatteryInfoViewModel
import databinding.ActivityPb610BatteryInfoBinding
import kotlin.math.roundToInt
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PB610BatteryInfoActivity : PB610BaseActivity() {

    lateinit var binding: ActivityPb610BatteryInfoBinding
    private lateinit var viewModel: PB610BatteryInfoViewModel
    /**
     * Null means no state has been applied yet, so the first setLoadingVisible call always writes
     * the view's visibility.
     */
    private var loadingVisible: Boolean? = null
    private var lowMarker: View? = null
    private var highMarker: View? = null
    /**
     * Holds the row and divider views added for the latest emission, so the next emission removes
     * exactly those and leaves the layout's static children alone.
     */
    private val cellViews = mutableListOf<View>()

    fun setLoadingVisible(visible: Boolean) {
        // Returns early when the requested state equals the cached one, which skips redundant
        // visibility writes.
        if (this.loadingVisible == visible) return
        this.loadingVisible = visible
        binding.topBar.tvLoading.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ActivityPb610BatteryInfoBinding.inflate(layoutInflater)
            setContentView(binding.root)
            installInsetsListener(binding.topBar.topBarContent)

            // 未传入 MAC 时取当前设备的 MAC
            val deviceMac = intent.getStringExtra("extra_device_mac")
                ?: run {
                    val component: Any = this
                    // Uses the activity's own Koin scope if it has one, otherwise the root scope
                    // of its Koin instance, otherwise the global context's root scope.
                    val scope: Scope = if (component is KoinComponent) {
                        if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
                    } else {
                        GlobalContext.get().scopeRegistry.rootScope
                    }
                    scope.get<PowerBankBleManager>().currentDeviceMac
                }
            // viewModel is lateinit and is only assigned below, so the method must return here
            // before any later line reads it.
            if (deviceMac == null) {
                AppLogger.error("PB610BatteryInfoActivity", "设备 MAC 地址为空，无法初始化 ViewModel", null)
                finish()
                return
            }
            viewModel = getViewModel(parameters = { KoinParametersProvider(deviceMac, 1)() as ParametersHolder })
            bindPB610ToastTheme(viewModel)

            // The loading text is set once here; afterwards setLoadingVisible only toggles its
            // visibility.
            binding.topBar.tvLoading.text = getString(R.string.str100000000000168)
            setLoadingVisible(false)

        binding.topBar.ivBack.setOnClickListener { finish() }

            // The top bar's title shows once the page is scrolled (also for a restored scroll position).
            binding.scrollView.setOnScrollChangeListener(BatteryInfoScrollListener(this))
            binding.scrollView.post(OutlineInvalidateTask(this, 0))
            // 动态添加两条白色竖线到血量条容器
            val progressBarContainer = binding.flProgressContainer
            val widthPx = resources.getDimensionPixelSize(R.dimen.dp_2)
            // Creates a marker only while its field is null, so repeated calls never add
            // duplicates. Each marker is a white strip widthPx wide and as tall as the container,
            // and it sits at left margin 0 until the posted block positions it.
            fun ensureMarkers() {
                if (lowMarker == null) {
                    lowMarker = View(this).apply {
                        setBackgroundColor(getColor(android.R.color.white))
                        layoutParams = FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.MATCH_PARENT)
                        progressBarContainer.addView(this)
                    }
                }
                if (highMarker == null) {
                    highMarker = View(this).apply {
                        setBackgroundColor(getColor(android.R.color.white))
                        layoutParams = FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.MATCH_PARENT)
                        progressBarContainer.addView(this)
                    }
                }
            }
            ensureMarkers()
            // 按容器宽度把标记定位到 60% / 80% 处
            progressBarContainer.post {
                val total = progressBarContainer.width
                val markerW = widthPx
                // Centres each marker on its threshold. For example, with total 300 and markerW 4,
                // the low marker goes to 300×0.6−2 = 178 and the high marker to 300×0.8−2 = 238.
                // With width 0 the result −2 is clamped to 0, so the margin is never negative.
                val leftPos = ((total * (60 / 100f)) - (markerW / 2f)).roundToInt().coerceAtLeast(0)
                val highPos = ((total * (80 / 100f)) - (markerW / 2f)).roundToInt().coerceAtLeast(0)
                lowMarker?.apply {
                    (layoutParams as FrameLayout.LayoutParams).leftMargin = leftPos
                    requestLayout()
                }
                highMarker?.apply {
                    (layoutParams as FrameLayout.LayoutParams).leftMargin = highPos
                    requestLayout()
                }
            }

            // 收集 ViewModel 提供的数据并更新 UI（完全数据驱动）
            lifecycleScope.launchCoroutine {
                viewModel.batteryInfoFlow.collect { info ->
                    val health = info.health
                    binding.pbBatteryHealth.progress = health.progress
                    binding.tvHealthPercent.text = health.percentText
                    // 根据百分比切换 60%/80% 标记的显示
                    val p = health.progress.coerceIn(0, 100)
                    // < 60 显示 60 标记；>= 60 隐藏
                    lowMarker?.visibility = if (p >= 60) View.GONE else View.VISIBLE
                    // >= 80 隐藏 80 标记；< 80 显示
                    highMarker?.visibility = if (p < 80) View.VISIBLE else View.GONE
                    binding.tvHealthStatus.visibility = View.VISIBLE
                    binding.tvHealthWarning.visibility = View.VISIBLE

                    // Clearing the background leaves the status colour carried by the text colour
                    // alone.
                    binding.tvHealthStatus.background = null
                    binding.tvHealthStatus.setTextColor(getColor(health.statusColorRes))
                    binding.tvHealthStatus.text = getString(health.statusTextRes)
                    binding.tvHealthWarning.text = getString(health.warningTextRes)

                    binding.itemBatteryManufacturer.setRightText(info.manufacturerText)
                    binding.itemBatteryModel.setRightText(info.modelText)
                    binding.itemProductionDate.setRightText(info.productionDateText)
                    binding.itemSeriesCount.setRightText(info.seriesCountText)
                    val container = binding.llCellInfoContainer
                    // Removing the previous emission's rows first keeps the cell list from growing
                    // on every update.
                    cellViews.forEach { container.removeView(it) }
                    cellViews.clear()
                    info.cellVoltageItems.forEach { item ->
                        val index = item.index
                        val voltageText = item.voltageText
                        val container = binding.llCellInfoContainer
                        val inflater = LayoutInflater.from(this@PB610BatteryInfoActivity)
                        // 添加灰色分割线
                        val divider = View(this@PB610BatteryInfoActivity).apply {
                            val p = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                resources.getDimensionPixelSize(R.dimen.dp_0_5)
                            )
                            p.setMargins(resources.getDimensionPixelSize(R.dimen.dp_16), 0, resources.getDimensionPixelSize(R.dimen.dp_16), 0)
                            layoutParams = p
                            setBackgroundColor(getColor(R.color.divider_on_light))
                        }
                        val view = inflater.inflate(R.layout.item_usb_battery_cell_voltage, container, false)
                        // The !! throws if the inflated item layout lacks either id.
                        val tvLabel = view.findViewById<TextView>(R.id.tvCellLabel)!!
                        val tvValue = view.findViewById<TextView>(R.id.tvCellVoltage)!!
                        tvLabel.text = getString(R.string.str120000000000005, index)
                        tvValue.text = voltageText
                        // 行插在最后一个子 View 之前，分割线紧随其后
                        val insertAt = container.childCount - 1
                        container.addView(view, insertAt)
                        container.addView(divider, insertAt + 1)
                        cellViews.add(view)
                        cellViews.add(divider)
                    }
                    binding.itemCellCycleCount.setRightText(info.cycleCountText)
                    binding.itemRatedPower.setRightText(info.ratedPowerText)
                    binding.itemMaxChargePower.setRightText(info.maxChargePowerText)
                    binding.itemMaxDischargePower.setRightText(info.maxDischargePowerText)
                    binding.itemTotalDischargeCapacity.setRightText(info.totalDischargeCapacityText)
                    // A null duration shows "--"; otherwise its value is formatted into the string
                    // resource.
                    val dischargeDuration = info.totalDischargeDuration?.let { duration ->
                        getString(R.string.str110000000000204, duration.value)
                    } ?: "--"
                    binding.itemTotalDischargeDuration.setRightText(dischargeDuration)
                    AppLogger.info("PB610BatteryInfoActivity", "数据基座更新")
                }
            }

            // Runs in its own coroutine, so it does not wait behind the collect loop above, which
            // holds its coroutine for as long as the flow is collected.
            lifecycleScope.launchCoroutine {
                if (viewModel.checkConnected()) {
                    AppLogger.info("PB610BatteryInfoActivity", "已发送电池信息刷新指令")
                } else {
                    AppLogger.info("PB610BatteryInfoActivity", "设备未连接，跳过电池信息刷新")
                }
            }
            startBleDisconnectObserver(viewModel.connectionStateFlow)

        // Pads only the bottom of the root; top padding is not applied here.
        binding.root.applyInsetPadding(applyTopPadding = false, applyBottomPadding = true)
    }

}
