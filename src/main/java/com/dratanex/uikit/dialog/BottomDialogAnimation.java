package com.dratanex.uikit.dialog;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kotlin.Result;
import kotlin.ResultKt;

/** State and animation loading for bottom sheets. */
public final class BottomDialogAnimation {
    /**
     * Both fields are reset by AnimationEndListener once the animation ends.
     */
    public boolean isAnimating;
    public DialogTask endAction;

    /** Loads an animation resource, returning null if it cannot be loaded. */
    public static Animation loadBottomAnimation(Context c, int res) {
        Object result;
        // Any throwable, such as a missing resource, is caught and logged, so callers get null and
        // no exception.
        try {
            result = Result.constructor_impl(AnimationUtils.loadAnimation(c, res));
        } catch (Throwable e) {
            result = Result.constructor_impl(ResultKt.createFailure(e));
        }

        Throwable t = Result.exceptionOrNull_impl(result);
        if (t != null) {
            Log.e("ZytBottomDialogAnimation", "load bottom animation error: " + t.getMessage(), t);
        }

        // A failed result holds no Animation, which is why null is returned for it.
        return (Animation) (Result.isFailure_impl(result) ? null : result);
    }
}
