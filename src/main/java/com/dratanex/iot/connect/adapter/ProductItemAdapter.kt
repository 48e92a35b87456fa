package com.dratanex.iot.connect.adapter

import base.ItemAdapterBase
import com.dratanex.care.domain.model.ProductItem
import app.ui.binding.ItemProductItemBinding
import com.dratanex.iot.connect.databinding.ItemProductItemEndTipBinding
import com.dratanex.iot.connect.databinding.ItemProductItemTitleBinding
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity

class ProductItemAdapter(
    val activity: ScanDeviceActivity,
    private val itemClickListener: (ProductItem) -> Unit
) : ItemAdapterBase<Any>() {

    /**
     * 三种条目：标题、商品（图标 + 名称）、列表末尾提示
     */
    init {
        items += SubGroupDelegate(
            itemBinder = ItemProductItemTitleBinding::inflate
        ){

        }
        // Only product rows react to taps; the title and end-tip delegates register empty click
        // handlers.
        items += ProductItemDelegate(
            itemBinder = ItemProductItemBinding::inflate,
            { _, _ ->

            },
            { binding, product ->
                binding.root.setOnClickListener {
                    // Set on every bind, so a recycled row always reports the product it currently
                    // shows.
                    itemClickListener(product)
                }
            }
        )
        items += StringItemDelegate(
            itemBinder = ItemProductItemEndTipBinding::inflate,
            onItemClick = {

            },
        )
    }
}
