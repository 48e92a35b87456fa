/*
 * Lifecycle observer that lets a waiting thread go on once the owner reaches the event named by an
 * OnLifecycle annotation.
 */
package com.flyjingfish.android_aop_core.cut;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.flyjingfish.android_aop_core.annotations.OnLifecycle;

import java.util.concurrent.CountDownLatch;

public final class CountDownLifecycleObserver implements LifecycleEventObserver {
    public final OnLifecycle annotation;
    public final CountDownLatch latch;

    public CountDownLifecycleObserver(OnLifecycle annotation, CountDownLatch latch) {
        this.annotation = annotation;
        this.latch = latch;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Events other than the annotated one are ignored. On the matching event, the latch is
        // counted down, so a thread blocked in await can continue.
        if (event == annotation.value()) {
            source.getLifecycle().c(this);
            latch.countDown();
        }
    }
}
