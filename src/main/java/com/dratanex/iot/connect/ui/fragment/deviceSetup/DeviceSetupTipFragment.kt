/*
 * Shows a device setup tip page driven by the view model's tip data. inflateBinding checks the
 * layout for every required view and builds a binding over the root, product image, status icon,
 * description and tip. initObserver then collects the tipDisplayData part of uiState. On each
 * change it sets the page title, the bottom button and those views from string and drawable
 * resource ids, where 0 means none.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import coil3.load
import coil3.request.transformations
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import com.dratanex.iot.connect.viewModel.TipBtnStyle
import databinding.FragmentDeviceSetupTipBinding
import imagetransform.DeviceImageTransformation
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DeviceSetupTipFragment : BaseBleDeviceSetupFragment<ViewBinding>() {
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_device_setup_tip, container, false)
        // Every view below is required; the id of the first missing one is reported
        var missingId = R.id.cardTip
        if ((ViewBindings.findChildViewById<View>(view, R.id.cardTip) as CardView?) != null) {
            missingId = R.id.ivProductImage
            val ivProductImage = ViewBindings.findChildViewById<View>(view, R.id.ivProductImage) as AppCompatImageView?
            if (ivProductImage != null) {
                missingId = R.id.ivStatusIcon
                val ivStatusIcon = ViewBindings.findChildViewById<View>(view, R.id.ivStatusIcon) as AppCompatImageView?
                if (ivStatusIcon != null) {
                    missingId = R.id.tvDesc
                    val tvDesc = ViewBindings.findChildViewById<View>(view, R.id.tvDesc) as AppCompatTextView?
                    if (tvDesc != null) {
                        missingId = R.id.tvTip
                        val tvTip = ViewBindings.findChildViewById<View>(view, R.id.tvTip) as AppCompatTextView?
                        if (tvTip != null) {
                            // cardTip is only checked for presence. The remaining four views and
                            // the root, which must be a ConstraintLayout, go into the binding.
                            return FragmentDeviceSetupTipBinding(
                                view as ConstraintLayout,
                                ivProductImage,
                                ivStatusIcon,
                                tvDesc,
                                tvTip
                            )
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initObserver() {
        // distinctUntilChanged drops emissions whose tip data equals the previous one, so other
        // uiState changes do not re-render the page or reset the bottom button.
        collectInLifecycle(viewModel.uiState.map { it.tipDisplayData }.distinctUntilChanged()) { data ->
            if (data == null) return@collectInLifecycle
            setPageTitle(data.titleRes.takeIf { it != 0 }?.let { getString(it) } ?: "")
            // Style FILLED maps to 0 and every other style to 1, and a zero btnPrimaryTextRes
            // passes null as the button text.
            setBottomButton(
                if (data.btnStyle == TipBtnStyle.FILLED) 0 else 1,
                GuideSupplier(this, 1),
                data.btnPrimaryTextRes.takeIf { it != 0 }?.let { getString(it) }
            )
            (binding as FragmentDeviceSetupTipBinding).apply {
                // Text and visibility are both set, so a tip with tipRes 0 that follows one with a
                // tip empties and hides tvTip.
                val showTip = data.tipRes != 0
                tvTip.text = if (showTip) getString(data.tipRes) else ""
                tvTip.visibility = if (showTip) View.VISIBLE else View.GONE
                // With statusIconRes 0 the icon is only hidden, not cleared, and any later
                // non-zero resource replaces it and shows it again.
                if (data.statusIconRes != 0) {
                    ivStatusIcon.setImageResource(data.statusIconRes)
                    ivStatusIcon.visibility = View.VISIBLE
                } else {
                    ivStatusIcon.visibility = View.GONE
                }
                // descText takes priority over descRes, even when it is empty. For example,
                // descText null with descRes 0 gives an empty description.
                tvDesc.text = data.descText ?: if (data.descRes != 0) getString(data.descRes) else ""
                val imageUrl = data.deviceImage
                // A null or blank url skips loading, so ivProductImage keeps any picture from an
                // earlier tip. Loaded images pass through DeviceImageTransformation.
                if (!imageUrl.isNullOrBlank()) {
                    ivProductImage.load(imageUrl) {
                        transformations(DeviceImageTransformation())
                    }
                }
            }
        }
    }
}
