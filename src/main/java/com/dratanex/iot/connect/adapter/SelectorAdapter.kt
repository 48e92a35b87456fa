/*
 * Shows SelectorItem rows through a single delegate and calls onClickItem with the tapped row's
 * item. onClickItem is a plain constructor parameter, kept alive only by the click lambda.
 */
package com.dratanex.iot.connect.adapter

import recycler.ItemAdapterBase
import com.dratanex.care.domain.model.SelectorItem
import com.dratanex.iot.connect.databinding.ItemSingleSelectBinding

class SelectorAdapter<T>(
    onClickItem: (SelectorItem<T>) -> Unit
) : ItemAdapterBase<SelectorItem<T>>() {

    init {
        delegates += SelectorItemDelegate(
            itemBinder = ItemSingleSelectBinding::inflate
        ) { binding, item ->
            binding.root.setOnClickListener {
                onClickItem(item)
            }
        }
    }
}
