/*
 * Binds one SelectableItem row of a multiple-choice list. It sets the row's label and checked
 * state. Taps go to MultipleChoiceAdapter.onItemClicked together with the adapter, the check view
 * and the row position.
 */
package com.dratanex.iot.connect.ui.dialog

import databinding.ItemMultipleChoiceBinding
import recycler.ItemViewHolder

class MultipleChoiceBinder(
    val adapter: MultipleChoiceAdapter,
) : (ItemViewHolder, ItemMultipleChoiceBinding, SelectableItem, Int) -> Unit {

    override fun invoke(
        holder: ItemViewHolder,
        binding: ItemMultipleChoiceBinding,
        item: SelectableItem,
        position: Int,
    ) {
        val itemRoot = binding.itemLayout
        // The label uses the item's label if it is not blank. Otherwise it uses the string
        // resource whose id is sortKey, if sortKey is non-zero. If neither applies, it is empty.
        binding.nameText.text = item.label.takeIf { it.isNotBlank() }
            ?: item.sortKey.takeIf { it != 0 }?.let(itemRoot.context::getString)
            ?: ""
        binding.checkView.isSelected = item.isChecked
        // position is captured at bind time, so a tap reports the position the row had when it was
        // last bound.
        itemRoot.setOnClickListener {
            MultipleChoiceAdapter.onItemClicked(
                item,
                adapter,
                binding.checkView,
                position,
                it,
            )
        }
    }
}
