/*
 * Sets a rect's left and right from start and end pixel offsets. When the RecyclerView's layout
 * direction is 1 (View.LAYOUT_DIRECTION_RTL), the two are swapped. Top and bottom are left
 * untouched.
 */
package app.recycler;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerRectUtils {
    public static final void setHorizontalRect(Rect rect, RecyclerView recyclerView, int startPx, int endPx) {
        if (recyclerView.getLayoutDirection() == 1) {
            rect.left = endPx;
            rect.right = startPx;
        } else {
            rect.left = startPx;
            rect.right = endPx;
        }
    }
}
