/*
 * Provider whose create returns a new DelayCut on every call.
 */
package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import pointcut.CutProvider;

public final class DelayCutProvider implements CutProvider {
    @Override
    public BasePointCut<?> create() {
        return new DelayCut();
    }
}
