/*
 * Runnable that slides a container in from the right, moving it from its own width back to zero.
 * The duration comes from the platform's medium animation time.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

import android.widget.FrameLayout;

public final class SlideInViewRunnable implements Runnable {
    public final FrameLayout container;
    public final BleDeviceSetupActivity activity;

    /**
     * Only the second container argument is stored and animated; the first is not kept.
     */
    public SlideInViewRunnable(FrameLayout container, FrameLayout container2, BleDeviceSetupActivity bleDeviceSetupActivity) {
        this.container = container2;
        this.activity = bleDeviceSetupActivity;
    }

    @Override 
    public final void run() {
        View target = this.container;
        float width = target.getWidth();
        // A width of zero means the view has not been laid out yet, so the slide is skipped rather
        // than starting from an offset of zero.
        if (width <= 0.0f) {
            return;
        }
        View slidingView = target;
        // Placing the view one full width to the right first makes the animation start fully
        // off-screen.
        slidingView.setTranslationX(width);
        slidingView.animate().translationX(0.0f).setDuration(this.activity.getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
    }
}
