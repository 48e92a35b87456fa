/*
 * Lists product groups by name using one binder registered at construction. Each row's tap
 * listener is a ScanClickDispatcher built with kind 1, the adapter and the group. onGroupClick
 * passes a group to the non-null callback given in the constructor.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.iot.connect.databinding.ItemProductGroupBinding
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import recycler.ItemAdapterBase

class ProductGroupAdapter(
    private val activity: ScanDeviceActivity,
    private val groupClickListener: (ProductGroup) -> Unit,
) : ItemAdapterBase<ProductGroup>() {

    init {
        // The first lambda fills the row's text from the item. The second one, which gets only the
        // binding and the item, attaches the click listener.
        addBinder(ItemProductGroupBinding::inflate, { binding, item: ProductGroup, _, _ ->
            binding.apply {
                tvName.text = item.name
            }
        }) { binding, item ->
            binding.root.setOnClickListener(ScanClickDispatcher(1, this, item))
        }
    }

    /** 选中的产品分组 */
    var selectedGroup: ProductGroup? = null

    companion object {
        /** A group row's tap (ScanClickDispatcher kind 1): the group goes to the list's listener. */
        @JvmStatic
        fun onGroupClick(adapter: ProductGroupAdapter, group: ProductGroup, view: View) {
            adapter.groupClickListener.invoke(group)
        }
    }

}
