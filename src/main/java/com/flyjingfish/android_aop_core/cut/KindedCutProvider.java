package com.flyjingfish.android_aop_core.cut;

import com.facebook.imagepipeline.cache.v_2;

import multicut.MultiCut;
import pointcut.Cut;
import pointcut.CutProvider;

public final class KindedCutProvider implements CutProvider {
    private final int kind;

    public KindedCutProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Cut create() {
        // kind 0 is CheckNetwork, 1 is Scheduled and any other value is TryCatch, as registered in
        // AopCutRegistry.
        switch (kind) {
            case 0:
                return new MultiCut(4);
            case 1:
                return new ScheduledCut();
            default:
                return new v_2(5);
        }
    }
}
