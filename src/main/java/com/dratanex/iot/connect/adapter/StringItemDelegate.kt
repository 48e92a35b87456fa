/*
 * Handles plain String rows. matches claims them by type, inflate builds a LinearTextItemBinding
 * with no setup step, and bind casts both values and forwards them to a ProductListBinder.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.LinearTextItemBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder
import kotlin.Function3
import androidx.viewbinding.ViewBinding

class StringItemDelegate(
    private val inflater: Function3<LayoutInflater, ViewGroup, Boolean, LinearTextItemBinding>,
    private val bindAction: ProductListBinder
) : ItemDelegate {

    override fun matches(
        position: Int,
        item: Any?
    ): Boolean {
        return item is String
    }

    override fun inflate(
        layoutInflater: LayoutInflater,
        group: ViewGroup
    ): ViewBinding {
        val binding = inflater.invoke(layoutInflater, group, false)
        return binding;
    }

    override fun bind(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        val binding = binding as LinearTextItemBinding
        val item = item as String
        // The binder receives holder, binding, item and position in that order, as the other
        // delegates pass them.
        bindAction.invoke(holder, binding, item, position)
    }
}
