/*
 * Handles the end of a device-image request for a big card. Each callback goes on only while the
 * image view's iv_device tag still equals the key captured for it, so results for a view since
 * rebound to another item are dropped. Error shows the default picture and cancel only resets
 * tags. Success hides the picture and shows the battery overlay, lays it out now or through a
 * BatteryImageLayoutListener kept in the card's fl_device_image tag, and finally passes the item
 * signature to the adapter.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import androidx.core.view.isVisible
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.ItemDeviceBigCardBinding as BigCardBinding

class DeviceImageRequestListener(
    val cardBinding: BigCardBinding,
    val requestKey: DeviceBigCardAdapter.ImageStateSignature,
    val adapter: DeviceBigCardAdapter,
    val fallbackBinding: BigCardBinding,
    val fallbackKey: DeviceBigCardAdapter.ImageStateSignature,
    val successBinding: BigCardBinding,
    val successKey: DeviceBigCardAdapter.ImageStateSignature,
    val batteryLevel: Int,
    val itemKey: DeviceBigCardAdapter.ImageStateSignature,
) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        with(fallbackBinding) {
            val imgView = deviceImage
            // A different tag means the view now belongs to another request, so nothing here is
            // touched.
            if (imgView.getTag(R.id.iv_device) != fallbackKey) return
            adapter.resetCardViews(fallbackBinding)
            imgView.isVisible = true
            imgView.setImageResource(R.mipmap.device_default)
            adapter.resetImageTags(fallbackBinding)
        }
    }

    override fun onCancel(request: ImageRequest) {
        if (cardBinding.deviceImage.getTag(R.id.iv_device) != requestKey) return
        adapter.resetImageTags(cardBinding)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        with(successBinding) {
            if (deviceImage.getTag(R.id.iv_device) != successKey) return
            val signature = itemKey
            val chargingImage = signature.chargingImageRes
            // Levels outside 0–100 are clamped, so 130 becomes 100 and counts as full: the full
            // background is used and the wave is hidden and paused. A level of 45 stays 45, and
            // the wave animation plays.
            val clippedLevel = batteryLevel.coerceIn(0, 100)
            val fullState = clippedLevel >= 100
            val imageView = deviceImage
            val batteryFrame = batteryFrame
            val batteryIcon = batteryIcon
            val waveView = batteryWave

            imageView.isVisible = false
            batteryIcon.setImageResource(chargingImage)
            batteryIcon.isVisible = true
            batteryFrame.isVisible = true
            batteryPercent.isVisible = true
            chargingBadge.isVisible = true
            batteryUnit.isVisible = true
            batteryFrame.setImageResource(
                if (fullState) R.drawable.shape_rec_bettry_full_bg
                else R.drawable.shape_rec_bettry_bg
            )
            if (!fullState) {
                waveView.isVisible = true
                waveView.setAnimation("battery_wave.json")
                waveView.playAnimation()
            } else {
                waveView.isVisible = false
                waveView.pauseAnimation()
            }

            // Lay out the battery views now, or once the card has a width.
            val scopeView = cardView
            (scopeView.getTag(R.id.fl_device_image) as? View.OnLayoutChangeListener)?.let { old ->
                scopeView.removeOnLayoutChangeListener(old)
                // Dropping any earlier pending listener means at most one waits on a card, so a
                // stale level is not laid out when the card finally gets a width.
                scopeView.setTag(R.id.fl_device_image, null)
            }
            if (scopeView.width > 0) {
                adapter.layoutCardViews(successBinding, scopeView.width, clippedLevel, fullState)
            } else {
                val newListener = BatteryImageLayoutListener(
                    adapter, successBinding, clippedLevel, fullState
                )
                // The tag is kept so that a later success on this card can find and remove this
                // listener; the listener clears the tag itself once it runs.
                scopeView.setTag(R.id.fl_device_image, newListener)
                scopeView.addOnLayoutChangeListener(newListener)
            }
            // Update image signature
            adapter.bindImageSignature(successBinding, signature)
        }
    }
}
