/*
 * Wraps the loading dialog's root layout and its text view so callers reach them as fields.
 * inflate builds the layout, attaches it to the parent only on request and looks up the text view
 * by id.
 */
package pf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dratanex.iot.connect.R;

/** Views of layout uikit_dialog_loading; LoadingDialog.createBinding checks them itself. */
public final class LoadingDialogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView tvLoadingText;

    public LoadingDialogBinding(LinearLayout rootView, TextView tvLoadingText) {
        this.rootView = rootView;
        this.tvLoadingText = tvLoadingText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LoadingDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached and then calling addView keeps the returned view the layout's own
        // root, so the LinearLayout cast holds even when attaching.
        View root = inflater.inflate(R.layout.uikit_dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LoadingDialogBinding((LinearLayout) root, root.findViewById(R.id.tv_loading_text));
    }
}
