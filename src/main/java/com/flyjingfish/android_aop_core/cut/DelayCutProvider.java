package com.flyjingfish.android_aop_core.cut;

import pointcut.Cut;
import pointcut.CutProvider;

/**
 * Supplies the Delay cut, with a new DelayCut on each create call.
 */
public final class DelayCutProvider implements CutProvider {
    @Override
    public Cut<?> create() {
        return new DelayCut();
    }
}
