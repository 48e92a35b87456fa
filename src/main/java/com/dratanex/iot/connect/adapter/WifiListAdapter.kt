package com.dratanex.iot.connect.adapter

import android.content.Context
import android.view.View
import com.facebook.imagepipeline.cache.l_2
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FragmentCallback
import com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiSelectCallback
import app.ui.binding.TitleItemBinding
import app.ui.binding.WifiItemBinding
import recycler.ItemAdapterBase
import recycler.ListCallback

class WifiListAdapter(
    private val context: Context,
    private val onRefresh: FragmentCallback,
    private val onItemClick: WifiSelectCallback,
) : ItemAdapterBase<Any>() {
    private val listCallback = l_2(11)

    init {
        delegates.add(
            TitleItemDelegate(
                inflater = TitleItemBinding::inflate,
                { _, item -> item is TitleType.Available }
            ) {
                // The string resource is resolved first, then uppercased before display.
                tvTitle.setText(context.getString(it.titleRes).uppercase())

                ivRefresh.setOnClickListener {
                    onRefresh()
                }
            }
        )

        delegates.add(
            WifiItemDelegate(inflater = WifiItemBinding::inflate) { _, binding, item, _ ->
                with(binding) {
                    tvSSID.text = item.ssId
                    ivWifiSignalLevel.setBackgroundResource(item.signalLevelIcon)
                    // The lock icon is hidden when ssAuth is true and shown otherwise.
                    ivLock.setVisibility(if (item.ssAuth) View.GONE else View.VISIBLE)
                    root.setOnClickListener {
                        // Tapping the row passes the bound WifiInfo to the selection callback.
                        onItemClick(item)
                    }
                }
            }
        )
    }

    // The adapter always applies its own callback, whatever the caller passes.
    override fun submitList(newItems: List<Any>, callback: ListCallback<Any>?) {
        super.submitList(newItems, listCallback)
    }
}
