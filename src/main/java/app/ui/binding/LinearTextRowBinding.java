/*
 * Binds the item_product_item_title layout the same way: inflate builds the LinearLayout root,
 * optionally adds it to a parent, and keeps its labelText child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

public final class LinearTextRowBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView labelText;

    public LinearTextRowBinding(LinearLayout rootView, TextView labelText) {
        this.rootView = rootView;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates layout item_product_item_title (a LinearLayout holding labelText). */
    public static LinearTextRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the root view, which the cast below relies on.
        // Attaching afterwards needs a non-null parent, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.item_product_item_title, parent, false);
        if (attachToParent) parent.addView(root);
        // labelText is taken from findViewById unchecked, so a layout without that ID yields a
        // null field instead of an error.
        return new LinearTextRowBinding((LinearLayout) root, root.findViewById(R.id.labelText));
    }
}
