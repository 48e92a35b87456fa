/*
 * Lifecycle observer with two modes chosen by index. Index 0 forwards every event to `k_2.e`. Any
 * other index tears down the compose view through `f()`, and only on `ON_DESTROY`.
 */
package androidx.activity;

import android.view.KeyEvent;

import androidx.compose.ui.platform.AbstractComposeView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class g_2 implements LifecycleEventObserver {
    public final int a;
    public final KeyEvent.Callback b;

    public g_2(KeyEvent.Callback target, int switchId) {
        this.a = switchId;
        this.b = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (a) {
            case 0:
                k_2.e((k_2) this.b, owner, event);
                break;
            default:
                AbstractComposeView composeView = (AbstractComposeView) this.b;
                // Every event except `ON_DESTROY` is ignored in this mode.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    composeView.f();
                }
                break;
        }
    }
}
