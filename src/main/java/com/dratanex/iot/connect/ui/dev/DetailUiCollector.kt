/*
 * Renders each detail UI state from the PB610 view model onto the activity's view binding.
 * DetailUiCollector acts as a flow collector. Each emitted state rewrites these parts in a fixed
 * order: the battery gauge, charge status, estimated time, power summary, three port rows, warning
 * bar and settings panel. It reads and writes fields on the activity (soc, exceptionIds,
 * suppressSwitchListener) and reads connection and collaboration flags from the view model.
 * Warning-bar visibility is compared before and after the update, so a scroll position is logged
 * only when it flips.
 */
package com.dratanex.iot.connect.ui.dev

import android.support.v4.media.d_2
import android.view.View
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.ActionClickListener
import com.dratanex.iot.connect.viewModel.PB610DetailUiState
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import com.dratanex.iot.connect.viewModel.PortDirection
import com.dratanex.iot.connect.viewModel.PortIconKind
import com.dratanex.log.LogLevel
import kotlinx.coroutines.flow.FlowCollector
import logging.LogSettings

/**
 * Holds only the activity, which supplies the binding, resources and helper methods; nothing is
 * kept between emissions.
 */
class DetailUiCollector(
    private val activity: PB610DetailActivity
) : FlowCollector<PB610DetailUiState> {

    override suspend fun emit(value: PB610DetailUiState) {
        val binding = activity.binding
        val socUi = value.soc
        val uiSettings = value.settings
        val uiPowerSummary = value.powerSummary
        val soc = value.socValue
        val chargeState = value.chargeStateEnum

        // With no SoC yet, show placeholders, hide the fill and stop the animation.
        if (socUi == null) {
            binding.socPercentText.text = "--"
            binding.socProgress.progress = 0
            binding.batteryFill.visibility = View.GONE
            activity.setLottieAnimating(false)
        } else {
            val showFull = socUi.isFull
            // Only these charge-state strings allow animation; any other value, including null,
            // keeps it off.
            val showCharging = listOf("charging", "discharging", "full", "chargeDischarge").contains(chargeState)
            // A null socValue is stored as 0, so both the activity field and the fill height fall
            // back to empty.
            activity.soc = soc ?: 0f
            val socFloat = soc ?: 0f
            binding.socPercentText.text = socUi.percentText
            binding.socProgress.progress = socUi.progress
            binding.socProgress.progressDrawable = activity.getDrawable(socUi.progressDrawableRes)

            // 电池填充
            val initialHeight = if (activity.viewModel.currentConnectionState == PB610DeviceDetailViewModel.ConnectionState.CONNECTED &&
                (chargeState == "charging" || chargeState == "chargeDischarge") &&
                socFloat < 100f
            ) {
                activity.resources.getDimension(R.dimen.dp_125)
            } else {
                activity.resources.getDimension(R.dimen.dp_135)
            }
            // Fill height scales with SoC and toInt truncates: with a 135 px base, 40% gives 54
            // and 33.3% gives 44. The shorter dp_125 base applies only when connected, charging or
            // chargeDischarge, and below 100.
            val targetHeight = (initialHeight * (socFloat / 100)).toInt()

            val v = binding.batteryFill
            val layoutParams = v.layoutParams
            layoutParams.height = targetHeight
            // Setting the layout params again is what applies the new height to the view.
            v.setLayoutParams(layoutParams)
            binding.batteryFill.setImageResource(if (showFull) R.drawable.shape_rec_bettry_full_bg else R.drawable.shape_rec_bettry_bg)
            // Visibility is read from the view itself; this branch never sets it, so the fill must
            // already be visible for the animation to start.
            val shouldAnimate = !showFull && showCharging && binding.batteryFill.visibility == View.VISIBLE
            activity.setLottieAnimating(shouldAnimate)
        }

        // 充电状态
        val power = value.charge
        binding.chargeStatusText.text = activity.getString(power.statusTextRes)
        binding.powerIcon.visibility = if (power.showPowerIcon) View.VISIBLE else View.GONE
        // A null iconRes leaves the previous image in place; only the visibility follows
        // showPowerIcon.
        power.iconRes?.let { binding.powerIcon.setImageResource(it) }
        binding.powerCard.cardContainer.visibility = if (power.showPowerCard) View.VISIBLE else View.GONE

        // 底部预计时间文本
        binding.estimatedTimeText.text = value.estimatedTime?.let { engine ->
            val args = engine.formatArgs
            // Format args are spread into getString only when present; a null estimate gives an
            // empty string.
            if (args.isEmpty()) activity.getString(engine.textRes)
            else activity.getString(engine.textRes, *args.toTypedArray())
        }.orEmpty()

        activity.refreshTextLayout()
        activity.updateDeviceStatus(uiState = value.chargeStateValue, soc = soc)

        binding.powerSummaryText.text = uiPowerSummary.valueText
        binding.powerSummarySubText.text = uiPowerSummary.unitText
        // The label and each icon are shown only when their resource is non-null, and hidden
        // otherwise.
        uiPowerSummary.labelRes?.let {
            binding.powerSummaryLabel.text = activity.getString(it)
            binding.powerSummaryLabel.visibility = View.VISIBLE
        } ?: run {
            binding.powerSummaryLabel.text = "--"
            binding.powerSummaryLabel.visibility = View.GONE
        }
        uiPowerSummary.startIconRes?.let {
            binding.powerSummaryStartIcon.visibility = View.VISIBLE
            binding.powerSummaryStartIcon.setImageResource(it)
        } ?: run { binding.powerSummaryStartIcon.visibility = View.GONE }
        uiPowerSummary.endIconRes?.let {
            binding.powerSummaryEndIcon.visibility = View.VISIBLE
            binding.powerSummaryEndIcon.setImageResource(it)
        } ?: run { binding.powerSummaryEndIcon.visibility = View.GONE }
        binding.powerCard.titleText.text = value.powerSummaryUi.title
        binding.powerCard.subtitleText.text = value.powerSummaryUi.subtitle

        // 端口
        val ports = value.ports
        // The order of these views matches the fallback names C1, C2, A used below.
        val portItems = listOf(binding.powerCard.portC1, binding.powerCard.portC2, binding.powerCard.portA)
        // With no ports, the activity resets every row itself.
        if (ports.isEmpty()) {
            activity.resetPortInfo()
        } else {
            // At most three ports are drawn and extras are ignored; port i fills view i.
            ports.take(3).forEachIndexed { index, port ->
                val item = portItems[index]
                item.portNameText.text = port.name
                val iconView = item.portIcon
                val dirView = item.directionIcon
                // Icons come from the activity's theme appearance, so the same kind can differ per
                // theme.
                when (port.iconKind) {
                    PortIconKind.USB_C_LINE -> iconView.setImageResource(activity.detailThemeAppearance.portIcons.usbCLine)
                    PortIconKind.USB_C -> iconView.setImageResource(activity.detailThemeAppearance.portIcons.usbC)
                    PortIconKind.USB_A -> iconView.setImageResource(activity.detailThemeAppearance.portIcons.usbA)
                }
                item.portPowerText.text = port.powerText
                item.voltageCurrentText.text = port.voltageCurrentText
                when (port.direction) {
                    PortDirection.OUTPUT -> { dirView.visibility = View.VISIBLE; dirView.setImageResource(activity.detailThemeAppearance.portIcons.outputArrow) }
                    PortDirection.INPUT -> { dirView.visibility = View.VISIBLE; dirView.setImageResource(activity.detailThemeAppearance.portIcons.inputArrow) }
                    PortDirection.NONE -> dirView.visibility = View.GONE
                }
            }
            val p = listOf("C1", "C2", "A")
            // Rows past the supplied ports get placeholders. For example, one port fills C1, while
            // C2 and A get their default names and '--'; their port icons are left unchanged.
            for (i in ports.size.coerceAtMost(3) until portItems.size) {
                val item = portItems[i]
                item.portNameText.text = p[i]
                item.portPowerText.text = "--"
                item.voltageCurrentText.text = "--"
                item.directionIcon.visibility = View.GONE
            }
        }

        // 告警
        val warn = value.warning
        // Captured before the bar changes, so the scroll log below fires only on a visibility
        // flip.
        val wasWarnVisible = binding.warningBar.visibility == View.VISIBLE
        // The bar shows only when it is visible and the title, colour and flag are all present;
        // otherwise it is hidden and exceptionIds is cleared.
        if (warn.visible && warn.titleRes != null && warn.colorRes != null && warn.flag != null) {
            binding.warningBar.visibility = View.VISIBLE
            activity.exceptionIds = warn.exceptionIds
            binding.warningText.text = activity.getString(warn.titleRes)
            val warnTitleColor = Pair(warn.titleRes, warn.colorRes)
            // Only the level "critical" counts as an error; every other level gets warning
            // styling.
            val isError = warn.flag.level == "critical"
            val isOnline = activity.viewModel.isCollaborationDeviceFlow.value
            // Collaboration devices get separate error and warning backgrounds; other devices
            // always use the standard warning bar.
            val warningBgRes = if (isOnline) {
                if (isError) R.drawable.pb610_err_bar else R.drawable.pb610_warning_bar
            } else {
                R.drawable.pb610_warning_bar_std
            }
            binding.warningBar.setBackgroundResource(warningBgRes)
            if (!isError) {
                binding.warningIcon.setImageResource(R.mipmap.pb610_stateicon_warn)
                binding.warningArrow.setImageResource(R.mipmap.pb610_stateicon_question)
                // A tap in the non-error case passes action code 2 with the title/colour pair; a
                // tap in the error case uses the secondary listener with code 1.
                binding.warningBar.setOnClickListener(ActionClickListener(2, activity, warnTitleColor))
            } else {
                binding.warningIcon.setImageResource(R.mipmap.pb610_stateicon_err)
                binding.warningArrow.setImageResource(R.mipmap.common_into)
                binding.warningBar.setOnClickListener(PB610DetailSecondaryClickListener(activity, 1))
            }
        } else {
            binding.warningBar.visibility = View.GONE
            activity.exceptionIds = emptyList()
            // Removing the listener leaves no tap handling on the hidden bar.
            binding.warningBar.setOnClickListener(null)
        }

        // 告警条显隐变化时重新上报滚动位置
        val isWarnVisible = binding.warningBar.visibility == View.VISIBLE
        // Logged only while the scroll view is shown and the bar's visibility actually changed.
        if (binding.detailScrollView.visibility == View.VISIBLE && wasWarnVisible != isWarnVisible) {
            val position = if (isWarnVisible) {
                PB610DetailActivity.ScrollViewPosition.CONNECTED_WITH_WARN
            } else {
                PB610DetailActivity.ScrollViewPosition.CONNECTED_NO_WARN
            }
            PB610DetailActivity.logScrollPosition(position)
        }

        // 底部设置
        uiSettings.chargeModeTextRes?.let {
            binding.settingsPanel.chargeModeItem.setRightText(activity.getString(it))
            val logLevel: LogLevel = LogSettings.level
            // Logs the resolved charge-mode text under the activity's tag.
            d_2.r("更新充电模式显示: text=", activity.getString(it), "PB610DetailActivity")
        } ?: binding.settingsPanel.chargeModeItem.setRightText("--")

        // The switch is only touched when it differs. The flag is raised around setChecked and
        // lowered right after, so listener code can tell the change came from state rather than
        // the user.
        if (binding.settingsPanel.settingSwitch.isChecked != uiSettings.switchChecked) {
            activity.suppressSwitchListener = true
            binding.settingsPanel.settingSwitch.setChecked(uiSettings.switchChecked)
            activity.suppressSwitchListener = false
        }
    }

}
