/*
 * An item delegate that claims only SelectableItem entries. It creates each row's binding through
 * the supplied inflater function and runs itemBinder once on each new binding. On every bind it
 * passes the holder, binding, item and position to MultipleChoiceBinder.
 */
package com.dratanex.iot.connect.ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.ItemMultipleChoiceBinding
import recycler.ItemDelegate
import recycler.ItemViewHolder
import androidx.viewbinding.ViewBinding

class MultipleChoiceViewFactory(
    val inflater: (LayoutInflater, ViewGroup, Boolean) -> Any,
    val itemBinder: (ViewBinding) -> Unit,
    val bindingFactory: MultipleChoiceBinder,
) : ItemDelegate {

    /**
     * Returns false for null and for any other type.
     */
    override fun isForViewType(
        position: Int,
        item: Any?,
    ): Boolean = item is SelectableItem

    override fun createBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): ViewBinding {
        // The inflater must return a ViewBinding, and bindHolder further needs an
        // ItemMultipleChoiceBinding. Passing false leaves attaching the view to the RecyclerView.
        val itemBinding = inflater(layoutInflater, parent, false) as ViewBinding
        itemBinder(itemBinding)
        return itemBinding
    }

    override fun bindHolder(
        binding: ViewBinding,
        item: Any?,
        position: Int,
        holder: ItemViewHolder,
    ) {
        bindingFactory(holder, binding as ItemMultipleChoiceBinding, item as SelectableItem, position)
    }
}
