package com.dratanex.uikit.dialog;

import android.view.View;
import android.view.animation.Animation;

/** Animation-end listener that clears bottom-dialog state on completion. */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final BottomDialogAnimation owner;
    public final View endView;

    public AnimationEndListener(BottomDialogAnimation owner, View endView) {
        this.owner = owner;
        this.endView = endView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    /** Completes the animation and invokes any end callback. */
    @Override
    public final void onAnimationEnd(Animation animation) {
        BottomDialogAnimation state = owner;
        DialogTask action = state.endAction;
        // endAction acts as a one-shot guard: it is cleared before running, so a repeated end
        // callback does nothing.
        if (action == null) {
            return;
        }
        state.endAction = null;
        state.isAnimating = false;
        // INVISIBLE, so the view keeps its space in the layout.
        endView.setVisibility(View.INVISIBLE);
        endView.clearAnimation();
        // The action runs last, after the state is reset, so it may start a new animation.
        action.invoke();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
