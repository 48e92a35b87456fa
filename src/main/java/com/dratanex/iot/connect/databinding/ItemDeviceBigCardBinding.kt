/*
 * Holds every view of one big device card: the name header, the device image stack with battery
 * fill, wave animation and charging badge, and the connecting and disconnected status rows.
 * Besides the layout-named fields, it exposes a second set of getters that return the same views
 * under other names. Both sets of callers therefore share one binding with no extra lookups.
 * inflate delegates to bind, then optionally adds the root to the parent.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R

/** Binds layout item_device_big_card (one page of the Device tab's big-card pager). */
class ItemDeviceBigCardBinding private constructor(
    private val rootView: LinearLayout,
    val tvDeviceName: TextView,
    val ivMore: ImageView,
    val flDeviceImage: FrameLayout,
    val ivDeviceBg: ImageView,
    val ivDeviceShadow: ImageView,
    val ivBatteryFill: ImageView,
    val lottieBatteryWave: LottieAnimationView,
    val ivDevice: ImageView,
    val ivDeviceInput: ImageView,
    val ivDeviceCharging: ImageView,
    val llDeviceStatus: LinearLayout,
    val llConnecting: LinearLayout,
    val llDisconnected: LinearLayout,
    val ivDisconnectedIcon: ImageView,
    val tvNotConnected: TextView,
    val btnConnect: TextView,
) : ViewBinding {
    // The names the image-load listener gives the same views (the battery views that resetCardViews hides).
    val deviceImage: ImageView get() = ivDevice
    /**
     * batteryFrame is the background image, not a separate frame view, so writing through either
     * name changes the same ImageView.
     */
    val batteryFrame: ImageView get() = ivDeviceBg
    val batteryIcon: ImageView get() = ivDeviceInput
    val batteryWave: LottieAnimationView get() = lottieBatteryWave
    /**
     * batteryPercent returns the fill ImageView, not a text view, so any percent display goes
     * through the fill image.
     */
    val batteryPercent: ImageView get() = ivBatteryFill
    val chargingBadge: ImageView get() = ivDeviceCharging
    /**
     * batteryUnit is the shadow ImageView under the device, so hiding it hides the shadow.
     */
    val batteryUnit: ImageView get() = ivDeviceShadow
    /**
     * cardView is the FrameLayout holding the image stack, not the card's LinearLayout root.
     */
    val cardView: FrameLayout get() = flDeviceImage

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Binding runs before attaching, so if a lookup fails, nothing has been added to parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemDeviceBigCardBinding =
            bind(inflater.inflate(R.layout.item_device_big_card, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }

        /**
         * Each findViewById(...)!! throws NullPointerException for a missing id. The argument
         * order must match the constructor's sixteen view parameters after the root.
         */
        @JvmStatic
        fun bind(view: View): ItemDeviceBigCardBinding = ItemDeviceBigCardBinding(
            view as LinearLayout, view.findViewById(R.id.tv_device_name)!!, view.findViewById(R.id.iv_more)!!,
            view.findViewById(R.id.fl_device_image)!!, view.findViewById(R.id.iv_device_bg)!!,
            view.findViewById(R.id.iv_device_shadow)!!, view.findViewById(R.id.iv_battery_fill)!!,
            view.findViewById(R.id.lottie_battery_wave)!!, view.findViewById(R.id.iv_device)!!,
            view.findViewById(R.id.iv_device_input)!!, view.findViewById(R.id.iv_device_charging)!!,
            view.findViewById(R.id.ll_device_status)!!, view.findViewById(R.id.ll_connecting)!!,
            view.findViewById(R.id.ll_disconnected)!!, view.findViewById(R.id.iv_disconnected_icon)!!,
            view.findViewById(R.id.tv_not_connected)!!, view.findViewById(R.id.btn_connect)!!,
        )
    }
}
