/*
 * Detach hook for a HideViewOnScrollBehavior. Attaching does nothing; detaching removes c from b's
 * touch exploration listeners.
 */
package ui.scroll2;

import android.view.View;

import com.google.android.material.behavior.HideViewOnScrollBehavior;

/**
 * 监听view的状态变化，如果detach解除监听
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final HideViewOnScrollBehavior behavior;

    public AttachStateListener(HideViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Acts only when both are set. Clearing c afterwards turns a repeated detach into a no-op.
        if (behavior.c != null && behavior.b != null) {
            behavior.b.removeTouchExplorationStateChangeListener(behavior.c);
            behavior.c = null;
        }
    }
}
