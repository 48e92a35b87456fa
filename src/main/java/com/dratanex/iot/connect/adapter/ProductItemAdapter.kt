package com.dratanex.iot.connect.adapter

import android.view.View
import coil3.load
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import com.dratanex.care.domain.model.ProductSubGroup
import com.dratanex.iot.connect.R
import recycler.ItemAdapterBase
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
        addBinder(ItemProductItemTitleBinding::inflate, { binding, subGroup: ProductSubGroup, position, _ ->
            val label = binding.labelText
            label.text = subGroup.name
            // A null or blank name hides the label; the first row gets no top padding, later rows 8dp.
            label.visibility = if (subGroup.name.isNullOrBlank()) View.GONE else View.VISIBLE
            val topPadding = if (position != 0) (8 * activity.resources.displayMetrics.density).toInt() else 0
            label.setPadding(label.paddingLeft, topPadding, label.paddingRight, label.paddingBottom)
        }) { _, _ ->

        }
        // Only product rows react to taps; the title and end-tip delegates register empty click
        // handlers.
        addBinder(ItemProductItemBinding::inflate,
            { binding, item: ProductItem, _, _ ->
                binding.nameText.text = item.name
                // The default image is the placeholder while loading and the fallback on failure.
                binding.productImage.load(item.image) {
                    placeholder(R.mipmap.device_default)
                    crossfade(true)
                    error(R.mipmap.device_default)
                }
            },
            { binding, product ->
                binding.root.setOnClickListener {
                    // Set on every bind, so a recycled row always reports the product it currently
                    // shows.
                    itemClickListener(product)
                }
            }
        )
        addBinder(ItemProductItemEndTipBinding::inflate, { _, _: String, _, _ -> }) { _, _ ->

        }
    }
}
