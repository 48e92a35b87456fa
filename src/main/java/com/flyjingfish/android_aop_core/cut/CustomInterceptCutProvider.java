package com.flyjingfish.android_aop_core.cut;

import pointcut.Cut;
import pointcut.CutProvider;

/**
 * Supplies the CustomIntercept cut, with a new instance on each create call.
 */
public final class CustomInterceptCutProvider implements CutProvider {
    @Override
    public Cut<?> create() {
        return new com.th3rdwave.safeareacontext.f_2(21);
    }
}
