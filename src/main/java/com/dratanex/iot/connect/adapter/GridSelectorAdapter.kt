/*
 * Grid selector adapter over SelectorItem<T> rows; its itemBuilder delegate inflates
 * ItemGridSelectorBinding and sets a click listener on each row's root when the row is bound.
 */
package com.dratanex.iot.connect.adapter

import recycler.ItemAdapterBase
import recycler.ItemBindingDelegate
import recycler.ItemViewHolder
import com.dratanex.care.domain.model.SelectorItem
import app.ui.binding.ItemGridSelectorBinding

/**
 * 网格选择器适配器
 */
class GridSelectorAdapter<T> : ItemAdapterBase<SelectorItem<T>>() {

    private val itemBuilder =
        ItemBindingDelegate(ItemGridSelectorBinding::inflate) { _: ItemViewHolder, binding: ItemGridSelectorBinding, _: SelectorItem<T>, _: Int ->
            binding.root.setOnClickListener {
                throw NullPointerException()
            }
        }
}
