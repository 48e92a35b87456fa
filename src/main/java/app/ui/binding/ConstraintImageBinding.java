/*
 * View binding holding a ConstraintLayout root and one AppCompatImageView, both found by the
 * caller. getRoot hands back the root as a plain View.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class ConstraintImageBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final AppCompatImageView iconView;

    public ConstraintImageBinding(ConstraintLayout rootView, AppCompatImageView iconView) {
        this.rootView = rootView;
        this.iconView = iconView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
