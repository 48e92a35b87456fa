/*
 * Responds to touch exploration being turned on by calling behavior.w on the stored view.
 */
package ui.scroll2;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

/**
 * 监听触摸浏览状态变化，开启时根据behavior当前状态处理view
 */
public final class BottomTouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final HideBottomViewOnScrollBehavior behavior;
    public final View view;

    public BottomTouchExplorationListener(
            HideBottomViewOnScrollBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Acts only when exploration turns on and behavior.j equals 1. Turning it off, or any
        // other j value, does nothing.
        if (enabled && behavior.j == 1) {
            behavior.w(view);
        }
    }
}
