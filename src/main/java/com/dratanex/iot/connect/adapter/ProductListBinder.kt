/*
 * Binds one of two row layouts chosen by viewType and returns Unit through the Function4 contract.
 * Type 0 turns an ItemData into a card whose corners and bottom padding depend on its isTop and
 * isBottom flags, and its click runs data.onClick. Any other type shows a String in a
 * LinearTextItemBinding.
 */
package com.dratanex.iot.connect.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.utils.DensityUtil
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.data.ItemData
import androidx.appcompat.content.res.AppCompatResources
import kotlin.Function4
import app.ui.binding.ItemDataBinding
import app.ui.binding.LinearTextItemBinding

class ProductListBinder(val viewType: Int) : Function4<Any?, Any?, Any?, Any?, Any> {

    /**
     * Returns Unit to satisfy the Any return type of Function4.
     */
    override fun invoke(holder: Any?, binding: Any?, item: Any?, position: Any?): Any {
        this.bindItem(holder, binding, item, position)
        return Unit
    }

    private fun bindItem(
        holder: Any?,
        cardItemBinding: Any?,
        item: Any?,
        position: Any?
    ): Unit {
        when (viewType) {
            0 -> {
                val binding: ItemDataBinding = cardItemBinding as ItemDataBinding
                val data: ItemData = item as ItemData
                val subtitleText: TextView = binding.descriptionText
                val root = binding.rootView
                val context: Context = root.getContext()
                val icon: ImageView = binding.iconImage
                icon.setImageDrawable(AppCompatResources.getDrawable(context, data.draId))
                val titleText: TextView =
                    binding.nameText
                titleText.setText(data.name)
                val des: String = data.des
                // Only an empty string hides the description, so a string of spaces stays visible.
                // Both branches set visibility because the view may be recycled.
                if (des.length == 0) {
                    subtitleText.setVisibility(View.GONE)
                } else {
                    subtitleText.setVisibility(View.VISIBLE)
                    subtitleText.setText(des)
                }
                // A new background on each bind gives a white fill with an 18 dp radius on the top
                // corners only when isTop, and on the bottom corners only when isBottom. At
                // density 3, 18 dp is about 54 px.
                val background: GradientDrawable = GradientDrawable()
                background.setColor(context.getColor(R.color.white))
                var topRadius: Float = 0f
                if (data.isTop) {
                    topRadius = DensityUtil.dip2px(context, 18f).toFloat()
                }
                var bottomRadius: Float = 0f
                if (data.isBottom) {
                    bottomRadius = DensityUtil.dip2px(context, 18f).toFloat()
                }
                // Radii come as x and y pairs for top-left, top-right, bottom-right and
                // bottom-left. So isTop true with isBottom false fills the first four with the
                // radius and the last four with 0, rounding only the top.
                background.setCornerRadii(
                    floatArrayOf(
                        topRadius, topRadius,
                        topRadius, topRadius,
                        bottomRadius, bottomRadius,
                        bottomRadius, bottomRadius
                    )
                )
                val cardView = binding.cardView
                cardView.setBackground(background)
                // Bottom padding is replaced, not added: it is 16 dp when isBottom and otherwise
                // 0, which clears any padding from the layout or from an earlier bind.
                var bottomPadding: Int = 0
                if (data.isBottom) {
                    bottomPadding = DensityUtil.dip2px(context, 16f)
                }
                root.setPadding(
                    root.getPaddingLeft(),
                    root.getPaddingTop(),
                    root.getPaddingRight(),
                    bottomPadding
                )

                root.setOnClickListener { data.onClick() }
            }

            else -> {
                val binding: LinearTextItemBinding = cardItemBinding as LinearTextItemBinding
                val title: String = item as String
                val label: TextView = binding.labelText
                label.setText(title)
            }
        }
    }
}
