/*
 * Holds a row layout's root LinearLayout and its two text views, and exposes the root through the
 * ViewBinding contract so callers reach the children directly.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class RowViewHolder implements ViewBinding {
    public final LinearLayout root;
    public final TextView subtitleView;
    public final TextView titleView;

    public RowViewHolder(LinearLayout root, TextView titleView, TextView subtitleView) {
        this.root = root;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /**
     * Returns the same root passed to the constructor; no view lookup happens here.
     */
    @Override
    public final View getRoot() {
        return this.root;
    }
}
