/*
 * Shows the connecting screen for a scanned BLE device. inflateBinding checks the layout for each
 * required view and wraps it in a FragmentBleConnectBinding. initViews sets the page title and
 * loads the device picture, and it casts binding to that same type, so binding must hold the
 * object built here.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import coil3.load
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import databinding.FragmentBleConnectBinding

class BleConnectFragment : BaseBleDeviceSetupFragment<ViewBinding>() {

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_ble_connect, container, false)
        // Every view below is required; the id of the first missing one is reported
        var missingId = R.id.ivConnectBg
        if ((ViewBindings.findChildViewById<View>(view, R.id.ivConnectBg) as AppCompatImageView?) != null) {
            missingId = R.id.ivDeviceImage
            val ivDeviceImage = ViewBindings.findChildViewById<View>(view, R.id.ivDeviceImage) as AppCompatImageView?
            if (ivDeviceImage != null) {
                missingId = R.id.lottieConnect
                if ((ViewBindings.findChildViewById<View>(view, R.id.lottieConnect) as LottieAnimationView?) != null) {
                    missingId = R.id.statusCard
                    if ((ViewBindings.findChildViewById<View>(view, R.id.statusCard) as LinearLayout?) != null) {
                        missingId = R.id.tvStatus
                        if ((ViewBindings.findChildViewById<View>(view, R.id.tvStatus) as AppCompatTextView?) != null) {
                            // Only the root and ivDeviceImage go into the binding, and the other
                            // three views are only checked for presence. The root cast needs the
                            // layout's top view to be a ConstraintLayout.
                            return FragmentBleConnectBinding(view as ConstraintLayout, ivDeviceImage)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initViews() {
        setPageTitle(getString(R.string.str100000000000022))
        // The Elvis falls back to localIcon only when productInfo or its image is null. An empty
        // image string is kept, so the check below skips loading and localIcon goes unused.
        val deviceIcon = viewModel.bleScanDevice.productInfo?.image ?: viewModel.bleScanDevice.localIcon
        if (! deviceIcon.isNullOrBlank()) {
            (binding as FragmentBleConnectBinding).ivDeviceImage.load(deviceIcon)
        }
    }
}
