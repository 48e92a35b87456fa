/*
 * Detach hook for a HideBottomViewOnScrollBehavior. Attaching does nothing; detaching unregisters
 * h from g as a touch exploration listener.
 */
package ui.scroll2;

import android.view.View;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

/**
 * 监听view的状态变化，如果detach解除监听
 */
public final class BottomAttachStateListener implements View.OnAttachStateChangeListener {

    public final HideBottomViewOnScrollBehavior behavior;

    public BottomAttachStateListener(HideBottomViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Acts only when both are set. h is then cleared, so a second detach does nothing.
        if (behavior.h != null && behavior.g != null) {
            behavior.g.removeTouchExplorationStateChangeListener(behavior.h);
            behavior.h = null;
        }
    }
}
