/*
 * Strategy for sliding left, with direction code 2.
 */
package ui.scroll2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class SlideLeftHelper extends ScrollHelper {

    @Override
    public <V extends View> int getMarginSize(V child, ViewGroup.MarginLayoutParams mlp) {
        // Width plus left margin; for example, 200 + 8 gives 208.
        return child.getMeasuredWidth() + mlp.leftMargin;
    }

    @Override
    public int getDirection() {
        return 2;
    }

    @Override
    public ViewPropertyAnimator animateOffset(int offset, View child) {
        // Negated so a positive offset moves left: 208 becomes translationX -208.
        ViewPropertyAnimator animator = child.animate().translationX(-offset);
        return animator;
    }
}
