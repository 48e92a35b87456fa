/*
 * Provider that chooses a cut by the kind set in its constructor. Kind 0 gives CheckNetworkCut, 1
 * gives ScheduledCut, and any other number, such as 2, gives TryCatchCut. A new instance is made
 * on every call.
 */
package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import pointcut.CutProvider;

public final class KindedCutProvider implements CutProvider {
    private final int kind;

    public KindedCutProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public BasePointCut<?> create() {
        switch (kind) {
            case 0:
                return new CheckNetworkCut();
            case 1:
                return new ScheduledCut();
            default:
                return new TryCatchCut();
        }
    }
}
