/*
 * Routes ProductSubGroup items to LinearTextRowBinding rows. The binding is inflated without
 * attaching to the parent, and bind hands the holder, binding, group and position to
 * SubGroupBinder.
 */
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

    override fun matches(position: Int, item: Any?): Boolean = item is ProductSubGroup

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): ViewBinding {
        return bindingFactory.invoke(inflater, parent, false)
    }

    override fun bind(
        binding: ViewBinding,
        data: Any?,
        id: Int,
        holder: ItemViewHolder
    ) {
        // The id argument reaches SubGroupBinder as its position, which decides the first-row
        // padding.
        binder.invoke(holder, binding, data as ProductSubGroup, id)
    }
}
