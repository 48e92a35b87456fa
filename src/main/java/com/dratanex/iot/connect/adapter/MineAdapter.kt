/*
 * Adapter for ItemData rows that registers one MineItemDelegate. The delegate claims any ItemData,
 * inflates LayoutMineItemBinding through its factory without attaching it to the parent, and runs
 * valueMapper on the new binding. At bind time it casts the binding and the data and passes them
 * to binder, which sends the row's click to the item's own onClick.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import recycler.ItemAdapterBase
import recycler.ItemDelegate
import recycler.ItemViewHolder
import com.dratanex.iot.connect.data.ItemData
import androidx.viewbinding.ViewBinding
import app.ui.binding.LayoutMineItemBinding

class MineAdapter() : ItemAdapterBase<ItemData>() {

    init {
        delegates.add(
            MineItemDelegate(
                factory = LayoutMineItemBinding::inflate,
                valueMapper = { },
                binder = { _, binding, itemData, _ ->
                    binding.root.setOnClickListener {
                        itemData.onClick()
                    }
                }
            )
        )
    }

    class MineItemDelegate(
        private val factory: (LayoutInflater, ViewGroup, Boolean) -> LayoutMineItemBinding,
        private val valueMapper: (LayoutMineItemBinding) -> Unit,
        private val binder: (ItemViewHolder, LayoutMineItemBinding, ItemData, Int) -> Unit
    ) : ItemDelegate {
        override fun isForViewType(position: Int, item: Any?): Boolean =
            item is ItemData

        override fun onCreateBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding =
            factory.invoke(inflater, parent, false).apply { valueMapper(this) }

        /**
         * The casts rely on isForViewType having matched an ItemData and on the binding coming
         * from onCreateBinding; any other type throws ClassCastException.
         */
        override fun bindData(binding: ViewBinding, data: Any?, position: Int, holder: ItemViewHolder) =
            binder(holder, binding as LayoutMineItemBinding, data as ItemData, position)
    }
}
