/*
 * Refreshes the product pickers for the group selected in a ScanDeviceUiState: the group adapter
 * gets the new selection and is redrawn in full, and the item list is rebuilt and scrolled back to
 * the top.
 */
package com.dratanex.iot.connect.ui.dev.bind

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.ScanDeviceUiState

class SelectGroupCollector(private val activity: ScanDeviceActivity) {
    suspend operator fun invoke(state: ScanDeviceUiState) {
        val selectGroup = state.selectGroup
        val items = if (selectGroup != null) {
            mutableListOf<Any>().apply {
                // A sub-group adds its own entry only when its id is non-null, then its items, so
                // a group with a null id and items [a, b] adds just a and b; one string goes last.
                selectGroup.subGroups.forEach { group ->
                    if (group.id != null) {
                        add(group)
                    }
                    addAll(group.items)
                }
                add(activity.getString(R.string.str100000000000081))
            }
        } else {
            // With no selected group, the item list is cleared.
            emptyList()
        }
        val adapter = activity.productGroupAdapter.apply {
            selectedGroup = state.selectGroup
        }
        adapter.notifyDataSetChanged()
        activity.productItemAdapter.submitList(items, null)
        activity.subBinding.productItemList.scrollToPosition(0)
    }
}
