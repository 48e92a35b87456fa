/*
 * Clears behavior.k when the animation ends. Android also calls onAnimationEnd after a cancel, so
 * a cancelled animation clears it too.
 */
package ui.scroll2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class BottomAnimatorEndListener extends AnimatorListenerAdapter {

    public final HideBottomViewOnScrollBehavior behavior;

    public BottomAnimatorEndListener(HideBottomViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        behavior.k = null;
    }
}
