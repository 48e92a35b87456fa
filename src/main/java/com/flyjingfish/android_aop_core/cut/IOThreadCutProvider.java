package com.flyjingfish.android_aop_core.cut;

import pointcut.Cut;
import pointcut.CutProvider;

/**
 * Supplies the IOThread cut, with a new instance on each create call.
 */
public final class IOThreadCutProvider implements CutProvider {
    @Override
    public Cut<?> create() {
        return new IOThreadCut();
    }
}
