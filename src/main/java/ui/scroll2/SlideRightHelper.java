/*
 * Strategy for sliding right, with direction code 0.
 */
package ui.scroll2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class SlideRightHelper extends ScrollHelper {

    @Override
    public <V extends View> int getMarginSize(V child, ViewGroup.MarginLayoutParams mlp) {
        // Width plus right margin; for example, 200 + 8 gives 208.
        return child.getMeasuredWidth() + mlp.rightMargin;
    }

    @Override
    public int getDirection() {
        return 0;
    }

    @Override
    public ViewPropertyAnimator animateOffset(int offset, View child) {
        // Positive offsets move right, unlike the left helper, which negates them.
        ViewPropertyAnimator animator = child.animate().translationX(offset);
        return animator;
    }
}
