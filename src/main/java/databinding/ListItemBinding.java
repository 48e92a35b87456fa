/*
 * Groups the views of a list row as public final fields, typed by what each one is:
 * ConstraintLayouts for the root and right text area, ImageViews, TextViews, two plain Views and
 * an ImageFilterView. Nothing is inflated or looked up here; the caller resolves each view and
 * passes it to the public constructor, which stores the arguments unchanged, so a null argument
 * becomes a null field.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Views of layout uikit_view_list_item, merged into the UListItemView that looks them up. */
public final class ListItemBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ConstraintLayout rightTextArea;
    public final ImageView arrowView;
    public final ImageView iconView;
    public final ImageView titleInfoView;
    public final TextView descriptionView;
    public final TextView rightTextView;
    public final TextView titleView;
    public final View dividerView;
    public final View pressedOverlayView;
    public final ImageFilterView redDotView;

    /**
     * Eleven positional arguments; several share a type (three ImageViews, three TextViews, two
     * Views), so the compiler cannot catch a swapped pair and callers must keep this exact order.
     */
    public ListItemBinding(ConstraintLayout rootView, ConstraintLayout rightTextArea, ImageView arrowView,
                           ImageView iconView, ImageView titleInfoView, TextView descriptionView,
                           TextView rightTextView, TextView titleView, View dividerView, View pressedOverlayView,
                           ImageFilterView redDotView) {
        this.rootView = rootView;
        this.rightTextArea = rightTextArea;
        this.arrowView = arrowView;
        this.iconView = iconView;
        this.titleInfoView = titleInfoView;
        this.descriptionView = descriptionView;
        this.rightTextView = rightTextView;
        this.titleView = titleView;
        this.dividerView = dividerView;
        this.pressedOverlayView = pressedOverlayView;
        this.redDotView = redDotView;
    }

    /**
     * Returns the root widened to View; callers needing the ConstraintLayout read rootView
     * directly.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
