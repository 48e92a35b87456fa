/*
 * Binds scanned BLE devices into rows of the item_scan_dev layout. Each holder looks up its name,
 * address and icon views once. Each bind writes the name, shows the MAC only while
 * LocaleManager.localeApplied is true, and loads the product image or the local icon through Coil,
 * using the bundled default when neither is usable.
 */
package com.dratanex.iot.connect.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil3.load
import coil3.request.crossfade
import coil3.request.fallback
import coil3.request.placeholder
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.repo.LocaleManager
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseAdapter

class BleScanDeviceAdapter(context: Context) : BaseAdapter<BleScanDevice, RecyclerView.ViewHolder>(context) {
    inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the inflated layout lacks the id, instead of returning null.
         */
        val nameView: TextView = view.requireViewById<TextView>(R.id.tv_name)
        val addView: TextView = view.requireViewById<TextView>(R.id.tv_add)
        val iconView: ImageView = view.requireViewById<ImageView>(R.id.iv_dev)
    }

    override fun getLayoutId(): Int = R.layout.item_scan_dev

    override fun onBindItem(viewHolder: RecyclerView.ViewHolder, item: BleScanDevice, position: Int) {
        val device = item
        // The cast relies on createViewHolder wrapping every row view in a DeviceViewHolder.
        val holder = viewHolder as DeviceViewHolder
        val iconView = holder.iconView
        val addView = holder.addView
        val nameView = holder.nameView

        nameView.text = device.name
        if (LocaleManager.localeApplied) {
            addView.text = device.bleMac
            addView.visibility = View.VISIBLE
        } else {
            addView.visibility = View.GONE
        }

        // The product image wins over the local icon; e.g. a null productInfo with a blank
        // localIcon gives the default resource without any Coil request.
        val iconUrl = device.productInfo?.image ?: device.localIcon
        if (iconUrl.isNullOrBlank()) {
            iconView.setImageResource(R.mipmap.device_default)
        } else {
            iconView.load(iconUrl) {
                crossfade(true)
                placeholder(R.mipmap.device_default)
                fallback(R.mipmap.device_default)
            }
        }
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return DeviceViewHolder(view)
    }
}
