/*
 * Exposes a LinearLayout root and one TextView, labelText, both built from views the caller has
 * already found. getRoot returns the root as a plain View for code that handles any ViewBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratanex.commonui.view.ShapeTextView;

import androidx.viewbinding.ViewBinding;

public final class ListLayoutBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView labelText;

    public ListLayoutBinding(LinearLayout rootView, ShapeTextView ivClose, ShapeTextView confirmButton, ImageView alarmImage, RecyclerView commonDialogBottomView, TextView labelText) {
        this.rootView = rootView;
        this.labelText = labelText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
