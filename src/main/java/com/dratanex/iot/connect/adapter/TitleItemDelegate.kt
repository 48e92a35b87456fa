/*
 * Handles TitleType rows. matches claims them by type, inflate builds a TitleItemBinding and
 * applies setup once per created view, and bind casts both values and forwards them to
 * TitleItemBinder, which updates the views. ScrollActivityBinding is only an import alias for
 * ViewBinding.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.TitleItemBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder
import kotlin.Function3
import androidx.viewbinding.ViewBinding as ScrollActivityBinding

class TitleItemDelegate(
    private val inflater: Function3<LayoutInflater, ViewGroup, Boolean, TitleItemBinding>,
    private val setup: (TitleItemBinding) -> Unit,
    private val bindAction: TitleItemBinder
) : ItemDelegate {

    override fun matches(
        position: Int,
        item: Any?
    ): Boolean {
        return item is TitleType
    }

    override fun inflate(
        layoutInflater: LayoutInflater,
        group: ViewGroup
    ): ScrollActivityBinding {
        val binding = inflater.invoke(layoutInflater, group, false)
        setup.invoke(binding)
        return binding;
    }

    override fun bind(
        binding: ScrollActivityBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder
    ) {
        val binding = binding as TitleItemBinding
        val item = item as TitleType
        bindAction.invoke(holder, binding, item, position)
    }
}
