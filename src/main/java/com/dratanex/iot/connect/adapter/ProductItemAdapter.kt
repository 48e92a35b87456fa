/*
 * Fills one list with three kinds of rows (a section title, a product with image and name, and an
 * end-of-list tip) by adding one delegate per kind to the base adapter's delegates. The product
 * delegate binds each ProductItem and attaches a ScanClickDispatcher of kind 2. Per the
 * companion's comment, that dispatcher ends in onProductClick, which hands the product to the
 * constructor's listener.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import coil3.load
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import com.dratanex.iot.connect.R
import recycler.ItemAdapterBase
import com.dratanex.care.domain.model.ProductItem
import app.ui.binding.ItemProductItemBinding
import app.ui.binding.LinearTextItemBinding as ItemProductItemEndTipBinding
import app.ui.binding.LinearTextRowBinding as ItemProductItemTitleBinding
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity

class ProductItemAdapter(
    val activity: ScanDeviceActivity,
    private val itemClickListener: (ProductItem) -> Unit
) : ItemAdapterBase<Any>() {

    /**
     * 三种条目：标题、商品（图标 + 名称）、列表末尾提示
     */
    init {
        delegates += SubGroupDelegate(ItemProductItemTitleBinding::inflate, SubGroupBinder(this))
        delegates += ProductItemDelegate(ItemProductItemBinding::inflate, { }) { _, binding, product, _ ->
            binding as ItemProductItemBinding
            product as ProductItem
            binding.nameText.text = product.name
            // The default image is the placeholder while loading and the fallback on failure.
            binding.productImage.load(product.image) {
                placeholder(R.mipmap.device_default)
                crossfade(true)
                error(R.mipmap.device_default)
            }
            // This is set on every bind, so a recycled row always dispatches the product it
            // currently shows.
            binding.root.setOnClickListener(ScanClickDispatcher(2, this, product))
        }
        delegates += StringItemDelegate(ItemProductItemEndTipBinding::inflate, ProductListBinder(1))
    }

    companion object {
        /** A product row's tap (ScanClickDispatcher kind 2): the product goes to the list's listener. */
        @JvmStatic
        fun onProductClick(adapter: ProductItemAdapter, item: ProductItem, view: View) {
            adapter.itemClickListener(item)
        }
    }
}
