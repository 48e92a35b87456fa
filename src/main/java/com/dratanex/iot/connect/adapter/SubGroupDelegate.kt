package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import recycler.ItemDelegate
import recycler.ItemViewHolder
import com.dratanex.care.domain.model.ProductSubGroup
import kotlin.Function3
import androidx.viewbinding.ViewBinding
import app.ui.binding.LinearTextRowBinding

class SubGroupDelegate(
    val bindingFactory: Function3<LayoutInflater, ViewGroup, Boolean, LinearTextRowBinding>,
    val binder: SubGroupBinder
) : ItemDelegate {

    /**
     * Matches by type only; the position is ignored.
     */
    override fun matches(p1: Int, p2: Any?): Boolean = p2 is ProductSubGroup

    override fun createBinding(p1: LayoutInflater, p2: ViewGroup): ViewBinding {
        return bindingFactory.invoke(p1, p2, false)
    }

    override fun bind(
        p1: ViewBinding,
        p2: Any?,
        p3: Int,
        p4: ItemViewHolder
    ) {
        // Arguments go in the order SubGroupBinder reads them: holder, binding, sub-group, then
        // position as an Int.
        binder.invoke(p4, p1, p2 as ProductSubGroup, p3)
    }
}
