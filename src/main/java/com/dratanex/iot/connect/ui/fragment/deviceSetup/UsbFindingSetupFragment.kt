/*
 * Fills a setup page with two numbered instruction lists, choosing the first tip by the scanned
 * device's product type. The scan result is read from the shared view model, and its serial number
 * is mapped to a power bank type. When that type is in the companion set, one tip string is used;
 * otherwise another is. Both lists go through buildNumberedList, which prefixes numbers and hangs
 * wrapped lines by a pixel gap converted from dp.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible

import com.dratanex.iot.connect.R
import app.ui.binding.FragmentUsbFindingBinding
import app.device.product.PowerBankModel

class UsbFindingSetupFragment : BaseBleDeviceSetupFragment<FragmentUsbFindingBinding>() {

    companion object {
        /**
         * The five power bank types that get the alternate first tip; membership is the only thing
         * checked.
         */
        val supportedProductTypes: Set<PowerBankModel.PowerBankType> = setOf(
            PowerBankModel.PowerBankType.PowerBankType196618,
            PowerBankModel.PowerBankType.PowerBankType196619,
            PowerBankModel.PowerBankType.PowerBankType196621,
            PowerBankModel.PowerBankType.PowerBankType196622,
            PowerBankModel.PowerBankType.PowerBankType196620,
        )

        /** Numbers each item ("1. ", "2. ", ...) and indents its wrapped lines by [gapPx]. */
        fun buildNumberedList(
            gapPx: Int,
            items: List<CharSequence>,
        ): SpannableStringBuilder = SpannableStringBuilder().apply {
            items.forEachIndexed { index, item ->
                val start = length
                append("${index + 1}. ")
                append(item)
                // First line margin 0, later lines gapPx, so wrapped text is indented while the
                // number stays at the edge.
                setSpan(
                    LeadingMarginSpan.Standard(0, gapPx),
                    start,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Newlines go only between items, so the last item has no trailing blank line.
                if (index < items.lastIndex) append('\n')
            }
        }
    }

    override fun initViews() {
        setPageTitle(getString(R.string.str100000000000080))
        updateHelpButton(true)

        // The serial number may be null; any lookup result outside the set falls through to the
        // else tip.
        val productType = PowerBankModel.PowerBankModelLookup.findByName(viewModel.bleScanDevice.productInfo?.serialNo)
        val tipRes = if (productType in supportedProductTypes) {
            R.string.str100000000000333
        } else {
            R.string.str100000000000340
        }
        // 21dp in pixels, truncated; at density 2.0 this is 42px.
        val gapPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            21f,
            requireContext().resources.displayMetrics,
        ).toInt()
        binding.tvTip.text = buildNumberedList(
            gapPx,
            listOf(
                getString(tipRes),
                getString(R.string.str100000000000334),
                getString(R.string.str100000000000335),
                getString(R.string.str100000000000336),
            ),
        )
        // The tip block and its divider are shown only after the text is set.
        binding.layoutTip.isVisible = true
        binding.dividerTip.isVisible = true
        // The hint has one item, so it still shows the "1. " prefix with an 18dp hanging indent.
        val hintGapPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            18f,
            requireContext().resources.displayMetrics,
        ).toInt()
        binding.tvHint.text = buildNumberedList(
            hintGapPx,
            listOf(getString(R.string.str100000000000339)),
        )
    }

    /**
     * attachToParent is false because the fragment host attaches the returned view itself.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentUsbFindingBinding = FragmentUsbFindingBinding.inflate(inflater, container, false)
}
