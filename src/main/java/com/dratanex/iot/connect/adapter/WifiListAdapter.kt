package com.dratanex.iot.connect.adapter

import android.content.Context
import android.view.View
import com.dratanex.iot.connect.R
import com.dratanex.care.domain.model.WifiInfo
import app.ui.binding.TitleItemBinding
import app.ui.binding.WifiItemBinding
import recycler.ItemAdapterBase
import recycler.ListCallback

class WifiListAdapter(
    val context: Context,
    val onRefresh: () -> Unit,
    private val onItemClick: (WifiInfo) -> Unit,
) : ItemAdapterBase<Any>() {
    private val listCallback = ListCallback<Any>()

    init {
        delegates.add(
            TitleItemDelegate(
                TitleItemBinding::inflate,
                // Once per row: a detached row stops its refresh spin.
                { binding -> binding.refreshView.addOnAttachStateChangeListener(AttachStateListener(binding.refreshView, binding)) },
                TitleItemBinder(this)
            )
        )

        delegates.add(
            WifiItemDelegate(inflater = WifiItemBinding::inflate) { _, binding, item, _ ->
                with(binding) {
                    tvSSID.text = item.ssid
                    ivWifiSignalLevel.setBackgroundResource(signalLevelIcon(item.rssi))
                    // The lock icon is hidden when ssAuth is true and shown otherwise.
                    ivLock.setVisibility(if (!item.isLock) View.GONE else View.VISIBLE)
                    // Tapping the row passes the bound WifiInfo to the selection callback.
                    root.setOnClickListener(MultiClickListener(2, this@WifiListAdapter, item))
                }
            }
        )
    }

    /** The signal-strength icon of an RSSI in dBm. */
    private fun signalLevelIcon(rssi: Int): Int = when {
        rssi >= -55 -> R.drawable.setup_wifi_signal_4
        rssi >= -67 -> R.drawable.setup_wifi_signal_3
        rssi >= -78 -> R.drawable.setup_wifi_signal_2
        else -> R.drawable.setup_wifi_signal_1
    }

    // The adapter always applies its own callback, whatever the caller passes.
    override fun submitList(newItems: List<Any>, callback: ListCallback<Any>?) {
        super.submitList(newItems, listCallback)
    }

    companion object {
        /** A network row's tap (MultiClickListener kind 2): hands the network to the selection callback. */
        @JvmStatic
        fun onWifiItemClick(adapter: WifiListAdapter, item: WifiInfo, view: View) = adapter.onItemClick(item)
    }
}
