/*
 * Binds a ProductSubGroup header row. The name becomes the label text and is shown only when it is
 * non-null and not blank. Every row but position 0 gets 8 dp of top padding, converted with the
 * owning adapter's activity.
 */
package com.dratanex.iot.connect.adapter

import android.view.View
import android.widget.TextView
import com.luck.picture.lib.utils.DensityUtil
import com.dratanex.care.domain.model.ProductSubGroup
import kotlin.Function4
import app.ui.binding.LinearTextRowBinding

class SubGroupBinder(val adapter: ProductItemAdapter) : Function4<Any?, Any?, Any?, Any?, Unit> {

    override fun invoke(holder: Any?, rowBinding: Any?, group: Any?, adapterPosition: Any?): Unit {
        val binding: LinearTextRowBinding = rowBinding as LinearTextRowBinding

        val subGroup: ProductSubGroup = group as ProductSubGroup
        val position = adapterPosition as Int
        val label: TextView = binding.labelText
        label.setText(subGroup.name)

        val localName: String? = subGroup.name
        if (localName != null && !localName.isBlank()) {
            label.visibility = View.VISIBLE
        } else {
            label.visibility = View.GONE
        }

        // Only the top padding is overwritten, so a recycled row that moves to position 0 loses
        // its earlier 8 dp.
        var topPadding: Int = 0
        if (position != 0) {
            topPadding = DensityUtil.dip2px(adapter.activity, 8f)
        }

        label.setPadding(
            label.paddingLeft, topPadding,
            label.paddingRight, label.paddingBottom
        )
    }
}
