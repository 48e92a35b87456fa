/*
 * Dismiss action that asks the swipe behavior whether the child may go. If so, it moves the child
 * one width off screen and hides it.
 */
package ui.scroll2;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import action.ViewAction;

public final class SwipeDismissCallback implements ViewAction {

    public final SwipeDismissBehavior behavior;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean dismiss(View child) {
        boolean dismiss = behavior.w(child);

        if (dismiss) {
            boolean isRtl = child.getLayoutDirection() ==
                    View.LAYOUT_DIRECTION_RTL;
            // Toward start means END_TO_START in LTR or START_TO_END in RTL. Any other d value
            // counts as toward end.
            boolean swipingToStart =
                    (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) ||
                            (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl);
            // For example, width 300 in LTR with END_TO_START gives -300.
            int offset = swipingToStart ? -child.getWidth() : child.getWidth();
            child.offsetLeftAndRight(offset);
            child.setAlpha(0f);
        }
        return dismiss;
    }
}
