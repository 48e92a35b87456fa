/*
 * Deferred call on a `k_2`: index 0 runs `k_2.p`, and any other index runs `k_2.h`.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

public final class d_2 implements Function0 {
    public final int a;
    public final k_2 b;

    public d_2(k_2 owner, int index) {
        this.a = index;
        this.b = owner;
    }

    @Override
    public final Object invoke() {
        switch (a) {
            case 0:
                return k_2.p(b);
            default:
                return k_2.h(b);
        }
    }
}
