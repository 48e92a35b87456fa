/*
 * Returns a span size of 1 for every position, including positions past the adapter's current
 * list, so each grid item fills one column.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.recyclerview.widget.GridLayoutManager

import com.dratanex.iot.connect.viewModel.PB610WallpaperItem

class WallpaperSpanSizeLookup(private val activity: PB610ScreenSettingsActivity) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val currentList: List<PB610WallpaperItem> = activity.customAdapter.currentList
        val item = currentList.getOrNull(position)
        return 1
    }
}
