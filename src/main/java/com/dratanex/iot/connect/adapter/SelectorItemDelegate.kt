/*
 * Adapts two lambdas to ItemDelegate: itemBinder creates the row binding and onBind fills it.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dratanex.care.domain.model.SelectorItem
import recycler.ItemDelegate
import recycler.ItemViewHolder

/** The row type of [SelectorAdapter]: one [SelectorItem] a row; [onBind] sets the row's listeners. */
class SelectorItemDelegate<B : ViewBinding, T>(
    private val itemBinder: (LayoutInflater, ViewGroup, Boolean) -> B,
    private val onBind: (B, SelectorItem<T>) -> Unit,
) : ItemDelegate {
    /**
     * Claims any SelectorItem, whatever its type argument or the view type.
     */
    override fun isForItem(type: Int, data: Any?) = data is SelectorItem<*>
    /**
     * Passes false, so the row is not attached to parent here.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding = itemBinder(inflater, parent, false)
    /**
     * Unchecked because of erasure; binding must come from createBinding.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bind(binding: ViewBinding, data: Any?, id: Int, holder: ItemViewHolder) = onBind(binding as B, data as SelectorItem<T>)
}
