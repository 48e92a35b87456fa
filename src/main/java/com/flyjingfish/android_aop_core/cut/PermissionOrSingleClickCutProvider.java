package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import pointcut.CutProvider;

public final class PermissionOrSingleClickCutProvider implements CutProvider {
    private final int kind;

    public PermissionOrSingleClickCutProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public BasePointCut<?> create() {
        // kind 0 gives Permission; any other value (1 as registered) gives SingleClick.
        switch (kind) {
            case 0:
                return new PermissionCut();
            default:
                return new SingleClickCut();
        }
    }
}
