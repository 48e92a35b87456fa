/*
 * Back-press callback, enabled from construction, that passes itself to the given function so the
 * function can act on this callback.
 */
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class f0_2 extends OnBackPressedCallback {
    public final Function1<OnBackPressedCallback, Unit> a;

    public f0_2(Function1 onBackCallback) {
        super(true);
        this.a = onBackCallback;
    }

    @Override
    public final void handleOnBackPressed() {
        this.a.invoke(this);
    }
}
