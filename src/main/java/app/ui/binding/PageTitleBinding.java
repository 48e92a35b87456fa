/*
 * Inflates layout_common_action_container, whose root is a page title layout. That root is exposed
 * twice, as rootView and as titleLayout, together with its FrameLayout container child, and
 * getRoot returns the typed root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dratanex.iot.connect.R;
import androidx.viewbinding.ViewBindings;
import com.dratanex.uikit.widget.UPageTitleLayout;

import androidx.viewbinding.ViewBinding;

public final class PageTitleBinding implements ViewBinding {
    public final UPageTitleLayout rootView;
    public final FrameLayout container;
    public final UPageTitleLayout titleLayout;

    public PageTitleBinding(UPageTitleLayout rootView, FrameLayout container, UPageTitleLayout titleLayout) {
        this.rootView = rootView;
        this.container = container;
        this.titleLayout = titleLayout;
    }

    public static PageTitleBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's XML layout parameters are not applied until the
        // caller adds the view somewhere.
        View root = inflater.inflate(R.layout.layout_common_action_container, null, false);
        int id = R.id.container;
        FrameLayout container = ViewBindings.findChildViewById(root, id);
        // A missing container fails at once with the ID's resource name in the message, rather
        // than later as a null field.
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        // Throws ClassCastException if the layout's root is any other view type.
        UPageTitleLayout titleView = (UPageTitleLayout) root;
        return new PageTitleBinding(titleView, container, titleView);
    }

    @Override
    public UPageTitleLayout getRoot() {
        return rootView;
    }
}
