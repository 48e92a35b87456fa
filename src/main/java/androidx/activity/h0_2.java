/*
 * Layout-change listener that forwards the view, its new bounds and its old bounds, together with
 * the captured channel, to the picture-in-picture hint tracker's `g`.
 */
package androidx.activity;

import android.view.View;

public final class h0_2 implements View.OnLayoutChangeListener {
    public final kotlinx.coroutines.channels.l_2 a;

    public h0_2(kotlinx.coroutines.channels.l_2 flow) {
        this.a = flow;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        PipHintTrackerKt$trackPipAnimationHintView$flow$1.g(this.a, view, left, top, right, bottom, oldLeft, oldTop,
                oldRight, oldBottom);
    }
}
