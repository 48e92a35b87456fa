package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * A LinearLayout root with one label. Both are stored as passed, without checks.
 */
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
}
