/*
 * Responds to touch exploration being turned on by calling behavior.x on the stored view.
 */
package ui.scroll2;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideViewOnScrollBehavior;

/**
 * 监听触摸浏览状态变化，开启时根据behavior当前状态处理view
 */
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final HideViewOnScrollBehavior behavior;
    public final View view;

    public TouchExplorationListener(HideViewOnScrollBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Needs behavior.d true, exploration turned on and behavior.k equal to 1; otherwise
        // nothing happens.
        if (behavior.d && enabled && behavior.k == 1) {
            behavior.x(view);
        }
    }
}
