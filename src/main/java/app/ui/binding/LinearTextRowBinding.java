package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Same shape as the item binding: a LinearLayout root plus one label.
 */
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
}
