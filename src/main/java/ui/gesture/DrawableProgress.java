/*
 * Progress callback that also draws: it takes a progress value with an auto-hide flag, a drawable
 * and an animator, and can be started or reset.
 */
package ui.gesture;

import android.graphics.drawable.Drawable;

import progress.ProgressAnimator;

/**
 * 包含绘制的progress
 */
public interface DrawableProgress extends ProgressCallback {

    void setProgress(float progress, boolean autoHide);

    void setAnimator(ProgressAnimator animator);

    void setDrawable(Drawable drawable, float progress, boolean autoHide);

    void start();

    void reset();
}
