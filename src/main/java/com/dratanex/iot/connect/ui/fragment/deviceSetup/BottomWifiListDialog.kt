/*
 * Shows networks in a bottom sheet and lets the user pick one. Callers push a WifiListDialogState
 * into wifiStateFlow. The collector started in onSetupFinished turns each state into a flat item
 * list for WifiListAdapter and switches between the RecyclerView and the empty view. A picked
 * network goes to the Host, which is the parent fragment or else the context, and then the dialog
 * closes. onStart sizes the sheet to the screen width minus 32dp, with 16dp side margins and a
 * height cap of 90% of the screen.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.TitleType
import com.dratanex.iot.connect.adapter.WifiListAdapter
import com.dratanex.iot.connect.domain.WifiBandType
import com.dratanex.iot.connect.ui.dev.bind.WifiHelpActivity
import com.dratanex.iot.connect.ui.dialog.BaseBindingBottomDialog
import databinding.DialogBottomWifiListBinding
import databinding.EmptyWifiListBinding
import kotlinx.coroutines.flow.MutableStateFlow

class BottomWifiListDialog : BaseBindingBottomDialog<DialogBottomWifiListBinding>() {

    /**
     * When neither the parent fragment nor the context implements this, picking a network only
     * dismisses the dialog.
     */
    interface Host {
        fun onWifiSelected(wifi: WifiInfo)
        fun onRefresh()
    }

    private val binding get() = _binding!!
    /**
     * A null wifiList hides both the list and the empty view. An empty wifiList shows the empty
     * view only once isLoadingList is false.
     */
    val wifiStateFlow = MutableStateFlow(WifiListDialogState())
    private lateinit var wifiListAdapter: WifiListAdapter
    @JvmField
    var emptyBinding: EmptyWifiListBinding? = null

    // 优先取父 Fragment，其次取所在 Context
    private val host: Host?
        get() = if (parentFragment is Host) {
            parentFragment as Host
        } else if (requireContext() is Host) {
            requireContext() as Host
        } else {
            null
        }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): DialogBottomWifiListBinding {
        return DialogBottomWifiListBinding.inflate(inflater, container, false)
    }

    override fun onInitView() {
        // 初始化Adapter
        wifiListAdapter = WifiListAdapter(
            requireContext(),
            FragmentCallback(this, 1),
            { wifi: WifiInfo ->
                host?.onWifiSelected(wifi)
                // Dismissal comes after the host call, so the host receives the network before the
                // sheet closes.
                dismiss()
            }
        )

        binding.ivClose.setOnClickListener { dismiss() }

        // 跳转帮助页
        binding.tvHelp.setOnClickListener(FragmentClickListener(this, 0))

        binding.rvWifiList.apply {
            adapter = wifiListAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        binding.stubEmpty.setOnInflateListener(BottomWifiListInflateListener(this))
    }

    override fun onSetupFinished() {
        // For example, an empty list that is still loading keeps the RecyclerView visible, so the
        // Available header and its loading flag still show.
        wifiStateFlow.collectInLifecycle(this) { wifiState ->
            if (wifiState.wifiList == null) {
                updateEmptyState(false)
                binding.rvWifiList.isVisible = false
            } else if (!wifiState.isLoadingList && wifiState.wifiList.isEmpty()) {
                updateEmptyState(true)
                binding.rvWifiList.isVisible = false
            } else {
                updateEmptyState(false)
                binding.rvWifiList.isVisible = true
            }

            // Items are built in order: the Hidden header with the rememberWifiList entries, then
            // the Available header with the wifiList entries. Each header is skipped when its list
            // is empty or null.
            val items = mutableListOf<Any>()

            if (wifiState.rememberWifiList.isNotEmpty()) {
                items.add(TitleType.Hidden)
                items.addAll(wifiState.rememberWifiList)
            }

            wifiState.wifiList?.let { wifiList ->
                items.add(TitleType.Available(wifiState.isLoadingList,
                    when (wifiState.wifiBandType) {
                        WifiBandType.DUAL_2_4_AND_5_GHZ -> R.string.str156483410184192
                        WifiBandType.SINGLE_2_4_GHZ -> R.string.str100000000000294
                        // UNKNOWN uses the same string as SINGLE_2_4_GHZ.
                        WifiBandType.UNKNOWN -> R.string.str100000000000294
                    }))
                items.addAll(wifiList)
            }

            val rv = binding.rvWifiList
            // 刷新前首个可见项贴顶时，刷新后回到顶部
            val layoutManager =
                (binding.rvWifiList.layoutManager as LinearLayoutManager)
            // This is 0 when the first visible row sits flush with the top, or when no row view
            // exists yet. In both cases the list scrolls to position 0 after the update.
            val oldY = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())?.top ?: 0
            wifiListAdapter.submitList(items)
            if (oldY == 0) {
                rv.scrollToPosition(0)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 动态设置固定宽度和左右边距
        val dialog = dialog as? BottomSheetDialog
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val screenWidth = resources.displayMetrics.widthPixels
            // For example, a 1080px-wide screen at density 3 gives 1080 − 96 = 984px. The two 48px
            // side margins then fill the rest exactly.
            val dialogWidth = screenWidth - dpToPx(32)

            // 设置透明背景
            it.background = ColorDrawable(Color.TRANSPARENT)

            // 去除 FrameLayout 的默认填充
            it.setPadding(0, 0, 0, 0)

            // 获取或修改 layoutParams
            val layoutParams = it.layoutParams.apply {
                width = dialogWidth
            }

            // 更新 layoutParams 并设置间距
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                layoutParams.apply {
                    marginStart = dpToPx(16)
                    marginEnd = dpToPx(16)
                    this.bottomMargin = dpToPx(32)
                }
            }

            it.layoutParams = layoutParams

            // 设置最大高度为屏幕90%
            val behavior = BottomSheetBehavior.from(it)
            // For example, a 2400px-tall screen caps the sheet at 2160px.
            behavior.maxHeight = (resources.displayMetrics.heightPixels * 0.9).toInt()
        }
    }

    private fun updateEmptyState(visible: Boolean) {
        if (emptyBinding != null) {
            emptyBinding?.root?.isVisible = visible
            return
        }

        if (visible) {
            // A ViewStub can be inflated only once. Later calls that show the empty view depend on
            // emptyBinding being set by then.
            binding.stubEmpty.inflate()
        } else {
            // This branch runs before any inflation, so it hides the stub itself.
            binding.stubEmpty.isVisible = false
        }
    }

    companion object {
        /** The help link (FragmentClickListener kind 0): the Wi-Fi help page for the band shown. */
        @JvmStatic
        fun onHelpClick(dialog: BottomWifiListDialog, view: View) {
            // The band is read from the state current at the time of the click.
            WifiHelpActivity.start(dialog.wifiStateFlow.value.wifiBandType)
        }
    }
}
