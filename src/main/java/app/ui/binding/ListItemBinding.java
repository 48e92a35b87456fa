/*
 * View binding whose root is a single list item view supplied by the caller. getRoot returns that
 * view.
 */
package app.ui.binding;

import android.view.View;

import com.dratanex.uikit.widget.UListItemView;

import androidx.viewbinding.ViewBinding;

public final class ListItemBinding implements ViewBinding {
    public final UListItemView rootView;

    public ListItemBinding(UListItemView rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
