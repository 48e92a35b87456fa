/*
 * Lifecycle observer that forwards each state change, with the owner and dispatcher captured at
 * construction, to `k_2.j`.
 */
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class c_2 implements LifecycleEventObserver {
    public final e0_2 a;
    public final k_2 b;

    public c_2(k_2 dispatcher, e0_2 owner) {
        this.a = owner;
        this.b = dispatcher;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        k_2.j(this.a, this.b, source, event);
    }
}
