/*
 * Runs the bottom-enter animation on the target view, but only when the predicate allows it and
 * the dialog animation is not already running. Any animation still on the view is cleared first so
 * the enter animation starts from the beginning.
 */
package com.dratanex.uikit.dialog

import android.view.View
import com.dratanex.iot.connect.R

class AnimateEnterRunnable(
    private val hostView: View,
    private val shouldAnimate: () -> Boolean,
    private val animation: BottomDialogAnimation,
    private val targetView: View,
) : Runnable {
    override fun run() {
        if (shouldAnimate.invoke() && !animation.isAnimating) {
            val context = targetView.context
            val bottomAnim = BottomDialogAnimation.loadBottomAnimation(
                context,
                R.anim.uikit_anim_bottom_enter
            )
            // loadBottomAnimation returns a nullable result; when it is null the view is left
            // unchanged.
            bottomAnim?.let { anim ->
                targetView.clearAnimation()
                targetView.startAnimation(anim)
            }
        }
    }
}
