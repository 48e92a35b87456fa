/*
 * Handles ProductItem rows in a list of delegates. matches claims them by type, inflate builds an
 * ItemProductItemBinding and runs setup once on it, and bind hands the holder, binding, item and
 * position to bindAction. bind assumes the binding came from this delegate's inflate, since each
 * cast throws otherwise.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.ItemProductItemBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder
import kotlin.Function3
import androidx.viewbinding.ViewBinding

class ProductItemDelegate(
    private val inflater: Function3<LayoutInflater, ViewGroup, Boolean, ItemProductItemBinding>,
    private val setup: (ItemProductItemBinding) -> Unit,
    private val bindAction: Function4<Any?, Any?, Any?, Any?, Any>
) : ItemDelegate {

    override fun matches(
        position: Int,
        item: Any?
    ): Boolean {
        // Position is ignored and only the runtime type counts, so a null item never matches.
        return item is com.dratanex.care.domain.model.ProductItem
    }

    override fun inflate(
        layoutInflater: LayoutInflater,
        group: ViewGroup
    ): ViewBinding {
        val binding = inflater.invoke(layoutInflater, group, false)
        setup.invoke(binding)
        return binding
    }

    override fun bind(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        val binding = binding as ItemProductItemBinding
        val item = item as com.dratanex.care.domain.model.ProductItem
        bindAction.invoke(holder, binding, item, position)
    }
}
