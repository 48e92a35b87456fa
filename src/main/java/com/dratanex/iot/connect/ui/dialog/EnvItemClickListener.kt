/*
 * Handles a tap on a country row. It moves the adapter's selection to the tapped country and
 * redraws the old and new rows. Then it launches dialog.selectEnv on the main dispatcher with both
 * the previous and the new selection.
 */
package com.dratanex.iot.connect.ui.dialog

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.base.BaseAdapter
import env.CountryInfo2
import kotlinx.coroutines.Dispatchers

class EnvItemClickListener(
    val owner: EvnDialog,
) : BaseAdapter.OnItemClickListener<CountryInfo2> {

    override fun onItemClick(
        position: Int,
        item: CountryInfo2,
    ) {
        val dialog = owner
        // The old country and position are read before the next line overwrites the selection.
        val previousCountry = dialog.adapter?.selectedCountry
        val previousPosition = dialog.adapter?.selectedPosition
        dialog.adapter?.selectedCountry = item.country
        // The old row is redrawn only if it is not -1 and is still inside the list. For example, a
        // previous position of 5 with 3 items is skipped.
        previousPosition
            ?.takeIf { it != -1 && it < (dialog.adapter?.items?.size ?: 0) }
            ?.let { dialog.adapter?.notifyItemChanged(it) }
        dialog.adapter?.notifyItemChanged(position)
        // If the dialog has no activity, only the visual update happens.
        val activity = dialog.activity ?: return
        activity.lifecycleScope.launchCoroutine(Dispatchers.Main) {
            dialog.selectEnv(
                activity,
                item,
                previousCountry,
                previousPosition,
                position,
            )
        }
    }
}
