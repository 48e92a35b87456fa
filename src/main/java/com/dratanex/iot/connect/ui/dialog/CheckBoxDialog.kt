package com.dratanex.iot.connect.ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.dratanex.care.domain.model.SelectorItem
import com.dratanex.common.ext.collectEffectInLifecycle
import app.ui.binding.DialogCheckBoxBinding
import app.recycler.SpaceItemDecoration
import kotlinx.coroutines.flow.emptyFlow

/**
 * T is the value type of the SelectorItem list collected in initObserver.
 */
class CheckBoxDialog<T> : BaseBottomTitleCloseDialog<DialogCheckBoxBinding>() {

    // no adapter is ever assigned, so the list stays empty and confirm only closes (R8 also dropped
    // the flow that initObserver collects: nothing set it, an empty flow stands in its place)
    private val commonDialogConfirmListAdapter: Nothing? = null

    override fun onInitView() {
        binding.rvList.layoutManager = LinearLayoutManager(requireActivity())
        // The gap is given in dp and converted to pixels here, so it scales with screen density.
        binding.rvList.addItemDecoration(SpaceItemDecoration(16.dpToPx()))

        binding.rvList.adapter = commonDialogConfirmListAdapter

        binding.ivClose.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            dismiss()
        }
    }

    override fun initObserver() {
        // Calling super keeps the base dialog's observers registered alongside this one.
        super.initObserver()
        collectEffectInLifecycle(emptyFlow()) { _: List<SelectorItem<T>> ->
            commonDialogConfirmListAdapter!!
        }
    }

    override fun createContentBinding(inflater: LayoutInflater, frameLayout: ViewGroup?): DialogCheckBoxBinding {
        // The cast throws ClassCastException if the container is not a FrameLayout.
        return DialogCheckBoxBinding.inflate(inflater, frameLayout as FrameLayout)
    }
}
