/*
 * Provider that constructs a new MainThreadCut whenever create is called.
 */
package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import pointcut.CutProvider;

public final class MainThreadCutProvider implements CutProvider {
    @Override
    public BasePointCut<?> create() {
        return new MainThreadCut();
    }
}
