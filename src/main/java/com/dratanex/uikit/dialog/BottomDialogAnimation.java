package com.dratanex.uikit.dialog;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;


/** State and animation loading for bottom sheets. */
public final class BottomDialogAnimation {
    /**
     * Both fields are reset by AnimationEndListener once the animation ends.
     */
    public boolean isAnimating;
    public DialogTask endAction;

    /** Loads an animation resource, returning null if it cannot be loaded. */
    public static Animation loadBottomAnimation(Context c, int res) {
        // Any throwable, such as a missing resource, is caught and logged, so callers get null and
        // no exception.
        try {
            return AnimationUtils.loadAnimation(c, res);
        } catch (Throwable t) {
            Log.e("ZytBottomDialogAnimation", "load bottom animation error: " + t.getMessage(), t);
            return null;
        }
    }
}
