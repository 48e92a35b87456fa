/*
 * Provider that picks its cut by the kind fixed at construction. Kind 0 creates a DoubleClickCut
 * and any other value an OnLifecycleCut, with a new instance on each call.
 */
package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import pointcut.CutProvider;

public final class DoubleClickOrLifecycleCutProvider implements CutProvider {
    private final int kind;

    public DoubleClickOrLifecycleCutProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public BasePointCut<?> create() {
        switch (kind) {
            case 0:
                return new DoubleClickCut();
            default:
                return new OnLifecycleCut();
        }
    }
}
