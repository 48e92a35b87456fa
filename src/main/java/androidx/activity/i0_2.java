/*
 * Scroll listener that passes the captured channel and view to the hint tracker's `i`. The
 * callback itself carries no arguments, so the view is stored at construction.
 */
package androidx.activity;

import android.view.View;
import android.view.ViewTreeObserver;

public final class i0_2 implements ViewTreeObserver.OnScrollChangedListener {
    public final kotlinx.coroutines.channels.l_2 a;
    public final View b;

    public i0_2(kotlinx.coroutines.channels.l_2 flow, View view) {
        this.a = flow;
        this.b = view;
    }

    @Override
    public final void onScrollChanged() {
        PipHintTrackerKt$trackPipAnimationHintView$flow$1.i(this.a, this.b);
    }
}
