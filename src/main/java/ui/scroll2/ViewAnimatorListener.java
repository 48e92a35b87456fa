package ui.scroll2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Animation listener whose type picks the target it resets when the animation ends. Type 0 clears
 * l on a HideViewOnScrollBehavior; other types clear W on a BottomAppBar.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {

    public final int type;
    public final Object target;

    public ViewAnimatorListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Both branches leave the start callback with no effect, because the adapter's own method
        // is empty.
        switch (type) {
            case 1:
                break;
            default:
                super.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                ((HideViewOnScrollBehavior) target).l = null;
                break;
            // Default falls into case 1, so types other than 0 need a BottomAppBar target, or the
            // cast throws.
            default:
            case 1:
                BottomAppBar bottomAppBar = ((BottomAppBar) target);
                bottomAppBar.W = null;
                break;
        }

    }

    private void notifyAnimation(Animator animator) {
        switch (type) {
            case 0:

                break;
            case 1:
                break;
            default:

        }
    }
}
