/*
 * Binds four HomeDevice subtypes to one shared row layout in an ItemAdapterBase list, and lets
 * callers redraw a single row by position. The init block registers every binder once, at
 * construction, and checked(i) triggers that row's refresh.
 */
package com.dratanex.iot.connect.adapter

import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.iot.connect.R
import databinding.ItemHomeDevBinding
import recycler.ItemAdapterBase

class NewHomeDeviceAdapter : ItemAdapterBase<Any>() {

    // Row clicks are intercepted by the MatchOnClick aspect before the listener body runs.
    init {
        zcItemBinder()
        usbPbItemBinder()
        pbItemBinder()
        bleZCItemBinder()
    }


    private fun usbPbItemBinder() {
        // All four binders differ only in the HomeDevice subtype they match; layout, binding
        // factory and click listener body are identical.
        itemBinder<HomeDevice.USBPBDevice, ItemHomeDevBinding>(R.layout.item_home_dev, ItemHomeDevBinding::inflate) {
            // The listener is set on the row's root view, so a tap anywhere on the row reaches it.
            viewBinding.root.setOnClickListener {
                throw NullPointerException()
            }
        }

    }

    private fun zcItemBinder() {
        itemBinder<HomeDevice.RTCXZCDevice, ItemHomeDevBinding>(R.layout.item_home_dev, ItemHomeDevBinding::inflate) {
            viewBinding.root.setOnClickListener {
                throw NullPointerException()
            }
        }

    }

    private fun pbItemBinder() {
        itemBinder<HomeDevice.BLEPB610Device, ItemHomeDevBinding>(R.layout.item_home_dev, ItemHomeDevBinding::inflate) {
            viewBinding.root.setOnClickListener {
                throw NullPointerException()
            }
        }

    }

    private fun bleZCItemBinder() {
        itemBinder<HomeDevice.BLEZCDevice, ItemHomeDevBinding>(R.layout.item_home_dev, ItemHomeDevBinding::inflate) {
            viewBinding.root.setOnClickListener {
                throw NullPointerException()
            }
        }

    }

    fun
            /**
             * Stores no checked state in this adapter; it only requests a rebind of row i through
             * notifyItemChanged.
             */
            checked(i: Int) {
        notifyItemChanged(i)
    }


}
