/*
 * Shows a three-item Wi-Fi checklist screen with a single close button. initViews turns the string
 * extra into a WifiBandType, and initContent picks the first item's text from that type, so
 * bandType must be resolved before initContent runs. start builds the route extras through
 * ScanTargetAction and launches this screen from the dispatcher's context.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.domain.WifiBandType
import databinding.WifiHelpBinding
import logging.AppLogger
import navigation.MessageDispatcher

class WifiHelpActivity : BaseCommonScrollActionActivity<WifiHelpBinding>() {


    private var bandType: WifiBandType = WifiBandType.UNKNOWN

    override fun createSubBinding(): WifiHelpBinding {
        return WifiHelpBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        val rawBandType = intent.getStringExtra(EXTRA_WIFI_BAND_TYPE)
        // The match is on the exact enum name. A missing, null or unmatched value becomes UNKNOWN,
        // and the warning below fires only for a non-blank value that matched nothing.
        bandType = WifiBandType.entries.firstOrNull { it.name == rawBandType } ?: WifiBandType.UNKNOWN
        AppLogger.log(TAG_WIFI_HELP, "wifi_help_band_resolved: raw=$rawBandType, type=$bandType")
        if (!rawBandType.isNullOrBlank() && bandType == WifiBandType.UNKNOWN) {
            AppLogger.warn(TAG_WIFI_HELP, "wifi_help_band_unknown: raw=$rawBandType")
        }
    }

    override fun initData() {

    }

    override fun initContent(save: Bundle?) {
        setTitle(getString(R.string.str100000000000303))
        getTitleLayout().setTitleCollapsible(false)
        getTitleLayout().setLeftIconRes(R.drawable.ic_uikit_arrow_left)
        // Dual-band devices get their own label, while single-band and UNKNOWN share one. Because
        // this when is an expression over the enum, it must stay exhaustive, so a new enum entry
        // will not compile until it is handled here.
        getSubBinding().tvCheck1.text = formatStepLabel(
            number = 1,
            labelRes = when (bandType) {
                WifiBandType.DUAL_2_4_AND_5_GHZ -> R.string.str156483412076544
                WifiBandType.SINGLE_2_4_GHZ,
                WifiBandType.UNKNOWN -> R.string.str156483411126272
            }
        )
        getSubBinding().tvCheck2.text = formatStepLabel(
            number = 2,
            labelRes = R.string.str156483413010432
        )
        getSubBinding().tvCheck3.text = formatStepLabel(
            number = 3,
            labelRes = R.string.str156483413952512
        )
        // The bottom button at index 0 only closes the screen.
        setBotBtn(DEFAULT_INDEX, { finish() }, getString(R.string.str100000000000116))
    }

    /**
     * For number 2, this yields "2. " followed by the resolved label.
     */
    private fun formatStepLabel(
        number: Int,
        @StringRes labelRes: Int
    ): String = "$number. ${getString(labelRes)}"

    companion object {
        private const val DEFAULT_INDEX = 0
        private const val EXTRA_WIFI_BAND_TYPE = "wifiBandType"
        private const val TAG_WIFI_HELP = "WifiHelpActivity"

        /** Opens the Wi-Fi help for a device of [bandType]. */
        fun start(bandType: WifiBandType) {
            val context = MessageDispatcher.context
            // initViews reads the band from these extras under EXTRA_WIFI_BAND_TYPE.
            val params = MessageDispatcher.RouteParams().also { ScanTargetAction(bandType, 1).invoke(it) }
            // FLAG_ACTIVITY_NEW_TASK lets the launch succeed when the dispatcher's context is not
            // an Activity.
            context.startActivity(
                Intent(context, WifiHelpActivity::class.java)
                    .putExtras(params.extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
