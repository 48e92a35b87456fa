/*
 * Binds a title row from a TitleType. In the Available case the refresh icon is shown with a dp_16
 * top margin, and it either spins while loading or is wired to the adapter's onRefresh. In the
 * Hidden case the icon and margin are removed and a fixed string is shown. The spinning animator
 * is stored on the icon under tag_refresh_anim, so a rebind does not start a second one.
 */
package com.dratanex.iot.connect.adapter

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.view.updateLayoutParams
import com.dratanex.commonui.utils.resetRefreshAnimation
import com.dratanex.iot.connect.R
import app.ui.binding.TitleItemBinding
import recycler.ItemViewHolder
import kotlin.Function4

class TitleItemBinder(private val adapter: WifiListAdapter) : Function4<Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        viewHolder: Any?,
        rowBinding: Any?,
        rowItem: Any?,
        adapterPosition: Any?
    ): Any {
        val context = adapter.context
        // The arguments arrive untyped through Function4, so each is cast to the type the title
        // delegate passes, and a mismatch throws ClassCastException.
        val holder = viewHolder as ItemViewHolder
        val binding = rowBinding as TitleItemBinding
        val item = rowItem as TitleType
        val position = adapterPosition as Int

        when (item) {
            is TitleType.Available -> {
                binding.refreshIcon.setVisibility(View.VISIBLE)
                binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
                }
                if (item.isLoading) {
                    // A 1000 ms, endlessly repeating 0 to 360 rotation is created only when no
                    // animator is stored yet, so rebinding while still loading leaves the running
                    // one alone.
                    if (binding.refreshIcon.getTag(R.id.tag_refresh_anim) == null) {
                        val animator = ObjectAnimator.ofFloat(
                            binding.refreshIcon,
                            "rotation",
                            0f,
                            360f
                        )
                        animator.duration = 1000
                        animator.repeatCount = ObjectAnimator.INFINITE
                        animator.setInterpolator(LinearInterpolator())
                        animator.start()
                        binding.refreshIcon.setTag(R.id.tag_refresh_anim, animator)
                    }
                    // While loading the icon has no click listener, so tapping it does nothing
                    // until a bind with isLoading false sets onRefresh again.
                    binding.refreshIcon.setOnClickListener(null)
                } else {
                    resetRefreshAnimation(binding.refreshIcon)
                    binding.refreshIcon.setOnClickListener { adapter.onRefresh() }
                }
                binding.titleText.setText(context.getString(item.titleRes))
            }

            TitleType.Hidden -> {
                binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // Margin, visibility, listener and text are all reset here because a recycled
                    // row may last have shown an Available title.
                    topMargin = 0
                }
                binding.refreshIcon.setVisibility(View.GONE)
                binding.refreshIcon.setOnClickListener(null)
                binding.titleText.setText(context.getString(R.string.str100000000000297))
            }
        }
        // Function4 returns Any, so Unit is returned explicitly.
        return Unit
    }
}
