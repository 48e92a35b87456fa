package app.ui

import android.animation.ValueAnimator
import app.screens.AnimationValueSink
import com.dratanex.commonui.view.StatelessSwitchButton

/**
 * Forwards the animated float value either to a [StatelessSwitchButton] (kind 0)
 * or to an [AnimationValueSink] (any other kind).
 */
class AnimatorUpdateDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The target cast must match kind, and animatedValue must be a Float, as from
     * ValueAnimator.ofFloat; otherwise the cast throws ClassCastException.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val button = target as StatelessSwitchButton
                button.colorProgress = animator.animatedValue as Float
            }
            else -> {
                val sink = target as AnimationValueSink
                sink.applyAnimatedValue(animator.animatedValue as Float)
            }
        }
    }
}
