/*
 * Extends CommonNewDialog by placing a vertical list of multiple-choice rows inside the base
 * container. After the parent's setup, it builds a RecyclerView, adds it to the container and
 * attaches a new MultipleChoiceAdapter. The adapter is held only in a local variable, so this
 * class keeps no reference to it.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.commonui.dialog.CommonNewDialog

class MultipleChoiceCommonDialog<D : SelectableItem> : CommonNewDialog<D>() {

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // 调用父类初始化
        super.setupViews(view, savedInstanceState)

        val lv = RecyclerView(view.context)
        binding.container.addView(
            lv, ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // Pinning all four edges to the parent makes the list fill the ConstraintLayout
                // container.
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )
        lv.layoutManager = LinearLayoutManager(view.context)
        val adapter = MultipleChoiceAdapter()
        lv.adapter = adapter
    }

}
