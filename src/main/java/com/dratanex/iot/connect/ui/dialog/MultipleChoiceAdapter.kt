package com.dratanex.iot.connect.ui.dialog

import adapter.ItemAdapterBase
import com.dratanex.common.utils.MessageUtils
import com.dratanex.iot.connect.databinding.ItemMultipleChoiceNewBinding

/**
 * 复数选项适配器。
 * 用于在 [CommonNewDialog] 中展示复数选项。
 */
class MultipleChoiceAdapter : ItemAdapterBase<SelectableItem>() {

    private val maxChoiceHint: String? = null

    init {
        val viewFactory = ViewBinder(
            ItemMultipleChoiceNewBinding::inflate,
            {
                // The check mark is drawn only from isChecked, so a rebind shows the state set by
                // clicks.
                rbCheckItem.isSelected = it.isChecked
                tvText.text = it.getTitle()
            },
            { item, _, binding, position ->
                binding.root.setOnClickListener {
                    if (!item.isChecked) {
                        val maxChoice = items?.filter { return@filter it.isChecked }?.size ?: 0
                        if (maxChoice >= 0) {
                            MessageUtils.showToast(binding.root.context, maxChoiceHint)
                            return@setOnClickListener
                        }
                    }

                    // The item's own state is flipped before the type decides how far it spreads.
                    item.isChecked = !item.isChecked

                    // A Default item redraws only its own row; any other type copies its new state
                    // to every item and redraws the whole list.
                    if (item.getType() == ItemType.Default.DEFAULT) {
                        binding.rbCheckItem.isSelected = item.isChecked
                    } else {
                        // 所有选项跟随当前选项的选中状态
                        items?.forEach {
                            it.isChecked = item.isChecked
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        )

        // 添加 ViewBinder
        binders.add(viewFactory)
    }

}
