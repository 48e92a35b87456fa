/*
 * Mirrors each emitted device list into DevicesFragment. It stores the ids and items on the
 * fragment, then either shows the empty view and clears both adapters, or shows the grid or card
 * pager for the view model's current mode and submits the list to both adapters. The previous id
 * set kept on the fragment is how an emission detects newly added devices. Title, typeface and
 * grid indicator refresh after either branch.
 */
package com.dratanex.iot.connect.ui.fragment.home

import android.view.View
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.data.ViewMode
import kotlinx.coroutines.flow.FlowCollector
import lambdas.LambdaGroup
import listitem.DeviceItem

class DeviceListCollector(
    val fragment: DevicesFragment
) : FlowCollector<List<DeviceItem>> {
    override suspend fun emit(value: List<DeviceItem>) {
        val newIds = value.map { it.deviceId }.toSet()
        // True only when a previous set existed and gained an id, e.g. {A,B} to {A,C} gives {C}.
        // The first emission, or one that only removes devices, gives false.
        val hasNewDevices = fragment.deviceIdSet.isNotEmpty() && (newIds - fragment.deviceIdSet).isNotEmpty()
        // Must follow the check above, which needs the old set.
        fragment.deviceIdSet = newIds
        fragment.deviceCardList = value
        if (value.isEmpty()) {
            fragment.binding.emptyView.visibility = View.VISIBLE
            fragment.binding.gridList.visibility = View.GONE
            fragment.binding.cardPager.visibility = View.GONE
            fragment.binding.gridIndicator.visibility = View.GONE
            fragment.binding.listHeader.visibility = View.GONE
            fragment.binding.listToolbar.visibility = View.GONE
            fragment.binding.titleText.text = fragment.getString(R.string.str100000000000163)
            fragment.updateTitleTypeface()
            // Size is read before clear(), so the removal notice covers every old row; an already
            // empty adapter gets no notice.
            fragment.deviceListAdapter?.let { adapter ->
                val items = adapter.items
                if (items.isNotEmpty()) {
                    val size = items.size
                    items.clear()
                    adapter.notifyItemRangeRemoved(0, size)
                }
            }
            fragment.deviceBigCardAdapter?.let { adapter ->
                val items = adapter.items
                if (items.isNotEmpty()) {
                    val size = items.size
                    items.clear()
                    adapter.notifyItemRangeRemoved(0, size)
                }
            }
        } else {
            fragment.binding.emptyView.visibility = View.GONE
            fragment.binding.listHeader.visibility = View.VISIBLE
            fragment.binding.listToolbar.visibility = View.VISIBLE
            // Any mode other than GRID shows the card pager and hides the grid indicator.
            if (fragment.getDevicesViewModel().viewMode.value == ViewMode.GRID) {
                fragment.binding.gridList.visibility = View.VISIBLE
                fragment.binding.cardPager.visibility = View.GONE
                fragment.updateGridIndicatorVisibility()
            } else {
                fragment.binding.cardPager.visibility = View.VISIBLE
                fragment.binding.gridList.visibility = View.GONE
                fragment.binding.gridIndicator.visibility = View.GONE
            }
            fragment.deviceListAdapter?.submitItems(value, LambdaGroup(19))
            fragment.deviceBigCardAdapter?.submitItems(value, com.th3rdwave.safeareacontext.f_2(26))
            // Runs only for the big-card mode, and only when new ids arrived.
            if (hasNewDevices && fragment.getDevicesViewModel().viewMode.value == ViewMode.BIG_CARD) {
                fragment.binding.cardPager.c(0, false)
            }
            fragment.updateCardName(fragment.binding.cardPager.currentItem)
            if (fragment.getDevicesViewModel().viewMode.value == ViewMode.BIG_CARD) {
                val devicesSize = value.size
                val currentIndex = fragment.binding.cardPager.currentItem
                // The indicator gets the device count and the pager's current page.
                fragment.updateIndicator(devicesSize, currentIndex)
                fragment.updateCardName(fragment.binding.cardPager.currentItem)
            }
        }
        // Runs for empty and non-empty lists alike.
        fragment.updateGridTitle()
        fragment.updateTitleTypeface()
        fragment.updateGridIndicatorVisibility()
    }
}
