/*
 * Groups the views of a screen built on a ConstraintLayout: two image icons, a Lottie animation
 * view, a RecyclerView list, a StateLayout, a LinearLayout content area, three text views and an
 * extra view of type UInputDialogState. All are passed in already found and kept as final fields,
 * and getRoot returns the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dratanex.commonui.view.StateLayout;

import pf.UInputDialogState;
import androidx.viewbinding.ViewBinding;

public final class StateListBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final AppCompatImageView topIcon;
    public final LottieAnimationView animationView;
    public final AppCompatImageView bottomIcon;
    public final UInputDialogState extraView;
    public final RecyclerView recyclerView;
    public final StateLayout stateLayout;
    public final LinearLayout contentLayout;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView actionText;

    /**
     * Arguments are stored in the order given. Callers must pass the two icons, animation, extra
     * view, list, state layout, content layout and the title, subtitle and action texts in exactly
     * this sequence. Swapping two views of the same type, such as the icons or the text views,
     * still compiles but binds the wrong view.
     */
    public StateListBinding(ConstraintLayout rootView,
                             AppCompatImageView topIcon,
                             LottieAnimationView animationView,
                             AppCompatImageView bottomIcon,
                             UInputDialogState extraView,
                             RecyclerView recyclerView,
                             StateLayout stateLayout,
                             LinearLayout contentLayout,
                             AppCompatTextView titleText,
                             AppCompatTextView subtitleText,
                             AppCompatTextView actionText) {
        this.rootView = rootView;
        this.topIcon = topIcon;
        this.animationView = animationView;
        this.bottomIcon = bottomIcon;
        this.extraView = extraView;
        this.recyclerView = recyclerView;
        this.stateLayout = stateLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
