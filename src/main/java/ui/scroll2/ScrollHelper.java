/*
 * Strategy for one slide direction. It gives how far a child must move to leave the screen, a
 * direction code, and the animation that applies an offset.
 */
package ui.scroll2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public abstract class ScrollHelper {

    public abstract <V extends View> int getMarginSize(V child,
                                                       ViewGroup.MarginLayoutParams mlp);

    public abstract int getDirection();

    public abstract ViewPropertyAnimator animateOffset(int offset,
                                                       View child);
}
