/*
 * Shows a bottom dialog whose RecyclerView lists SelectorItem values pushed from a Flow into a
 * ListAdapter. onInitView wires up the list, caps its height and sets the button handlers, and
 * onSetupFinished then starts collecting data into the adapter. In Single mode the close and
 * confirm buttons are hidden.
 */
package com.dratanex.iot.connect.ui.dialog

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import com.dratanex.care.domain.model.SelectorItem
import com.dratanex.care.domain.model.SelectorItemType
import com.dratanex.common.ext.collectFlow
import app.ui.binding.DialogCheckBoxBinding
import app.recycler.SpaceItemDecoration
import kotlinx.coroutines.flow.Flow
import kotlin.math.min

class SelectBoxDialog<T> : BaseBottomTitleCloseDialog<DialogCheckBoxBinding>() {

    override fun createContentBinding(inflater: LayoutInflater, container: ViewGroup?): DialogCheckBoxBinding {
        // The cast fails if container is null or is not a FrameLayout.
        return DialogCheckBoxBinding.inflate(inflater, container as FrameLayout)
    }

    override fun onSetupFinished() {
        super.onSetupFinished()
        // 列表数据
        collectFlow(data) {
            // Each emitted list replaces the shown one through submitList, which diffs it against
            // the current list. listAdapter must be set by now, or the !! throws.
            listAdapter!!.submitList(it)
        }
    }

    override fun onInitView() {
        if (SelectorItemType.Single == mode) {//根据不同类型显示不同内容
            with(binding) {
                closeButton.visibility = View.GONE
                confirmButton.visibility = View.GONE
            }
        }
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(requireActivity())
            this.addItemDecoration(SpaceItemDecoration(16.dpToPx()))
            adapter = listAdapter
            binding.recyclerView.apply {
                val params = this.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                val metrics = DisplayMetrics()
                (this@SelectBoxDialog.context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
                // The integer division happens before the multiply. At 480 dpi, 480/160 = 3, which
                // gives 600 px. At 420 dpi the division truncates to 2, which gives 400 px.
                val screenHeight = (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * 200).toDouble()
                // params.height is WRAP_CONTENT (-2) at this point, so min(600.0, -2.0) keeps -2
                // and the list still wraps its content. The cap is enforced by the layout listener
                // below.
                params.height = min(screenHeight, params.height.toDouble()).toInt()
                layoutParams = params
                addOnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ ->
                    if (bottom - top > screenHeight) {
                        // Posting moves the resize out of the layout pass that fired this
                        // callback.
                        v.post { v.layoutParams = v.layoutParams.apply { height = screenHeight.toInt() } }
                    }
                }
            }
        }
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        binding.confirmButton.setOnClickListener {
            // 获取已勾选项
            listAdapter?.currentList
            dismiss()
        }
    }

    private var mode: SelectorItemType? = null
    private var data: Flow<List<SelectorItem<T>>>? = null
    private var listAdapter: ListAdapter<SelectorItem<T>, *>? = null
}
