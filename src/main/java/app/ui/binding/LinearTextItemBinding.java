/*
 * Binds the item_product_item_end_tip layout. inflate creates the LinearLayout root, optionally
 * attaches it to a parent, and pairs it with its labelText child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

public final class LinearTextItemBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView labelText;

    public LinearTextItemBinding(LinearLayout rootView, TextView labelText) {
        this.rootView = rootView;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates layout item_product_item_end_tip (a LinearLayout holding labelText). */
    public static LinearTextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the new root itself rather than the parent,
        // so the LinearLayout cast holds; addView then attaches it by hand. parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_product_item_end_tip, parent, false);
        if (attachToParent) parent.addView(root);
        // findViewById returns null when the layout has no labelText, and no check is made here,
        // so labelText may be null.
        return new LinearTextItemBinding((LinearLayout) root, root.findViewById(R.id.labelText));
    }
}
