/*
 * Recycler adapter that shows SelectableItem rows, each with a label and a check view. One
 * ViewBinder draws each row and sends its taps to onItemClicked. That handler flips isChecked,
 * checks it against maxChoice, and then updates either one check view or every item.
 */
package com.dratanex.iot.connect.ui.dialog

import android.view.View
import recycler.ItemAdapterBase
import recycler.ViewBinder
import com.dratanex.common.utils.MessageUtils
import com.dratanex.iot.connect.databinding.ItemMultipleChoiceNewBinding

/**
 * 复数选项适配器。
 * 用于在 [CommonNewDialog] 中展示复数选项。
 */
class MultipleChoiceAdapter : ItemAdapterBase<SelectableItem>() {

    private val maxChoiceHint: String? = null

    /** How many items may be checked at once; no limit is set. */
    private val maxChoice: Int = Int.MAX_VALUE

    init {
        val viewFactory = ViewBinder<SelectableItem, ItemMultipleChoiceNewBinding>(
            ItemMultipleChoiceNewBinding::inflate,
            {
                // The check view shows its state through isSelected, so it follows the item's
                // isChecked.
                rbCheckItem.isSelected = it.isChecked
                tvText.text = it.label
            },
            { item, _, binding, position ->
                binding.root.setOnClickListener { onItemClicked(item, this, binding.rbCheckItem, position, it) }
            }
        )

        // 添加 ViewBinder
        delegates.add(viewFactory)
    }


    companion object {
        /** A row's tap: the check of [item] flips (a non-Default type spreads it to every item). */
        fun onItemClicked(item: SelectableItem, adapter: MultipleChoiceAdapter, checkView: View, position: Int, view: View) {
            if (!item.isChecked) {
                // The count is taken only when checking an item, so unchecking is never blocked;
                // for example, with maxChoice 3 and 3 items checked, tapping a fourth shows the
                // hint and changes nothing.
                val checkedCount = adapter.items.filter { return@filter it.isChecked }?.size ?: 0
                if (checkedCount >= adapter.maxChoice) {
                    MessageUtils.show(view.context, adapter.maxChoiceHint.orEmpty())
                    return
                }
            }

            item.isChecked = !item.isChecked

            // A Default row redraws only its own check view; any other type pushes its new state
            // onto every item, so the whole list must be rebound.
            if (item.getType() == ItemType.Default.DEFAULT) {
                checkView.isSelected = item.isChecked
            } else {
                // 所有选项跟随当前选项的选中状态
                adapter.items.forEach {
                    it.isChecked = item.isChecked
                }
                adapter.notifyDataSetChanged()
            }
        }
    }
}
