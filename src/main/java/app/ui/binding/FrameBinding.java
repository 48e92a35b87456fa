package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import w3.ScrollActivityBinding;

/**
 * Wraps only a FrameLayout root, which getRoot returns unchanged.
 */
public final class FrameBinding implements ScrollActivityBinding {
    public final FrameLayout rootView;

    public FrameBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
