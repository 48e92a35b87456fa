package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.ui.binding.TitleItemBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder

/**
 * Row delegate for TitleType entries that [matches] accepts; [bindAction] fills the row on every
 * bind.
 */
class TitleItemDelegate(
    private val inflater: (LayoutInflater, ViewGroup, Boolean) -> TitleItemBinding,
    private val matches: (Int, Any?) -> Boolean,
    private val bindAction: TitleItemBinding.(TitleType.Available) -> Unit,
) : ItemDelegate {

    override fun isForItem(type: Int, data: Any?): Boolean = data is TitleType && matches(type, data)

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding =
        this.inflater(inflater, parent, false)

    override fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder) {
        (binding as TitleItemBinding).bindAction(data as TitleType.Available)
    }
}
