package app.ui

import android.animation.Animator
import com.dratanex.commonui.view.StatelessSwitchButton

/**
 * Animator listener attached by [StatelessSwitchButton]; it takes no action on any event.
 */
class SwitchAnimatorListener(@JvmField val button: StatelessSwitchButton) : Animator.AnimatorListener {

    /**
     * Animator.AnimatorListener requires all four callbacks, so each stays an empty body here.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
