/*
 * Strategy for sliding downward, with direction code 1.
 */
package ui.scroll2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class SlideDownHelper extends ScrollHelper {

    @Override
    public <V extends View> int getMarginSize(V child, ViewGroup.MarginLayoutParams mlp) {
        // Height plus bottom margin; for example, 120 + 16 gives 136 px to move fully out.
        return child.getMeasuredHeight() + mlp.bottomMargin;
    }

    @Override
    public int getDirection() {
        return 1;
    }

    @Override
    public ViewPropertyAnimator animateOffset(int offset, View child) {
        // Positive offsets move the child down, and 0 returns it to its laid-out position.
        ViewPropertyAnimator animator = child.animate().translationY(offset);
        return animator;
    }
}
