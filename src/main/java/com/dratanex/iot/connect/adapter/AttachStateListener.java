/*
 * Listener tied to an image view and its title binding. It does nothing on attach; on detach it
 * unregisters itself and resets the refresh animation of binding.refreshView.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.binding.TitleItemBinding;

import com.dratanex.commonui.utils.ViewExtKt;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final TitleItemBinding binding;

    public final AppCompatImageView view;

    public AttachStateListener(AppCompatImageView view, TitleItemBinding binding) {
        this.view = view;
        this.binding = binding;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        // Because it removes itself first, a later attach and detach will not reset the animation
        // again unless the listener is added anew.
        this.view.removeOnAttachStateChangeListener(this);
        ViewExtKt.resetRefreshAnimation(this.binding.refreshView);
    }
}
